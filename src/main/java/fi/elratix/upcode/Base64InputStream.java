package fi.elratix.upcode;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 codec exposed as an InputStream. Options bit 1 selects encoding, where every 3 input
 * bytes become 4 output bytes. Without it the stream decodes, turning 4 characters into up to 3
 * bytes.
 */
public class Base64InputStream extends FilterInputStream {
    private boolean encoding;
    private int options;
    private byte[] buffer;
    private int bufferSize;
    private int bufferPos;
    private byte[] alphabet;
    private int decodedLength;
    private int lineLength;
    private boolean breakLines;

    public Base64InputStream(final InputStream in) {
        this(in, 0);
    }

    public Base64InputStream(final InputStream in, final int options) {
        super(in);
        this.options = options;
        // bit 8: break encoded output into lines, bit 1: encode
        this.breakLines = (options & 8) > 0;
        this.encoding = (options & 1) > 0;
        // bufferSize holds the size of one output block: 4 characters when encoding, 3 bytes when
        // decoding. A bufferPos of -1 means the next read must fetch a new block.
        bufferSize = encoding ? 4 : 3;
        buffer = new byte[bufferSize];
        bufferPos = -1;
        lineLength = 0;

        alphabet = Base64Codec.getDecodabet(options);
    }

    @Override
    public int read() throws IOException {
        // Do we need to read a new block?
        if (bufferPos < 0) {
            if (encoding) {
                // Encode
                final byte[] in = new byte[(bufferSize - 1)];

                int nextByte;

                // Read up to byte count needed for a block
                int numBytes = 0;

                // Reads up to 3 bytes. Fewer than 3 means end of input, and whatever bytes were
                // read are encoded as a final partial block.
                for (int i = 0; i < (bufferSize - 1); ++i) {
                    if ((nextByte = super.read()) < 0) {
                        break; // End of data, will proceed to encode whatever is left
                    }

                    in[i] = (byte) nextByte;
                    ++numBytes;
                }

                if (numBytes <= 0) {
                    return -1; // End of stream
                }

                // There is some data to encode or flush
                Base64Codec.encode3to4(in, 0, numBytes, buffer, 0, options);

                bufferPos = 0;
                decodedLength = bufferSize;
            } else {
                // Decode
                final byte[] in = new byte[4];

                // Read enough bytes to fill a block and that couldn't be skipped over because they were new lines or invalid
                int next;
                int i = 0;

                while (i < 4) {
                    do {
                        // Skips bytes whose table entry is -5 or lower. Masking with 0x7F keeps
                        // the table index within 0..127 even for high bytes.
                        next = super.read();
                    } while ((next >= 0) && (alphabet[next & 0x007F] <= -5));

                    if (next < 0) {
                        break;
                    }

                    in[i] = (byte) next;
                    ++i;
                }

                // Only a full group of 4 characters is decoded. Ending after 1 to 3 characters
                // throws, and ending after 0 is a normal end of stream.
                if (i == 4) {
                    // There is data to decode
                    decodedLength = Base64Codec.decode4to3(in, 0, buffer, 0, options);
                    bufferPos = 0;
                } else if (i == 0) {
                    return -1; // End of stream, as expected
                } else {
                    throw new IOException("Improperly padded Base64 input.");
                }
            }
        }

        // If buffer seems ready to be read
        if (bufferPos >= 0) {
            // See if we encountered end of stream previously on this block
            if (bufferPos >= decodedLength) {
                // A padded final group decodes to fewer than 3 bytes. bufferPos then stops below
                // bufferSize and is never reset, so every later read returns -1.
                return -1;
            }

            // When encoding with bit 8 set, a newline is emitted after every 76 characters. The
            // newline itself is not counted toward lineLength.
            if (encoding && breakLines && lineLength >= 76) {
                lineLength = 0;
                return '\n';
            }
            ++lineLength; // This isn't important when decoding

            final byte b = buffer[bufferPos++];

            // After a block has been read and processed, flag to get a new block
            if (bufferPos >= bufferSize) {
                bufferPos = -1;
            }

            // Masking with 0xFF returns 0..255, so a byte value is never mistaken for the -1 end
            // marker.
            return b & 0xFF; // This becomes an int in the last step
        }

        throw new IOException("Error in Base64 code reading stream.");
    }

    @Override
    public int read(final byte[] dest, final int off, final int len) throws IOException {
        int i;
        int b;

        for (i = 0; i < len; ++i) {
            if ((b = read()) >= 0) {
                dest[off + i] = (byte) b;
            } else if (i == 0) {
                return -1;
            } else {
                break; // Out of "for" loop
            }
        }

        return i;
    }
}
