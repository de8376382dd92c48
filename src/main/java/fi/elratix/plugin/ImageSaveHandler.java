/*
 * Handler that takes each message carrying a Bitmap, shows it in the given ImageView and stores it
 * as a PNG under the given file name. The file goes in the app folder, then the plugins folder,
 * then a folder named by the plugin id. Messages without an object are ignored.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import fi.elratix.upcode.AppUtils;

/**
 * Show received image and save it to file system
 *
 */
class ImageSaveHandler extends Handler 
{
	final ImageView imageview;
	final int pluginId;
	final String filename;
	
	ImageSaveHandler( ImageView imageview, int pluginId, String fileName )
	{
		this.imageview = imageview;
		this.pluginId = pluginId;
		this.filename = fileName;
	}
	
	@Override 
	public void handleMessage( Message message )
	{
		Object obj = message.obj;
		if( obj != null )
		{
			Bitmap bmp = (Bitmap) obj;				// Icon
			imageview.setImageBitmap( bmp );		// Show on screen
				
			// Save icon to phone-drive			
			FileOutputStream out = null;
			try 
			{
				// Creates the per-plugin directory, with any missing parents, before the stream is
				// opened, since FileOutputStream does not create directories.
				File file = new File( AppUtils.getAppFolder(), "/" + PluginHelper.getPluginsFolder() + "/" + pluginId );
			    if (!file.exists()) 
			    {
			        file.mkdirs();
			    }			    			    
			    out = new FileOutputStream( AppUtils.getAppFolder() + "/" + PluginHelper.getPluginsFolder() +"/" + pluginId + "/" + filename);
				
			    // PNG is lossless, so Android ignores the quality value.
			    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);					// PNG, quality 90
		        out.flush();
		        out.close();
		        } catch (FileNotFoundException e) 
			    {
				// Write failures are only printed; the bitmap has already been shown either way.
				e.printStackTrace();
			    } catch (IOException e) 
				{
					e.printStackTrace();
				} finally
				{
					if( out != null )
					{
						try { out.close(); } catch (IOException e) { e.printStackTrace(); }
					}
				}
		}
	}		
}
