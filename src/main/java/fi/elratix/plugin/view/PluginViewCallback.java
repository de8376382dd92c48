/*
 * Callbacks a plugin view reports through: shown, title change, item selection and messages.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.ResponseItem;

public interface PluginViewCallback
{

	void onShown();

	void onTitleChanged(final String title);

	void onItemSelected(final ResponseItem responseItem);

	void onMessage(final String message);
}
