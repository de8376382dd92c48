/*
 * Maps each plugin command to a fixed integer code from 9000 to 9008, read through getCode.
 */
package fi.elratix.plugin;

public enum PluginCommand {
	getPluginVersionFromInstallationCode(9000),
	getPublicPlugins(9001), 
	externalDataPluginScan(9002),
	installPluginFromInstallationCode(9003), 
	installPlugin(9004), 
	getExternalDataXml(9005),
	OfflinePluginScan(9006),
	getPluginVersion(9007),
	PluginLogin(9008);

    private final int code;

    private PluginCommand(int c) {
        code = c;
    }

    public int getCode(){
    	return code;
    }
}
