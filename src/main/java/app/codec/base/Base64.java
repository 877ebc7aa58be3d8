/*
 * Decodes Base64 text to raw bytes in steps: decodeBase64 makes a fresh codec for each call and
 * runs its inherited decode. process, the hook overridden here, keeps all its progress in the
 * Context it is given: the bits gathered so far, the count of characters in the current group, the
 * output position and the end flag. DECODE_TABLE is built once and read by both isInAlphabet and
 * process.
 */
package app.codec.base;

import java.util.Arrays;

/**
 * Base64 decoding (RFC 4648 alphabet) on top of {@link BaseNCodec}. Bytes outside the alphabet,
 * such as line breaks, are skipped; the first '=' ends the data.
 */
public class Base64 extends BaseNCodec {
    private static final int BITS_PER_CHAR = 6;
    private static final int BYTES_PER_ENCODED_BLOCK = 4;
    private static final int BYTES_PER_UNENCODED_BLOCK = 3;
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        // -1 marks every code outside the alphabet, including '=', CR and LF, so isInAlphabet
        // rejects them; only the 64 alphabet characters get a value in the loop below.
        Arrays.fill(DECODE_TABLE, (byte) -1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < alphabet.length(); i++) {
            DECODE_TABLE[alphabet.charAt(i)] = (byte) i;
        }
    }

    public Base64() {
        super(BYTES_PER_UNENCODED_BLOCK, BYTES_PER_ENCODED_BLOCK, 0, 0);
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        return new Base64().decode(base64Data);
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        // The sign test must come first because bytes 128 to 255 are negative in Java and would
        // index the 128-entry table out of range.
        return octet >= 0 && DECODE_TABLE[octet] != -1;
    }

    /**
     * Each four characters give three bytes. At the end of input, two or three leftover characters
     * give one or two bytes.
     */
    @Override
    void process(byte[] in, int inPos, int inAvail, Context context) {
        if (context.eof) {
            return;
        }
        // A negative count is taken as end of input: the loop then runs zero times and only the
        // tail flush below can write output.
        if (inAvail < 0) {
            context.eof = true;
        }
        for (int i = 0; i < inAvail && !context.eof; i++) {
            byte b = in[inPos + i];
            if (b == PAD) {
                context.eof = true;
            } else if (isInAlphabet(b)) {
                // Each character shifts the earlier bits up 6 places, so after four characters the
                // low 24 bits hold three bytes, written high byte first; older bits above them are
                // cut off by the byte casts.
                context.ibitWorkArea = (context.ibitWorkArea << BITS_PER_CHAR) | DECODE_TABLE[b];
                context.modulus = (context.modulus + 1) % BYTES_PER_ENCODED_BLOCK;
                if (context.modulus == 0) {
                    byte[] buffer = ensureBufferSize(BYTES_PER_UNENCODED_BLOCK, context);
                    buffer[context.pos++] = (byte) (context.ibitWorkArea >> 16);
                    buffer[context.pos++] = (byte) (context.ibitWorkArea >> 8);
                    buffer[context.pos++] = (byte) context.ibitWorkArea;
                }
            }
        }
        // Worked tail: two characters leave 12 bits, and a shift of 4 keeps the top 8 as one byte.
        // Three characters leave 18 bits, giving bytes at shifts 10 and 2 with the last 2 bits
        // dropped. A single leftover character has only 6 bits and yields nothing.
        if (context.eof && context.modulus > 1) {
            byte[] buffer = ensureBufferSize(BYTES_PER_UNENCODED_BLOCK, context);
            if (context.modulus == 2) {
                buffer[context.pos++] = (byte) (context.ibitWorkArea >> 4);
            } else {
                buffer[context.pos++] = (byte) (context.ibitWorkArea >> 10);
                buffer[context.pos++] = (byte) (context.ibitWorkArea >> 2);
            }
            context.modulus = 0;
        }
    }
}
