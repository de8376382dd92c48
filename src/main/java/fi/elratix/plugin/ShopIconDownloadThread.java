/*
 * Background thread that fetches a shop item's icon by its id through ImageLoader and posts the
 * result to a Handler. It arrives as an ImageIsReady message with the bitmap as obj.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ShopIconDownloadThread extends Thread {

    final ImageHolder item;
    final Handler handler;

    ShopIconDownloadThread(ImageHolder item, Handler handler) {
        this.item = item;
        this.handler = handler;
    }

    @Override
    public void run() {
        Logger.log(false, "ImageLoader", "downloadDisposableBitmapIcon PluginShopItem, new thread fetch icon for PluginShopItem imageView 2");
        Bitmap bitmap = ImageLoader.fetchByteArrayBitmap(item.getId(), "downloadDisposableBitmapIcon PluginShopItem", ImageType.Icon);
        // The message is sent even when the fetch returns null; ShopItemImageHandler skips such
        // messages.
        Message message = handler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bitmap);
        handler.sendMessage(message);
    }
}
