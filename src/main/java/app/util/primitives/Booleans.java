package app.util.primitives;

import com.google.common.annotations.GwtCompatible;

import javax.annotation.CheckReturnValue;

/**
 * Puts false before true, so compare(false, true) is -1.
 */
@CheckReturnValue
@GwtCompatible
public final class Booleans {

    /**
     * Compares two boolean values.
     * Returns 0 if x equals y, 1 if x is true and y is false, -1 otherwise.
     * */
    public static int compare(boolean x, boolean y) {
        return (x == y) ? 0 : (x ? 1 : -1);
    }
}
