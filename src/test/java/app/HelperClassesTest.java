/*
 * Checks the small helper classes under Robolectric, which supplies working Bundle, Parcel and
 * ImageView classes. It covers Base64 decoding of padded, unpadded, line-broken and large input,
 * and null handling in StringUtils. It also covers a Bundle saved through ExtendableSavedState, a
 * drawable set on a view, and the ordering of Booleans.compare.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ImageView;

import androidx.customview.view.AbsSavedState;

import app.codec.base.Base64;
import app.codec.base.StringUtils;
import app.drawable.CompatDrawable;
import app.state.ExtendableSavedState;
import app.util.primitives.Booleans;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The codec and helper classes.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {

    @Test
    public void helperClassesDoTheirJobs() {
        byte[] decoded = Base64.decodeBase64("JVBERi0xLjQKaGVhcmluZw==".getBytes(StandardCharsets.US_ASCII));
        assertEquals("%PDF-1.4\nhearing", StringUtils.newStringUtf8(decoded));
        assertNull(StringUtils.newStringUtf8(null));

        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle bundle = new Bundle();
        bundle.putString("caseNo", "1234/2024");
        state.states.put("notice", bundle);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed because reading starts where the write left off.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        assertEquals("1234/2024", restored.states.get("notice").getString("caseNo"));

        Drawable drawable = new CompatDrawable();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(drawable);
        assertSame(drawable, view.getDrawable());

        // false orders before true, so (false, true) gives a negative result and equal values give
        // 0.
        assertEquals(-1, Booleans.compare(false, true));
        assertEquals(1, Booleans.compare(true, false));
        assertEquals(0, Booleans.compare(true, true));
    }

    /**
     * Unpadded input, line breaks and data after the padding.
     */
    @Test
    public void base64DecodesTailsSkipsLineBreaksAndStopsAtPadding() {
        // Three characters with no padding: the tail rule turns their 18 bits into two bytes.
        assertArrayEquals("ab".getBytes(), Base64.decodeBase64("YWI".getBytes()));
        assertArrayEquals("abcd".getBytes(), Base64.decodeBase64("YWJj\r\nZA==".getBytes()));
        // Data after the first '=' is ignored, so only the first group's byte remains.
        assertArrayEquals("a".getBytes(), Base64.decodeBase64("YQ==YWJj".getBytes()));
        assertEquals(0, Base64.decodeBase64(new byte[0]).length);
    }

    /**
     * Output past the codec's first 8 KiB buffer grows it and keeps every byte.
     */
    @Test
    public void base64DecodesPastTheFirstBuffer() {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // Because 31 is odd, i * 31 cast to byte cycles through all 256 byte values.
            data[i] = (byte) (i * 31);
        }
        // The MIME encoder breaks lines every 76 characters with CRLF, so this also checks that
        // line breaks are skipped across the whole output.
        assertArrayEquals(data, Base64.decodeBase64(java.util.Base64.getMimeEncoder().encode(data)));
    }
}
