package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/* 
 * ListItemIconSaveHandler sets a loaded bitmap on the image view and stores it in the list item
 */

class ListItemIconSaveHandler extends Handler {

	final PluginListItem request;
	final ImageView imageView;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the view is updated on
	 * that thread.
	 */
	ListItemIconSaveHandler(PluginListItem request, ImageView imageView) {
		super();
		this.request = request;
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		// process incoming messages

		if (msg.what == ImageMessageType.ImageIsReady.getCode()) {
			if (msg.obj != null) {
				request.icon = (Bitmap) msg.obj;
				if(request.icon != null) {
					imageView.setImageBitmap(request.icon);
					PluginController.getInstance().updatePluginListItem(request);				
				}
			}
		}

	}
}
