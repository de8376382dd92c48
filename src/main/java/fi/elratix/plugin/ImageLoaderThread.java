/*
 * Background thread that fetches one menu item's icon bitmap, keyed by the given index and the
 * item's id. It then posts the bitmap to the given Handler as the object of an ImageIsReady
 * message.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoaderThread extends Thread {
	final Handler handler;
	final int index;
	final PluginMenuItem menuItem;
	
	ImageLoaderThread(int index,PluginMenuItem menuItem,Handler handler) {
		super();

		this.index = index;
		this.menuItem = menuItem;
		this.handler = handler;
	}
	@Override
	public void run() {
		final Bitmap bitmap = ImageLoader.fetchMenuItemIcon(index,menuItem.getItemId());
		final Message msg = handler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bitmap);
		handler.sendMessage(msg);
	}

}
