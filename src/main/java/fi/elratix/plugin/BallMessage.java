/*
 * Message codes 15000 and 15001 for showing a green or gray ball.
 */
package fi.elratix.plugin;

public enum BallMessage 
{
	SetGreenBall(15000),
	SetGrayBall(15001);
	
	private final int code; 
	private BallMessage( int code )
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}  
}
