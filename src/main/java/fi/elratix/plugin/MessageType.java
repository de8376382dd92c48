/*
 * Gives each message kind a fixed integer code, 8000 through 8007, returned by getCode.
 */
package fi.elratix.plugin;

public enum MessageType 
{
	ScannedCode(8000),
	ScannedCodeInstall(8001),
	PluginShop(8002),
	PluginListActivation(8003),
	Reinstall(8004),
	Delete(8005),
	Other(8006),
	PluginListActivationShortCut(8007);

	private final int code; 
	private MessageType( int code )
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}  
}
