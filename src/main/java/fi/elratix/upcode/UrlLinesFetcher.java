/*
 * Downloads the text at activity.operatorsUrl and sends each line, in order, to activity.handler
 * as a Message with what 0 and the line in obj; any failure sends one message with what -1 and an
 * empty string.
 */
package fi.elratix.upcode;

import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class UrlLinesFetcher implements Runnable {
    final settingsActivity activity;

    UrlLinesFetcher(final settingsActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        try {
            String str;
            final URL url = new URL(activity.operatorsUrl);
            final URLConnection connection = url.openConnection();
            // InputStreamReader without a charset decodes with the platform default.
            final BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            try {
                while ((str = in.readLine()) != null) {
                    // pass each line to the activity's handler
                    final Message msg = new Message();

                    msg.obj = str;
                    msg.what = 0;

                    activity.handler.sendMessage(msg);
                }
            } finally {
                in.close();
            }
        } catch (final Exception e) {
            // report the failure with an empty message
            final Message msg = new Message();

            // A failure after some lines leaves those messages already sent, followed by this one.
            msg.obj = "";
            msg.what = -1;
            activity.handler.sendMessage(msg);
        }
    }
}
