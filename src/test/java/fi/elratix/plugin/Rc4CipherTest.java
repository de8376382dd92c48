/*
 * Checks Rc4Cipher against fixed key and plaintext pairs whose expected ciphertexts are given as
 * hex, and that running the same key over a ciphertext gives back the plaintext.
 */
package fi.elratix.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Rc4CipherTest {

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// %02X prints each byte as two uppercase hex digits, taking a negative byte as
			// unsigned, so -1 prints as FF.
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	@Test
	public void encryptsKnownVectorsAndDecryptsBack() {
		assertEquals("BBF316E8D940AF0AD3", hex(new Rc4Cipher("Key".getBytes()).crypt("Plaintext".getBytes())));
		assertEquals("1021BF0420", hex(new Rc4Cipher("Wiki".getBytes()).crypt("pedia".getBytes())));
		byte[] plain = "Attack at dawn".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = new Rc4Cipher("Secret".getBytes()).crypt(plain);
		assertEquals("45A01F645FC35B383552544B9BF5", hex(cipher));
		// A new cipher with the same key starts the same keystream, and RC4 decryption is the same
		// XOR as encryption.
		assertArrayEquals(plain, new Rc4Cipher("Secret".getBytes()).crypt(cipher));
	}
}
