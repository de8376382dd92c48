/*
 * Names four plugin modes as a plain enum with no fields.
 */
package fi.elratix.plugin;

public enum PluginMode {
	
	Default,
	CodeScan,
	MainMenu,
	
	ScanMenu,;
}
