/*
 * Opens a local file in another app with a VIEW intent typed from the file's extension, as a step
 * of an EventHandler's event. When the path is empty or the file is missing, it dismisses the
 * progress dialog, sends a cancel-event message and clears the handler's eventRunning flag. It
 * then shows a notice on the UI thread.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

class OpenFileRunnable implements Runnable {

    final EventHandler eventHandler;
    final String filePath;

    OpenFileRunnable(EventHandler eventHandler, String filePath) {
        this.eventHandler = eventHandler;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        Runnable runnable;
        try {
            Activity activity;
            // An empty path goes straight to the no-external-data branch.
            if (filePath.length() > 0) {
                Logger.log(false, "EventHandler", "start to action.view file: " + filePath);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                File file = new File(filePath);
                if (file.exists()) {
                    // Takes the text after the last dot: "/sdcard/a.pdf" gives "pdf". With no dot,
                    // lastIndexOf returns -1, so the whole path is used.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    Logger.log(false, "EventHandler", "open file:" + filePath + " mimetype: " + extension);
                    // May be null for an extension that MimeTypeMap does not know.
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Logger.log(false, "EventHandler", "use_mimetype: " + mimetype);
                    intent.setDataAndType(Uri.fromFile(file), mimetype);
                    // The finally block still runs after this return, so the dialog is dismissed
                    // and eventRunning is cleared once the viewer has been launched.
                    eventHandler.menuActivity.startActivityForResult(intent, StatusCodes.code103);
                    return;
                }
                eventHandler.menuActivity.progressDialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
                eventHandler.menuActivity.runOnUiThread(new FileNotFoundToast(this));
                eventHandler.messageHandler.sendEmptyMessage(PluginMessageCode.CANCELEVENT.getCode());
                eventHandler.eventRunning = false;
                activity = eventHandler.menuActivity;
                runnable = new FileNotFoundMessage(this);
            } else {
                eventHandler.menuActivity.progressDialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
                eventHandler.messageHandler.sendEmptyMessage(PluginMessageCode.CANCELEVENT.getCode());
                eventHandler.eventRunning = false;
                activity = eventHandler.menuActivity;
                runnable = new NoExternalDataToast(this);
            }
            // Both failure branches post their notice through the activity's UI thread.
            activity.runOnUiThread(runnable);
        } finally {
            // Runs on every path, including the early return, so these two steps repeat what the
            // failure branches already did.
            Logger.log(false, "EventHandler", "startActivityForResult done in finally");
            eventHandler.menuActivity.progressDialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
            eventHandler.eventRunning = false;
        }
    }
}
