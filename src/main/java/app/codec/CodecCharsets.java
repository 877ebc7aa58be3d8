package app.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets that the codecs name.
 */
public class CodecCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
}
