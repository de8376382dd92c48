package fi.elratix.upcode;

import java.util.Base64;

/**
 * Base64 text form of the stored preference values.
 */
public class StringCodec
{
	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text)
	{
		return Base64.getDecoder().decode(text);
	}
}
