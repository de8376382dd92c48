/*
 * Holds a fixed PluginIntent plus an option's selection flag and strings.
 */
package fi.elratix.plugin;

public class PluginOption {
	final PluginIntent intent;
	boolean selected;
	String code;
	String description;
	String name;
	String url;

	public PluginOption(PluginIntent intent) {
		this.intent = intent;
	}
}
