/*
 * Handler bound to one ImageView: each message whose obj is non-null is cast to Bitmap and shown
 * in that view, on the handler's thread.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageHandler extends Handler {
    final ImageView imageView;
    ImageHandler(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message msg) {

        Object imageObject = msg.obj;
        if (imageObject != null) {
            Bitmap bmp = (Bitmap) imageObject;
            imageView.setImageBitmap(bmp);


        }

    }
}
