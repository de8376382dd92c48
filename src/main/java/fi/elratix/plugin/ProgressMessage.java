/*
 * Maps each progress message to a fixed integer code from 5000 to 5012, read with getCode;
 * handlers compare a Message's what field against these codes.
 */
package fi.elratix.plugin;

public enum ProgressMessage {
    sendingProgress(5000),
    sendingProgressWithPercentSign(5001),
    TopTitleMsg(5002),
    Clear(5003),
    ExternalDataFileProgressChange(5004),
    /**
     * This constant is separate from TopTitleMsg, differs from it only in letter case and has its
     * own code.
     */
    TopTitleMSg(5005),
    HasExternalData(5006),
    hasOfflineValues(5007),
    HasOnlineValues(5008),
    OnlineValuesProgressChange(5009),
    showDialog(5010),
    DismissDialog(5011),
    ContinueWebView(5012);

    private final int code;

    private ProgressMessage(int c) {
        code = c;
    }

    public int getCode(){
    	return code;
    }
}
