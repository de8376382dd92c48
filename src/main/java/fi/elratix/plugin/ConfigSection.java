/*
 * Lists the sections a configuration is grouped into, with None meaning no section.
 */
package fi.elratix.plugin;

enum ConfigSection {
	None,
	BaseInformation,
	Codes,
	Task,
	UIBaseInformation,
	Menu,
	Event,
	MenuItem,
	Login,
	SplashScreen,
	TopTitle,
	TopRibbon,
	BottomRibbon
}
