/*
 * One message type, ImageIsReady, carrying the numeric code 16000 that getCode returns.
 */
package fi.elratix.plugin;

public enum ImageMessageType
    {
    ImageIsReady(16000);
    private final int code;
    private ImageMessageType(int code)
	{
	this.code = code;
	}
    public int getCode(){ return code; }
    }
