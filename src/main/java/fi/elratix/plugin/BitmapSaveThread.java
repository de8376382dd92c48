/*
 * Loads a cached bitmap through ImageLoader on its own thread, scales it to the requested width
 * while keeping its aspect ratio, optionally saves it as a JPEG under the plugins folder on
 * external storage, and then posts the result to the Handler as an ImageIsReady message.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;

class BitmapSaveThread extends Thread {
	final WebService source;
	final String fileName;
	final int folderId;
	final int width;
	final boolean saveToFile;
	final Handler handler;
	
	BitmapSaveThread(final WebService source,final String fileName,final int folderId, final int width,final boolean saveToFile,
			final Handler handler)
	{
		this.source=source;
		this.fileName=fileName;
		this.folderId=folderId;
		this.width=width;
		this.saveToFile=saveToFile;
		this.handler=handler;
	}
	@Override 
	public void run()
	{
		Bitmap resizedBitmap=null;
		Bitmap bitmap=ImageLoader.loadCachedBitmap(source, fileName,folderId);
		if (null!=bitmap)
		{
			int height=bitmap.getHeight();
			int width=bitmap.getWidth();
			// The local width shadows the field, so this.width below is the target width. A
			// 400x300 source gives a ratio of 1.333, so a target of 200 yields a 200x150 bitmap.
			float ratio=(float)width/(float)height;
			
			// scale to the requested width, keeping the aspect ratio
			resizedBitmap=Bitmap.createScaledBitmap(bitmap, this.width, (int)(this.width/ratio), false);
			
			if (saveToFile)
			{
				try {
					final String destFile=Environment.getExternalStorageDirectory().toString() + "/" + PluginHelper.getPluginsFolder() +
							"/" + folderId + "/" + fileName;
				      FileOutputStream fos = new FileOutputStream(destFile);
				      try {
				         resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				      } finally {
				         fos.close();
				      }
				} catch (Exception e) {
				       e.printStackTrace();
				}
			}
		}
		
		// This is sent even when loading fails, with null as its payload, so the receiver must
		// handle a missing bitmap.
		Message msg=handler.obtainMessage(ImageMessageType.ImageIsReady.getCode(), resizedBitmap);
		handler.sendMessage(msg);
		
	}
	}
