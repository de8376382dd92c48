package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Loads a menu item icon and sends it to the handler when ready
 *
 */
class BitmapLoadThread extends Thread 
{
	 final int index;
	 final long id;
	 final Handler handler;
			
	 BitmapLoadThread( int imageIndex, long pluginId, Handler h )
	 {
		 this.index = imageIndex;
		 this.id = pluginId;
		 this.handler = h;
	 }

     public void run() 
     {
    	 Bitmap bitmap = ImageLoader.fetchMenuItemIcon( index, id);
    	 
    	 Message message = handler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bitmap );
    	 handler.sendMessage(message);
     }
 }
