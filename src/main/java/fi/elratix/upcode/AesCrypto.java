/*
 * Encrypts and decrypts text with AES-GCM under a key derived from a seed string, and converts
 * between bytes and uppercase hex text. encryptAes hashes the seed into a 16-byte key, encrypts
 * the text bytes, and hex-encodes the IV plus ciphertext. decryptAes undoes these steps in reverse
 * order. Both calls must be given the same seed. Because GCM checks a tag, a wrong seed or altered
 * hex makes doFinal throw instead of returning wrong text.
 */
package fi.elratix.upcode;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * The output holds the 12-byte IV, the text bytes and the 16-byte tag, at two hex characters
	 * per byte. For example, a 5-byte text gives (12+5+16)*2 = 66 characters.
	 */
	public static String encryptAes( String seed, String  text ) throws Exception
	{
		byte[] result = encryptBytes( generateKey(seed.getBytes()), text.getBytes() );
		return bytesToHex(result);
	}
	
	/**
	 * Expects hex in the layout encryptAes produces. The result bytes are turned into a String
	 * with the platform default charset.
	 */
	public static String decryptAes( String seed, String  hexstring ) throws Exception
	{
		byte[] bytes = hexToBytes( hexstring );
		byte[] result = decryptBytes(  generateKey(seed.getBytes()), bytes );
		String resultstring = new String(result);
	    return resultstring;
	}

	public static String hexToString( String hexstring) {
		return new String( hexToBytes(hexstring));
	}

	// AES-GCM with a random 12-byte IV, which goes before the ciphertext.
	private static byte[] encryptBytes(byte[] key, byte[] clear) throws Exception
	{
	    SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
	    // A fresh random IV is made on every call, so the same text and seed give different output
	    // each time. GCM must never reuse an IV under one key.
	    byte[] iv = new byte[12];
	    new SecureRandom().nextBytes(iv);
	    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
	    // With a 128-bit tag, doFinal appends 16 tag bytes after the ciphertext.
	    cipher.init(Cipher.ENCRYPT_MODE, skeyspec, new GCMParameterSpec(128, iv));
	    byte[] encrypted = cipher.doFinal(clear);
	    // copyOf zero-extends the IV array to the full length, and arraycopy then fills the tail
	    // with ciphertext and tag.
	    byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
	    System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
	    return result;
	}
	private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws Exception
	{
	    SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
	    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
	    // The IV is read from the first 12 bytes, and the rest is ciphertext plus tag.
	    cipher.init(Cipher.DECRYPT_MODE, skeyspec, new GCMParameterSpec(128, encrypted, 0, 12));
	    byte[] decrypted = cipher.doFinal(encrypted, 12, encrypted.length - 12);
	    return decrypted;
	}
	// The 128-bit key is the start of the seed's SHA-256 digest: a seeded SHA1PRNG gives no
	// repeatable key on current Android, so a text could not be decrypted again.
	private static byte[] generateKey(byte[] key) throws Exception
	{
	    // SHA-256 yields 32 bytes, and copyOf keeps the first 16, so the cipher runs as AES-128.
	    byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
	    return raw;
	}
	public static byte[] hexToBytes(String str) {
	    // Two hex characters make one byte, and length/2 rounds down, so an odd final character is
	    // dropped. parseInt with radix 16 accepts either letter case.
	    byte[] bytes = new byte[str.length() / 2];
	    for (int i = 0; i < bytes.length; i++)
	    {
	    bytes[i] = (byte) Integer
	    .parseInt(str.substring(2 * i, 2 * i + 2), 16);
	    }
	    return bytes;
	} 

	public static String toHexString(String str) {
	    return bytesToHex( str.getBytes() );
	}

	public static String bytesToHex(byte[] data) {
	    // A null array gives an empty string.
	    if (data == null) {
	    return "";
	    }
	    StringBuffer buff = new StringBuffer(data.length * 2);
	    for (int i = 0; i < data.length; i++) {
	    appendHexByte(buff, data[i]);
	    }
	    return buff.toString();
	}

	private static void appendHexByte(StringBuffer buff, byte b) {
	    // Writes the high nibble, then the low nibble. The shift keeps the sign, so masking is
	    // needed: for byte 0xFF (-1), b>>4 is -1, and &0x0F makes it 15, which gives 'F'.
	    buff.append(HEX_DIGITS.charAt((b >> 4) & 0x0F)).append(HEX_DIGITS.charAt(b & 0x0F));
	}

}
