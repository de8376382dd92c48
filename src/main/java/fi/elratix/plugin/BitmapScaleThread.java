/*
 * Loads a bitmap from sourcePath on a background thread and scales it to targetWidth, with the
 * height following the source aspect ratio. It can also write the result to outputPath as a JPEG,
 * then posts the scaled bitmap to resultHandler. The caller gets the result only through that
 * handler message, on the handler's own thread.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;

class BitmapScaleThread extends Thread {

    final int targetWidth;
    final boolean saveToFile;
    final String outputPath;
    final String sourcePath;
    final Handler resultHandler;

    BitmapScaleThread(String path, int width, boolean save, String output, Handler handler) {
        sourcePath = path;
        targetWidth = width;
        saveToFile = save;
        outputPath = output;
        resultHandler = handler;
    }

    @Override
    public void run() {

        Bitmap source = ImageLoader.downloadStreamBitmap(sourcePath);

        Bitmap scaled;
        int height = source.getHeight();
        int width = source.getWidth();
        float ratio = (float) width / height;

        int newWidth = targetWidth;
        // The height is the width divided by the width/height ratio, truncated by the cast below:
        // a 1000x333 source at targetWidth 300 gives ratio 3.003 and height 99.9, so 99.
        float newHeight = newWidth / ratio;

        // keep the aspect ratio, no filtering
        scaled = Bitmap.createScaledBitmap(source, newWidth, (int) newHeight, false);

        if (saveToFile) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outputPath);
                // Quality 100 is the highest JPEG setting; a failed write is only printed, and the
                // message below is still sent.
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }

        }

        // what carries the ImageIsReady code and obj carries the scaled bitmap.
        Message msg = resultHandler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), scaled);
        resultHandler.sendMessage(msg);
    }
}
