/*
 * Handler that takes a bitmap from msg.obj, stores it as the list item's icon and shows it in the
 * image view. msg.what is not checked, so any message with a non-null obj is cast to Bitmap; a
 * null obj leaves the icon and the view untouched.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ListItemIconHandler extends Handler {
	final ImageView imageView;
	final PluginListItem listItem;
	
	ListItemIconHandler(PluginListItem listItem, ImageView imageView) {
		this.listItem = listItem;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.obj!=null ) {
			listItem.icon = (Bitmap) msg.obj;
			if(listItem.icon!=null) {
				imageView.setImageBitmap(listItem.icon);
			}
		}
	}	
}
