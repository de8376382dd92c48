package org.kobjects.base64;

/**
 * Stand-in for kobjects' Base64 (served by no registry here): standard alphabet with padding,
 * backed by java.util.Base64; decoding skips line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
