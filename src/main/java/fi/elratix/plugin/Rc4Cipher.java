/*
 * Implements the RC4 stream cipher: the constructor scrambles a 256-byte permutation with the key,
 * and crypt XORs each data byte with the next keystream byte, so the same call both encrypts and
 * decrypts. The permutation and both indices carry over between crypt calls, so consecutive calls
 * continue one keystream, and decrypting needs a fresh instance with the same key. runDemo prints
 * encryptions in hex and decryptions of hex strings.
 */
package fi.elratix.plugin;

public class Rc4Cipher {
    private byte[] state = new byte[256];
    /**
     * In crypt, streamPos is the first index and keyPos the second; key scheduling uses streamPos
     * as its swap index, then resets it to 0.
     */
    int keyPos;
    int streamPos;

    public Rc4Cipher(byte[] key) {
        // Init state
        for (int i = 0; i < state.length; i++) {
            state[i] = (byte) i;
        }

        // Key scheduling
        for (int i = 0; i < state.length; i++) {
            // Addition binds tighter than &, so the signed bytes are summed first and then masked
            // to 0..255, matching unsigned arithmetic mod 256. An empty key makes i % key.length
            // throw ArithmeticException.
            streamPos = streamPos + key[i % key.length] + state[i] & 0xff;
            byte tmp = state[i];
            state[i] = state[streamPos];
            state[streamPos] = tmp;
        }

        streamPos = 0;
    }

    private static String toHex(byte[] str) {
        StringBuilder sb = new StringBuilder(str.length * 2);
        for (int i = 0; i < str.length; i++) {
            sb.append(String.format("%02X", str[i]));
        }
        return sb.toString();
    }

    public static void runDemo(String... argv) {
        String[][] demoData = { { "Key", "Plaintext" }, { "Wiki", "pedia" }, { "Secret", "Attack at dawn" } };
        for (int i = 0; i < demoData.length; i++) {
            System.out.printf("RC4( \"%s\", \"%s\" ) => ", demoData[i][0], demoData[i][1]);
            Rc4Cipher rc4 = new Rc4Cipher(demoData[i][0].getBytes());
            System.out.println(toHex(rc4.crypt(demoData[i][1].getBytes())));
        }

        String[][] crossValArr = { { "Key", "BBF316E8D940AF0AD3" }, { "Wiki", "1021BF0420" },
                { "Secret", "45769B89DC91C009DE1994321BE6" } };
        for (int i = 0; i < crossValArr.length; i++) {
            System.out.printf("RC4( \"%s\", \"%s\" ) => ", crossValArr[i][0], crossValArr[i][1]);
            // parse hex to byte[]
            byte[] cString = new byte[crossValArr[i][1].length() / 2];
            for (int j = 0; j < cString.length; j++) {
                cString[j] = (byte) Integer.parseInt(crossValArr[i][1].substring(j * 2, j * 2 + 2), 16);
            }
            Rc4Cipher rc4 = new Rc4Cipher(crossValArr[i][0].getBytes());
            System.out.println(new String(rc4.crypt(cString)));
        }
    }

    public byte[] crypt(byte[] data) {
        byte[] cipher = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            streamPos = ++streamPos % 256;
            keyPos = keyPos + state[streamPos] & 0xff;
            byte tmp = state[streamPos];
            state[streamPos] = state[keyPos];
            state[keyPos] = tmp;
            byte keyByte = state[state[streamPos] + state[keyPos] & 0xff];
            cipher[i] = (byte) (data[i] ^ keyByte);
        }
        return cipher;
    }
}
