/*
 * Six constants naming the kinds of image the plugin package handles.
 */
package fi.elratix.plugin;

public enum ImageType {

	Logo,
	Icon,
	Image,
	LoginScreenImage,
	MenuItemIcon,
	LogoutItemIcon
}
