package app.codec.base;

import app.codec.CodecCharsets;

import java.nio.charset.Charset;

public class StringUtils {

    /**
     * Null input yields null rather than reaching the String constructor.
     */
    private static String newStringOrNull(byte[] bytes, Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    public static String newStringUtf8(byte[] bytes) {
        return newStringOrNull(bytes, CodecCharsets.UTF_8);
    }
}
