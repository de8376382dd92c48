/*
 * Pulls an event description out of a web view link and runs it: the text between the target
 * prefix and the last ")" is URL-decoded, parsed by parseMenuXml, and passed to the event handler
 * when parsing yields an event.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginEvent;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.upcode.AppUtils;

class WebViewEventRunnable implements Runnable {
    final MenuActivity activity;
    final String target;
    final String text;

    WebViewEventRunnable(MenuActivity activity, String text, String target)
    {
        this.activity = activity;
        this.text = text;
        this.target = target;
    }

    @Override
    public void run() {
        // A case-sensitive match is tried first; the lowercased copy only finds a prefix written
        // in another case.
        int i = text.indexOf(target);
        if (i == -1) {
            Logger.log(false, "MenuActivity", "try lowercase");
            i = text.toLowerCase(AppUtils.locale).indexOf(target);
        }

        if (i > -1) {
            int start = i + target.length();
            int end = text.lastIndexOf(")");
            // For example, text "upcodeactionlaunchevent:(abc)" with that 25-character target
            // gives start 25 and message "abc". If no ")" follows start, the rest of the text is
            // used.
            String message = text.substring(start, end >= start ? end : text.length());
            String decoded = PluginHelper.urlDecode(message);
            Logger.log(false, "MenuActivity", "PARSE " + decoded);
            PluginEvent pe = activity.parseMenuXml(decoded, activity.activity);

            Logger.log(false, "MenuActivity", "upcodeRunEvent RUN EVENT");
            if (pe != null) {
                Logger.log(false, "MenuActivity", "Event from webview " + pe.getEventName());
                activity.eventHandler.runEvent(pe, false, null);
            } else {
                Logger.log(false, "MenuActivity", "Event is null, parse error?");
            }
        }
    }
}
