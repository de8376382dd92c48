/*
 * Handler that takes a Bitmap from msg.obj, as LogoutImageThread sends it, keeps it on the
 * TextBlock, shows it in the ImageView and saves it as logout.png in the item's folder under the
 * app's plugins folder.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fi.elratix.upcode.AppUtils;

class LogoutImageHandler extends Handler {
    /**
     * Shows a downloaded logout icon in the ImageView and caches it as logout.png
     * */
    final TextBlock textBlock;
    final ImageView imageView;
    final int itemId;

    LogoutImageHandler(TextBlock textBlock, ImageView imageView, int itemId) {
        this.textBlock = textBlock;
        this.imageView = imageView;
        this.itemId = itemId;
    }

    public void handleMessage(Message msg) {
        // msg.what is not checked: any message with a non-null object is cast to Bitmap, while a
        // null object leaves the view, the block and the file untouched.
        if (msg.obj != null) {
            this.textBlock.bitmap = (Bitmap) msg.obj;
            this.imageView.setImageBitmap(this.textBlock.bitmap);
            try {
                // mkdirs creates the plugins folder and the item folder as needed; its result is
                // not read, so a failure shows up when the stream is opened.
                File folder = new File(AppUtils.getAppFolder(), "/" + PluginHelper.getPluginsFolder() + "/" + this.itemId);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // FileOutputStream replaces an existing logout.png, so the latest icon always
                // overwrites the cached one.
                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + this.itemId + "/logout.png");
                try {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    this.textBlock.bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws; the
                    // IOException is then printed by the outer catch.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
