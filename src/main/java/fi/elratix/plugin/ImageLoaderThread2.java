package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoaderThread2 extends Thread
    {
    final Handler toHandler;
    final int dimension;
    final MenuItem2 MenuItem2;

    ImageLoaderThread2(int dimension, MenuItem2 MenuItem2, Handler toHandler)
	{
	super();
	this.dimension = dimension;
	this.MenuItem2 = MenuItem2;
	this.toHandler = toHandler;
	}

    @Override
    public void run()
	{
	Bitmap bitmap = ImageLoader.fetchMenuItemIcon(dimension, this.MenuItem2.getItemId());
	Message msg = this.toHandler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), bitmap);
	this.toHandler.sendMessage(msg);
	}

    }
