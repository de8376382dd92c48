/*
 * Says whether content comes from a Url or from HtmlData.
 */
package fi.elratix.plugin;

public enum ContentSourceType {
	Url,
	HtmlData
}
