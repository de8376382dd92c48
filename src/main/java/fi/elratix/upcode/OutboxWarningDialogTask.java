/*
 * Shows a dialog warning that the plugin's outbox still holds items, as a Runnable that can be
 * posted to the UI thread. run uses the active plugin's interface to tint the dialog and the
 * plugin's top title bitmap as its icon. It prefixes the message with the current online or
 * offline state. Both buttons share one listener, which tells them apart by the button argument it
 * receives.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.view.TintAlertDialogBuilder;

class OutboxWarningDialogTask implements Runnable
{
    final Activity activity;
    final PluginItem info;
    final String positiveText;
    final DialogInterface.OnClickListener listener;
    final String negativeText;
    OutboxWarningDialogTask(Activity activity, PluginItem info, String positiveText, DialogInterface.OnClickListener listener, String negativeText)
    {
        this.activity = activity;
        this.info = info;
        this.positiveText = positiveText;
        this.listener = listener;
        this.negativeText = negativeText;
    }
    @Override
    public void run()
    {
        Logger.log(false, "UpCodeController", "onKeyDown: outbox Dialog, there's items in outbox");
        PluginUserInterface currentPlugin = PluginController.getInstance().getActivePluginUserInterface("closeApplicationOrPlugin");

        TintAlertDialogBuilder alertDialog = new TintAlertDialogBuilder(activity, currentPlugin);
        alertDialog.setIcon(new BitmapDrawable(activity.getResources(), info.getTopTitleBitmap()));
        // Not cancelable, so the back key and taps outside cannot close it; the user must choose a
        // button.
        alertDialog.setCancelable(false);

        // When online, for example, the message starts with "Online" and a blank line, followed by
        // the query text.
        String statusString = PluginController.checkOnline("cameraActivity, onKeyDown") ? "Online\n\n" : "Offline\n\n";
        // The plugin's name fills the placeholder in the ItemsInOutboxQuery string.
        String messageText = activity.getResources().getString(R.string.ItemsInOutboxQuery, info.getPluginName());

        alertDialog.setMessage(statusString + messageText);

        alertDialog.setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }
}
