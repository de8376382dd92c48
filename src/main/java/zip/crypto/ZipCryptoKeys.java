/*
 * Holds three int keys that initKeys seeds from fixed values and a password, and that updateKeys
 * advances one byte at a time. getKeyStreamByte derives one byte from the third key, so initKeys
 * must run first.
 */
package zip.crypto;

public class ZipCryptoKeys
{
    // CRC-32 lookup table for the reflected polynomial 0xEDB88320
    private static final int[] crcTable;
    private final int[] keys;
    
    public ZipCryptoKeys() {
        this.keys = new int[3];
    }
    
    static {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int j = i;
            for (int k = 0; k < 8; ++k) {
                final int n = j & 0x1;
                j >>>= 1;
                if (n == 1) {
                    j ^= -306674912;
                }
            }
            ZipCryptoKeys.crcTable[i] = j;
        }
    }
    
    private int updateCrc(final int n, final byte b) {
        // The mask undoes byte sign extension, and >>> binds tighter than ^, so this computes
        // table[(n ^ b) & 0xFF] ^ (n >>> 8).
        return ZipCryptoKeys.crcTable[(n ^ b) & 0xFF] ^ n >>> 8;
    }
    
    public byte getKeyStreamByte() {
        final int n = this.keys[2] | 0x2;
        // Only bits 8 to 15 of the product survive the byte cast; for keys[2] = 0, n is 2 and 2 *
        // 3 = 6, which gives 0.
        return (byte)(n * (n ^ 0x1) >>> 8);
    }
    
    public void initKeys(final char[] array) {
        this.keys[0] = 305419896;
        this.keys[1] = 591751049;
        this.keys[2] = 878082192;
        for (int i = 0; i < array.length; ++i) {
            this.updateKeys((byte)(array[i] & 0xFF));
        }
    }
    
    public void updateKeys(final byte b) {
        this.keys[0] = this.updateCrc(this.keys[0], b);
        this.keys[1] += (0xFF & this.keys[0]);
        this.keys[1] = this.keys[1] * 134775813 + 1;
        this.keys[2] = this.updateCrc(this.keys[2], (byte)(this.keys[1] >> 24));
    }
}
