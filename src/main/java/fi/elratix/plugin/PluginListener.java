/*
 * Callbacks through which plugin code reports info text, actions with an activation state and an
 * int, and results with install info.
 */
package fi.elratix.plugin;

import fi.elratix.plugin.state.PluginInstallInfo;

public interface PluginListener {
	void onInfo(String message);
	void onAction(MessageType messageType, ActivationState activationState, int extraParameter);
	void onResult(String action, FeedbackType feedbackType, PluginInstallInfo pluginInstallInfo);
}
