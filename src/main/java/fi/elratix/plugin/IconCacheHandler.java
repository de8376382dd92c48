/*
 * Receives a downloaded icon bitmap as a message, shows it on a menu item's text view and caches
 * it as a PNG file. The bitmap is kept on the PluginMenuItem and set as the TextView's top
 * compound drawable. It is then written under the app folder's plugins folder, in a subfolder
 * named after menuId.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import fi.elratix.upcode.AppUtils;

class IconCacheHandler extends Handler {


    final PluginMenuItem menuItem;
    final TextView textView;
    final Context context;
    final int menuId;
    final String fileName;


    IconCacheHandler(PluginMenuItem menuItem, TextView view, Context context, int menuId, String fileName) {
        this.menuItem = menuItem;
        this.textView = view;
        this.context = context;
        this.menuId = menuId;
        this.fileName = fileName;
    }

    @Override
    public void handleMessage(Message message) {
        File file;
        Throwable exception;
        // A message with no bitmap is ignored, so the view and the cache stay unchanged.
        if (message.obj != null) {
            menuItem.bitmap = (Bitmap) message.obj;
            textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), menuItem.bitmap), null, null);
            try {
                file = new File(AppUtils.getAppFolder(), "/" + PluginHelper.getPluginsFolder() + "/" + this.menuId);
                // The per-menu folder must exist before the stream opens. If mkdirs fails, the
                // FileOutputStream below throws FileNotFoundException and a stack trace is
                // printed, though the view has already been updated.
                if (file.exists() == false) {
                    file.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + this.menuId + "/" + this.fileName);
                try {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    menuItem.bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                return;
            } catch (FileNotFoundException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            }
            exception.printStackTrace();
        }
    }
}
