/*
 * Pairs two activity events with fixed integer codes, read through getCode.
 */
package fi.elratix.plugin;

public enum  ActivityEvent {
	BackPressed(2000),
	SendDone(2001);

    private final int code;
    
    private ActivityEvent(int c) {
        code = c;
    }
    public int getCode(){
    	return code;
    }

}
