/*
 * Two kinds of user feedback: a toast or a progress dialog message.
 */
package fi.elratix.plugin;

public enum FeedbackType {
    Toast, ProgressDialogMessage;

}
