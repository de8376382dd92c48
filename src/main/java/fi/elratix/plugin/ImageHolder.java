/*
 * Tracks an image's id, bitmap and load state; a new holder is NotStarted with no bitmap, and both
 * change only through the setters.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;

public class ImageHolder {
	private LoadState state;
	private Bitmap bitmap;
	private int id;
	
	public ImageHolder(int id) {
		state = LoadState.NotStarted;
		this.id = id;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public LoadState getState() {
		return state;
	}
	
	public int getId() {
		return id;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setState(LoadState state) {
		this.state = state;
	}
}
