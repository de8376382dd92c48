/*
 * Background thread that fetches the logout icon for one plugin item and posts it to the given
 * Handler as an ImageIsReady message with the Bitmap as its object; a null result is still sent.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class LogoutImageThread extends Thread
    {
    final Handler toHandler;
    final int pluginItemId;

    LogoutImageThread(int pluginItemId, Handler toHandler)
	{
	super();
	this.pluginItemId = pluginItemId;
	this.toHandler = toHandler;
	}

    @Override
    public void run()
	{
	Bitmap bitmap = ImageLoader.fetchLogoutItemIcon(pluginItemId);
	Message msg = this.toHandler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bitmap);
	this.toHandler.sendMessage(msg);
	}

    }
