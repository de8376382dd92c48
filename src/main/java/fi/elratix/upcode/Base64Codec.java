package fi.elratix.upcode;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 codec for SoapHandler and the Base64 streams, which work in groups of 3 bytes and 4
 * characters. In the decodabet whitespace is -5, '=' is -1 and other non-alphabet bytes -9.
 */
public class Base64Codec
{
	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte WHITE_SPACE = -5;
	private static final byte EQUALS_SIGN = -1;
	private static final byte INVALID = -9;
	private static final byte[] DECODABET = new byte[128];

	static
	{
		Arrays.fill(DECODABET, INVALID);
		for (int i = 0; i < ALPHABET.length; i++)
		{
			DECODABET[ALPHABET[i]] = (byte) i;
		}
		DECODABET[' '] = DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = DECODABET['\f'] = WHITE_SPACE;
		DECODABET['='] = EQUALS_SIGN;
	}

	public static byte[] getDecodabet(int options)
	{
		return DECODABET;
	}

	/**
	 * Encodes numSigBytes (1 to 3) bytes of source into 4 characters of destination, padded with
	 * '='.
	 */
	public static byte[] encode3to4(byte[] source, int srcOffset, int numSigBytes, byte[] destination, int destOffset, int options)
	{
		int in = (numSigBytes > 0 ? (source[srcOffset] & 0xFF) << 16 : 0)
				| (numSigBytes > 1 ? (source[srcOffset + 1] & 0xFF) << 8 : 0)
				| (numSigBytes > 2 ? (source[srcOffset + 2] & 0xFF) : 0);
		destination[destOffset] = ALPHABET[in >>> 18];
		destination[destOffset + 1] = ALPHABET[(in >>> 12) & 0x3F];
		destination[destOffset + 2] = numSigBytes > 1 ? ALPHABET[(in >>> 6) & 0x3F] : (byte) '=';
		destination[destOffset + 3] = numSigBytes > 2 ? ALPHABET[in & 0x3F] : (byte) '=';
		return destination;
	}

	public static byte[] encodeChunk(byte[] b4, byte[] threeBytes, int numSigBytes, int options)
	{
		return encode3to4(threeBytes, 0, numSigBytes, b4, 0, options);
	}

	/**
	 * Decodes 4 characters of source into destination and returns the number of bytes written.
	 */
	public static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int options)
	{
		int in = ((DECODABET[source[srcOffset] & 0x7F] & 0xFF) << 18)
				| ((DECODABET[source[srcOffset + 1] & 0x7F] & 0xFF) << 12);
		destination[destOffset] = (byte) (in >>> 16);
		if (source[srcOffset + 2] == '=')
		{
			return 1;
		}
		in |= (DECODABET[source[srcOffset + 2] & 0x7F] & 0xFF) << 6;
		destination[destOffset + 1] = (byte) (in >>> 8);
		if (source[srcOffset + 3] == '=')
		{
			return 2;
		}
		in |= DECODABET[source[srcOffset + 3] & 0x7F] & 0xFF;
		destination[destOffset + 2] = (byte) in;
		return 3;
	}

	public static byte[] decode(byte[] source)
	{
		return Base64.getMimeDecoder().decode(source);
	}
}
