/*
 * Pairs each plugin message with a numeric code from 13000 to 13006, returned by getCode.
 */
package fi.elratix.plugin;

public enum PluginMessageCode {

    OK(13000),

    RUN(13001),
    STOP(13002),
    CONTINUEWITHERROR(13003),
    CANCELEVENT(13004),
    HIDETOPPROGRESS(13005),
    SHOWTOPPROGRESS(13006);

    private final int code;

    PluginMessageCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
