/*
 * Names the ways the next task can be run, each paired with a fixed int code from 6000 to 6006,
 * which getCode returns.
 */
package fi.elratix.plugin;

public enum RunNextTaskMode
    {
    NormalNext(6000), CancelEvent(6001), CloseMenuItem_TaskResultHandler(6002),
	CancelEventButStartNewOne(6003), NormalBgr(6004), NormalBgrOpenFile(6005), SpecialCase(6006);
    
    private final int code;
    private RunNextTaskMode(int code)
	{
	this.code = code;
	}
    public int getCode(){ return code; }
    }
