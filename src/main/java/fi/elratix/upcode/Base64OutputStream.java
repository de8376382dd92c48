/*
 * Encodes bytes written to it into Base64, or decodes Base64 written to it, and writes the result
 * to the wrapped stream. Input collects in buffer until a full block exists, which Base64Codec
 * converts at once. A partial encoding block waits until encodePending, suspend or close writes it
 * padded; while suspended, bytes pass through unchanged.
 */
package fi.elratix.upcode;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean breakLines;
    private boolean encoding;
    private byte[] alphabet;
    private int options;
    private int lineLength;
    private byte[] buffer;
    private int bufferSize;
    private int bufferPos;
    private boolean suspended;
    private byte[] encodeBuffer;

    public Base64OutputStream(final OutputStream out) {
        this(out, 1); // Encode
    }

    public Base64OutputStream(final OutputStream out, final int options) {
        super(out);
        // bit 8: break encoded output into lines, bit 1: encode
        this.breakLines = (options & 8) != 0;
        this.encoding = (options & 1) != 0;
        // 3 raw bytes become 4 characters when encoding; 4 characters become up to 3 bytes when
        // decoding.
        bufferSize = encoding ? 3 : 4;
        buffer = new byte[bufferSize];
        bufferPos = 0;
        lineLength = 0;
        suspended = false;
        // Scratch array passed to encodeChunk and used as the output of decode4to3.
        encodeBuffer = new byte[4];
        this.options = options;
        alphabet = Base64Codec.getDecodabet(options);
    }

    /**
     * A partial decoding block cannot be completed, so it raises an IOException instead.
     */
    public void encodePending() throws IOException {
        if (bufferPos > 0) {
            if (encoding) {
                out.write(Base64Codec.encodeChunk(encodeBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            } else {
                throw new IOException("Base64 input not properly padded.");
            }
        }
    }

    public void resume() {
        suspended = false;
    }

    /**
     * Flushing first keeps raw pass-through bytes from landing inside a half-built block.
     */
    public void suspend() throws IOException {
        encodePending();
        suspended = true;
    }

    @Override
    public void close() throws IOException {
        // 1. Ensure that pending characters are written
        encodePending();

        // 2. Actually close the stream
        // Base class both flushes and closes.
        super.close();

        buffer = null;
        out = null;
    }

    @Override
    public void write(final int theByte) throws IOException {
        // Encoding suspended?
        if (suspended) {
            this.out.write(theByte);
            return;
        }

        if (encoding) {
            buffer[bufferPos++] = (byte) theByte;

            if (bufferPos >= bufferSize) // Enough to encode.
            {
                this.out.write(Base64Codec.encodeChunk(encodeBuffer, buffer, bufferSize, options));
                lineLength += 4;

                // Each chunk adds four characters, so a newline follows every 19th chunk (76
                // characters).
                if (breakLines && lineLength >= 76) {
                    this.out.write('\n');
                    lineLength = 0;
                }

                bufferPos = 0;
            } // end if: enough to output
        } else {
            // Meaningful Base64 character?
            if (alphabet[theByte & 0x7F] > -5) {
                buffer[bufferPos++] = (byte) theByte;

                if (bufferPos >= bufferSize) // Enough to output.
                {
                    final int len = Base64Codec.decode4to3(buffer, 0, encodeBuffer, 0, options);
                    out.write(encodeBuffer, 0, len);

                    bufferPos = 0;
                } // end if: enough to output
            } else if (alphabet[theByte & 0x7F] != -5) {
                // Entries equal to -5 are dropped silently and lower values are rejected; masking
                // with 0x7F keeps the index in 0..127, so byte -1 reads entry 127.
                throw new IOException("Invalid character in Base64 data.");
            }
        }
    }

    @Override
    public void write(final byte[] theBytes, final int off, final int len) throws IOException {
        if (suspended) {
            out.write(theBytes, off, len);
            return;
        }

        for (int i = 0; i < len; ++i) {
            // Each byte goes through write(int) so that blocks, line breaks and character
            // filtering still apply.
            write(theBytes[off + i]);
        }
    }
}
