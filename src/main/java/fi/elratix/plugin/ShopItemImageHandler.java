/*
 * Takes a bitmap message, stores the image on the ImageHolder and tells the ShopGridAdapter its
 * data changed so the grid redraws.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.view.ShopGridAdapter;

class ShopItemImageHandler extends Handler {

    final ImageHolder holder;
    final ShopGridAdapter adapter;

    ShopItemImageHandler(ImageHolder holder, ShopGridAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message) {
        // Messages without a bitmap are dropped, and the message's what code is not checked.
        if (message.obj != null) {
            Logger.log(false, "ImageLoader", "set bitmap for imageview. PluginShopItem : " + holder.getId());
            holder.setBitmap((Bitmap) message.obj);
            adapter.notifyDataSetChanged();
        }
    }
}
