/*
 * Sets a Bitmap carried in a message's obj onto the ImageView given at construction and ignores
 * messages with no obj; handleMessage runs on the handler's Looper thread.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadHandler extends Handler {
    final ImageView imageView;

    ImageLoadHandler(ImageView img) {
        imageView = img;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            Bitmap b = (Bitmap) msg.obj;
            if (b != null) {
                imageView.setImageBitmap(b);
            }
        }
    }
}
