/*
 * Turns byte arrays into strings as UTF-8, passing a null array through as a null string instead
 * of failing.
 */
package app.codec.base;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    private static String newStringOrNull(byte[] bytes, Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    public static String newStringUtf8(byte[] bytes) {
        return newStringOrNull(bytes, StandardCharsets.UTF_8);
    }
}
