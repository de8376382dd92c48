/*
 * Carries a running task with its data and optional callback or, when built with a Context,
 * supplies a capture image URI. getImageUri creates the URI once and caches it. With external
 * storage mounted, it inserts a new MediaStore image row; otherwise it wraps a bare file name.
 * setImageUri replaces the cached value.
 */
package fi.elratix.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * Holds the task, data and callback of a running task
 */
public class RunItem {
	private static final boolean DEBUG = false;
	private static final String TAG = "RunItem";
	
	/**
	 * 
	 * Object that can be used when task requires user feedback or other object
	 * 
	 */
	public Object data;
	
	public PluginRunInfo callback;

	/**
	 * Set only by the Context constructor; without it, getImageUri just returns the current
	 * imageUri, which may be null.
	 */
	private Context context;
	
		public PluginTask item;
		private Uri imageUri;
		public String description;

		public boolean dismissed;

		public RunItem(PluginTask item, Object data) {
			this.item = item;
			this.data = data;
			this.callback = null;
		}
		
		public RunItem(PluginTask item, Object data, PluginRunInfo callback) {
			this.item = item;
			
			this.data = data;
			this.callback = callback;
		}

		
		/**
		 * @param callback
		 */
		public void setCallback(PluginRunInfo callback) {
			this.callback = callback;
	
		}
		
		public void setData(Object data) {
			this.data = data;
		}
		
		public void setItem(PluginTask item) {
			this.item = item;
		}

		public RunItem(Context context) {
			this.context = context;
		}
		
		public Uri getImageUri() {
			if (imageUri == null && this.context != null) {
				// The title is "image_" plus the current time in milliseconds plus ".jpg".
				String file = "image_" + new Date().getTime() + ".jpg";
				
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, file);
					values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
					ContentResolver contentResolver = 
						context.getContentResolver();
						// If the resolver is null the URI stays null, so the next call tries
						// again.
						if (contentResolver != null ){
							Logger.debug(DEBUG, TAG, "contentResolver");
							Logger.debug(DEBUG, TAG, "contentResolver " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							imageUri = contentResolver.insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							
							// Tells observers of the external images URI that a row was added.
							contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
						}
						
						else {
							Logger.log(DEBUG, TAG, "contentResolver is null", Log.ERROR);
						}
				}
				else {
					// No parent directory is given, so the file URI holds only the bare name.
					File f = new File(file);
					this.imageUri = Uri.fromFile(f);
				}
			}
			return imageUri;
		}

		public PluginTask getItem() {
			return item;
		}

		public void setImageUri(Uri imageUri) {
			this.imageUri = imageUri;
		}

		/**
		 * Sets the task's isRunning flag; does nothing when no task is held, as after the Context
		 * constructor.
		 */
		public void setItemFlag(boolean flag) {
			if (this.item != null) { 
				this.item.isRunning = flag;
			}
		}	
}
