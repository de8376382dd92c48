/*
 * Six plugin screens, each paired with a fixed int code from 7000 to 7005 that getCode returns.
 */
package fi.elratix.plugin;

public enum PluginScreen {
    SplashScreen(7000),
    ExtDataMenu(7001),
    PluginShop(7002),
    CodeParser(7003),
    ScanMenu(7004),
    CodeParserHistory(7005);

    private final int code;

    private PluginScreen(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
