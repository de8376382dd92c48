/*
 * Takes a downloaded Bitmap from msg.obj, keeps it on the menu item and shows it. It then writes
 * the Bitmap as PNG to fileName, inside a subfolder named after itemId under the app folder's
 * plugins folder. ImageLoader.showMenuItemImage reads that same path before downloading, so later
 * calls for this item load from the file.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import fi.elratix.upcode.AppUtils;

class MenuItemImageHandler extends Handler {
    /**
     * Shows a downloaded menu item image in the ImageView and caches it to a file
     * */
    final ImageView imageView;
    final PluginMenuItem menuItem;
    final int itemId;
    final String fileName;

    MenuItemImageHandler( PluginMenuItem menuItem, ImageView imageView, int itemId, String fileName) {
        this.menuItem = menuItem;
        this.imageView = imageView;
        this.itemId = itemId;
        this.fileName = fileName;
    }

    public void handleMessage(Message msg) {
        // A null obj leaves menuItem.bitmap and the view untouched and writes nothing; any other
        // obj must be a Bitmap or the cast throws.
        if (msg.obj != null) {
            this.menuItem.bitmap =(Bitmap) msg.obj;
            this.imageView.setImageBitmap(this.menuItem.bitmap);
            // A failed write is only printed; the image stays shown and stays on menuItem.
            try {
                File folder = new File(AppUtils.getAppFolder(), "/" + PluginHelper.getPluginsFolder() + "/" + this.itemId);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() + "/" + this.itemId + "/" + this.fileName);
                try {
                    this.menuItem.bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
