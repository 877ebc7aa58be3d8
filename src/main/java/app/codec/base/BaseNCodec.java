package app.codec.base;

import java.util.Arrays;

/**
 * Base abstract class for Base-N codecs.
 * */

public abstract class BaseNCodec {

    /**
     * Padding byte ('=').
     * */
    protected final byte PAD = 61;
    /**
     * Default buffer size - 8K */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Each growth doubles capacity: 8192, then 16384, then 32768 bytes.
     */
    private static final int DEFAULT_BUFFER_RESIZE_FACTOR = 2;

    private final int unencodedBlockSize;
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int chunkSeparatorLength;


    /**
     * Returns whether the array contains the pad byte or a byte of the alphabet.
     * @param pad the bytes to check, may be null
     *
     * */
    protected boolean containsAlphabetOrPad(byte[] pad) {
        // A null array holds nothing to match, so the result is false.
        if (pad == null) {
            return  false;
        }

        for (byte b: pad) {
            // PAD is tested separately, so '=' counts even when isInAlphabet rejects it.
            if (b == PAD)
                return true;
            if (isInAlphabet(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Note {@code lineLength} is rounded down to the nearest multiple of the encoded block size.
     * If {@code lineLength} or {@code chunkSeparatorLength} is not positive, the line length is zero.
     * @param unencodedBlockSize the size of an unencoded block
     * @param encodedBlockSize the size of an encoded block
     * @param lineLength the maximum number of encoded characters on a line
     * @param chunkSeparatorLength the length of the chunk separator
     * */
    protected BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize,
                         final int lineLength, final int chunkSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Lines are broken only when both the line length and the separator length are positive;
        // otherwise lineLength becomes 0. With an encoded block of 4, 76 stays 76 and 77 rounds
        // down to 76.
        final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0 ;
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        // The separator length is stored even when chunking is off.
        this.chunkSeparatorLength = chunkSeparatorLength;

    }

    /**
     * Returns the default buffer size - currently {@value #DEFAULT_BUFFER_SIZE}.
     * @return the default buffer size.
     */
    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * Grows the buffer, allocating it on first use.
     * Buffer size is increased by a factor of {@value #DEFAULT_BUFFER_RESIZE_FACTOR}.
     * @param context Context containing the current buffer.
     * @return a reference to the resized buffer
     */
    private byte[] growBuffer(final Context context) {
        byte[] newBuffer = context.buffer;
        // On first use, the default 8192 bytes are allocated and both positions reset to 0. Later
        // calls copy the old contents into an array twice as long and leave the positions
        // unchanged.
        if (newBuffer == null) {
            newBuffer = new byte[getDefaultBufferSize()];
            context.buffer = newBuffer;
            context.readPos = context.pos = 0;
        }else {
            final byte[] b = new byte[newBuffer.length * DEFAULT_BUFFER_RESIZE_FACTOR];
            System.arraycopy(newBuffer, 0, b, 0, newBuffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Returns how much of the buffer is remaining for reading.
     *
     * @param context the context to be used
     * @return The number of bytes that can be read
     */
    int available(final Context context) {
        // Returns 0 when no buffer exists, including after readResults has drained and released
        // it.
        return context.buffer != null ? context.pos - context.readPos : 0 ;
    }

    /**
     * Holds the state of a single encode or decode call.
     * */

    static class Context {

        /**
         * Buffer holding the encoded or decoded data
         * */
        byte[] buffer;
        /**
         * End-of-input flag
         * */
        boolean eof;
        /**
         * Bit work area (int)
         * */
        int ibitWorkArea;
        /**
         * Bit work area (long)
         * */
        long lbitWorkArea;
        /**
         * Write position in 'buffer'
         * */
        int pos;
        int modulus;
        int currentLinePos;
        /**
         * Read position in 'buffer'
         * */
        int readPos;

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, " +
                            "modulus=%s, pos=%s, readPos=%s]", Context.class.getSimpleName(), Arrays.toString(buffer),
                    currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus, pos, readPos);
        }
    }

    /**
     * Returns whether or not the {@code octet} is in the current alphabet.
     *
     * @param octet The value to test
     * @return {@code true} if the value is defined in the current alphabet, {@code false} otherwise.
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Processes {@code inAvail} bytes of {@code in} starting at {@code inPos}, writing the output
     * into the context's buffer. {@link #decode(byte[])} calls it once more with -1 after the data.
     *
     * @param in          The array of characters to process
     * @param inPos       The index to start processing at.
     * @param inAvail     How many bytes of data are available for processing.
     * @param context     the context to be used
     */
    abstract void process(byte[] in, int inPos, int inAvail, Context context);

    /**
     * Decodes a byte[] containing characters in the base-n alphabet.
     *
     * @param pArray A byte array containing Base-N character data
     * @return a byte array containing binary data
     */
    public byte[] decode(final byte[] pArray) {
        // Null and empty input are returned as the same reference and are not processed.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final Context context = new Context();
        process(pArray, 0, pArray.length, context);
        // Called a second time with inAvail -1 to tell process that input has ended.
        process(pArray, 0, -1, context);
        // Nothing has been read from this fresh context, so pos equals the number of bytes
        // produced.
        final byte[] result = new byte[context.pos];
        readResults(result, 0, result.length, context);
        return result;
    }


    /**
     * Ensure that the buffer has room for {@code size} bytes
     *
     * @param size amount of buffer space needed
     * @param context the context to be used
     *
     * @return the buffer
     */
    protected byte[] ensureBufferSize(final int size, final Context context){
        // A single call at most doubles the capacity, since growBuffer runs only once here.
        if ((context.buffer == null) || (context.buffer.length < context.pos + size)){
            return growBuffer(context);
        }
        return context.buffer;
    }

    /**
     * Copies at most bAvail bytes and advances readPos. Once every written byte is consumed the
     * buffer is dropped, and later calls return -1 at eof or 0 otherwise.
     */
    int readResults(final byte[] b, final int bPos, final int bAvail, final Context context) {
        if (context.buffer != null) {
            final int remaining = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, remaining);
            context.readPos += remaining;
            if (context.readPos >= context.pos) {
                context.buffer = null;
            }
            return remaining;
        }
        return context.eof ? -1 : 0;
    }

}
