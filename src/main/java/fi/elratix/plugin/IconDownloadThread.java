/*
 * Worker thread that loads the list item's icon by itemId through ImageLoader. It then sends the
 * bitmap to the given Handler, so the view update happens on the Handler's own thread.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class IconDownloadThread extends Thread {
	final PluginListItem listItem;
	final Handler handler;
	
	IconDownloadThread(PluginListItem listItem, Handler handler) {
		this.listItem = listItem;
		this.handler = handler;
	}
	
	public void run() {
		Logger.log(false, "ImageLoader", "downloadDisposableBitmapIcon PluginListItem, new thread fetch icon for PluginListItem");
		Bitmap bmp = ImageLoader.fetchByteArrayBitmap(listItem.itemId, "downloadDisposableBitmapIcon PluginListItem", ImageType.Icon);
		// obtainMessage puts ImageIsReady's code in msg.what and the bitmap in msg.obj; a null
		// bitmap is still sent.
		Message message = handler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bmp);
		handler.sendMessage(message);
	}
}
