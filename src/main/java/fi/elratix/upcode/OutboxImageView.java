/*
 * Draws a count number centred over an image and hides the view when the outbox is empty. Counts
 * come from the active plugin at construction and are later pushed in through the setters, which
 * redraw with postInvalidate. onDraw hides the view when allItemCount is zero and shows it when
 * itemCount is positive. setAllItemCount shows again a view hidden that way.
 */
package fi.elratix.upcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;

/**
 * Image view that draws the outbox item count on top of its image.
 */
public class OutboxImageView extends ImageView {

	private static final String TAG = "OutboxImageView";
	private static final boolean DEBUG = false;
	
	/**
	 * itemCount is the number drawn, while allItemCount decides whether the view is hidden.
	 */
	int itemCount; 
	long allItemCount; 
	Bitmap bitmap;
	Rect textBounds;
	Paint textPaint;
	// Set when onDraw hides the view for an empty outbox; a hidden view draws no more, so the
	// count setter shows it again.
	boolean hiddenWhenEmpty;
	
	public OutboxImageView(Context context) {
	    super(context);
	    init(context);
	}
	
	public OutboxImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}

	private void init(Context context) {
	    textBounds = new Rect();
	    textPaint = new Paint();     
	    textPaint.setStyle(Paint.Style.STROKE);
	    // 15 dp is converted to pixels so the number keeps the same physical size on any screen
	    // density.
	    textPaint.setTextSize( PluginHelper.dpToPx(15.0f,context));
	    textPaint.setStrokeWidth(2);
	    textPaint.setAntiAlias(true);
	    textPaint.setColor(Color.BLACK);
	    loadItemCounts( "Outboximageview initialize" );
	}

	/**
	 * Both queries append trig to the label string passed to the plugin controller. The return
	 * value is the overall count.
	 */
	public long loadItemCounts( String trig) {
	    itemCount = PluginController.getInstance().getActivePluginInt("Outboximageview getItemswithoutdeleteordone + " + trig);
	    Logger.log(DEBUG, TAG, "itemcount without done or deleted " + itemCount);
	    allItemCount =PluginController.getInstance().getActivePluginTimestamp("Outboximageview + " + trig);
	    Logger.log(DEBUG, TAG, "all itemcount  " + allItemCount);
	    return allItemCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// If allItemCount is 0 but itemCount is positive, the view is hidden and then made visible
		// again in the same pass.
		if ( allItemCount == 0 ) { setVisibility( GONE ); hiddenWhenEmpty = true; }
	    if (itemCount > 0) {
	    	setVisibility( VISIBLE );
	    	Logger.log(DEBUG, TAG, "draw itemCount: " + itemCount);
	        canvas.drawColor(Color.TRANSPARENT);
	
	        String itemCountString = String.valueOf(itemCount);
	        textPaint.getTextBounds(itemCountString, 0, itemCountString.length(), textBounds);
	
	        // x centres the text width. The baseline is shifted because ascent is negative: with
	        // ascent -14 and descent 4, (4-14)/2 = -5, so the baseline sits 5 px below the centre
	        // and the glyphs appear centred.
	        canvas.drawText(itemCountString, getWidth() / 2 - textBounds.width() / 2, (int) (getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
	    }
	}

	public void setAllItemCount(int i) {
	    allItemCount = i;
	    // post and postInvalidate both queue work onto the UI thread, so this setter can be called
	    // off the UI thread.
	    if (i > 0 && hiddenWhenEmpty) {
	    	post(new Runnable() {
	    		public void run() {
	    			hiddenWhenEmpty = false;
	    			setVisibility( VISIBLE );
	    		}
	    	});
	    }
	    postInvalidate();
	}

	/**
	 * Only redraws. A view hidden for an empty outbox needs setAllItemCount with a positive value
	 * to show again.
	 */
	public void setItemCount( int i) {
	    this.itemCount = i;
	    postInvalidate();
	}

}
