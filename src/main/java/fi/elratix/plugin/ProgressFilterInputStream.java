/*
 * Wraps an input stream and posts loading-progress messages to a ProgressDialogHandler as bytes
 * pass through the bulk read. Expected lengths up to 15000 give percentage messages, posted only
 * when the whole percent changes. Larger lengths give a plain loading message on every read.
 * readLength accumulates across calls, so one instance tracks one stream from start to end.
 */
package fi.elratix.plugin;

import android.content.Context;

import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.upcode.R;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressFilterInputStream extends FilterInputStream {

    /**
     * -1 selects the plain-message mode; the constructor sets it for any length above 15000, and a
     * caller's own -1 also selects it.
     */
    double fullLength = -1;
    double readLength;
    ProgressDialogHandler handler;
    /**
     * Starts at 0, so reads that still round down to 0 percent post nothing.
     */
    int lastPercent = 0;
    int readCount = 0;
    String title;
    Context context;
    private static final String TAG = "ProgressFilterInputStream";

    private static final boolean DEBUG = false;

    /**
     * Construct filter
     *
     * @param in     InputStream to be filtered
     * @param ph     ProgressDialogHandler to post progress
     * @param length Expected total length of stream
     */
    public ProgressFilterInputStream(InputStream in, ProgressDialogHandler ph,
                                     double length, String title, Context context) {
        super(in);
        Logger.log(DEBUG, TAG, "NEW ProgressFilterInputStream");
        readCount = 0;
        this.context = context;
        handler = ph;
        if (length > 15000)
            fullLength = -1;
        else
            fullLength = length;
        this.title = title;
    }

    public void close() throws IOException {
        super.close();
    }

    /**
     * Read bytes and report progress to handler
     */
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        Logger.log(DEBUG, TAG, "buffer length: " + buffer.length + " offset: " + byteOffset + " count: " + byteCount);
        int bytesRead = super.read(buffer, byteOffset, byteCount);
        Logger.log(DEBUG, TAG, "bytesRead actually read " + bytesRead);
        if (bytesRead > -1) {
            readLength += bytesRead;
            Logger.log(DEBUG, TAG, "readLength is now: " + readLength + " and fulllength " + fullLength);

            if (fullLength == -1) {
                handler.sendMessage(handler.obtainMessage(ProgressMessage.sendingProgress.getCode(), context.getString(R.string.loading_text)));
            } else if (readLength >= fullLength) {
                // Once readLength reaches fullLength, every further read posts 100 again,
                // bypassing the lastPercent check.
                handler.sendMessage(handler.obtainMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(), context.getString(R.string.loading_text) + " 100"));
                Logger.log(DEBUG, TAG, "read offset: " + byteOffset + " byteCount: " + byteCount + " pro 100");
            } else {
                // With fullLength 8000, a readLength of 2050 gives 25 (truncated from 25.6). A
                // next read reaching 2070 still gives 25 and posts nothing.
                int percent = (int) ((readLength / fullLength) * 100);
                if (lastPercent == percent)
                    return bytesRead;
                lastPercent = percent;
                handler.sendMessage(handler.obtainMessage(ProgressMessage.sendingProgressWithPercentSign.getCode(),
                                context.getString(R.string.loading_text)  + " " + percent));
                Logger.log(DEBUG, TAG, "read offset: " + byteOffset + " byteCount: " + byteCount + " pro " + (int) ((readLength / fullLength) * 100));
            }
        }
        return bytesRead;
    }
}
