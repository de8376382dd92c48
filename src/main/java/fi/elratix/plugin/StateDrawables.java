/*
 * Static factories that build StateListDrawable backgrounds for buttons and checkable views. Each
 * pairs an active drawable with a default one. The drawables are solid colour rectangles, a
 * resource or bitmap darkened through a LightingColorFilter, text rendered onto a bitmap,
 * nine-patch resources, or images tinted with PorterDuff SRC_ATOP. The press variants give the
 * pressed and focused states the same active drawable. The checkable variants key on state_checked
 * and its negation instead. StateListDrawable picks the first state set that matches, so an empty
 * catch-all set must be added after the specific ones.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;

import fi.elratix.upcode.AppUtils;

public class StateDrawables {
	/**
	 * Builds a rectangle filled with color1 while pressed or focused and with color2 otherwise.
	 * Both gradient stops use the same colour, so each rectangle is solid. The empty set comes
	 * last because it matches every state.
	 */
	public static StateListDrawable createGradientStateDrawable(int color1,int color2)
	{
		final StateListDrawable drawable=new StateListDrawable();
		final GradientDrawable defaultDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color2, color2 } );
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		final GradientDrawable pressedDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color1, color1} );
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		drawable.addState(new int[] {	android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] {	android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] {}, defaultDrawable);
		return drawable;
	}
	/**
	 * Decodes the resource and adds a darkened copy for the pressed and focused states; the
	 * original serves every other state.
	 */
	public static StateListDrawable createResourceStateDrawable(final int id,Context context)
	{
		// The id must name a decodable bitmap resource; decodeResource returns null otherwise, and
		// getWidth would then throw.
		final Bitmap orig = BitmapFactory.decodeResource(context.getResources(), id);
		final Bitmap off=
       		 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);

	    // darkened copy used for the pressed and focused states
	    final Canvas canvas = new Canvas(off);
	    final Paint paint = new Paint();
	    // Scales each RGB channel by 0x88/0xFF (about 0.53) and leaves alpha alone. The add colour
	    // 1 raises only the blue channel by one. A red value of 200 drops to about 107.
	    final ColorFilter filter = new LightingColorFilter(0xFF888888, 1);
	    paint.setColorFilter(filter);
	    canvas.drawBitmap(orig, 0, 0, paint);
	    
        final StateListDrawable drawable=new StateListDrawable();
        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), orig);
		final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), off);
		
		drawable.addState(new int[] { android.R.attr.state_pressed }, offDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, offDrawable);
		drawable.addState(new int[] { }, origDrawable);
		
		return drawable;
	}
	/**
	 * Gives the same darkened pressed and focused pairing as createResourceStateDrawable, but from
	 * a non-null bitmap supplied by the caller, which backs the default state.
	 */
	public static StateListDrawable createBitmapStateDrawable(final Bitmap orig, Context context)
	{
		final Bitmap off=
       		 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);

	    // darkened copy used for the pressed and focused states
	    final Canvas canvas = new Canvas(off);
	    final Paint paint = new Paint();
	    final ColorFilter filter = new LightingColorFilter(0xFF888888, 1);
	    paint.setColorFilter(filter);
	    canvas.drawBitmap(orig, 0, 0, paint);
	    
        final StateListDrawable drawable=new StateListDrawable();
        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), orig);
		final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), off);
		
		drawable.addState(new int[] { android.R.attr.state_pressed }, offDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, offDrawable);
		drawable.addState(new int[] { }, origDrawable);
		
		return drawable;
	}
	/**
	 * Renders the non-null text onto a bitmap sized by AppUtils, filled with ui.backgroundColor
	 * and painted in ui.getTextColor(). It then pairs that bitmap with a darkened copy for the
	 * pressed and focused states.
	 */
	public static StateListDrawable createTextStateDrawable(final Context context, final String text,PluginUserInterface ui)
	{
		Bitmap bitmap = Bitmap.createBitmap(AppUtils.getDrawableWidth(), AppUtils.getDrawableHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    canvas.drawColor(ui.backgroundColor);
	    
	    Paint textPaint = new Paint();
	    textPaint.setColor(ui.getTextColor());
	    
	    int fs=20;
	    Log.i("Helper","CreateStateDrawable2, before fontSize is " + fs);
	    // Converts 20 dp to pixels by screen density. On a display with density 2.0, fs becomes 40
	    // px after the int cast truncates.
	    float fSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fs, context.getResources().getDisplayMetrics());
	    fs=(int)fSize;
	    
	    textPaint.setTextSize(fs);
	    Log.i("Helper","CreateStateDrawable2, using fontSize " + fs);
	    
	    textPaint.setAntiAlias(true);
	    final Rect bounds = new Rect();
	    // Bounds are measured from the baseline, so top is negative. Placing the baseline at half
	    // the height minus exactCenterY centres the glyphs. For example, a height of 100 with top
	    // -15 and bottom 5 gives a baseline at 50 - (-5) = 55.
	    textPaint.getTextBounds(text, 0, text.length(), bounds);
	    // text wider than the bitmap is drawn from the left edge instead of centered
	    if (bounds.width()>canvas.getWidth())
	    	canvas.drawText(text,5, canvas.getHeight() / 2 -  bounds.exactCenterY(), textPaint);
	    else
	    	canvas.drawText(text, canvas.getWidth() / 2 -  bounds.exactCenterX(), canvas.getHeight() / 2 -  bounds.exactCenterY(), textPaint);

	    // Darkened copy, using the same 0xFF888888 lighting filter as createResourceStateDrawable.
	    final Bitmap off=
	       		 Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		    final Canvas canvas2 = new Canvas(off);
		    final Paint paint = new Paint();
		    final ColorFilter filter = new LightingColorFilter(0xFF888888, 1);
		    paint.setColorFilter(filter);
		    canvas2.drawBitmap(bitmap, 0, 0, paint);
	        final StateListDrawable drawable=new StateListDrawable();
	        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), bitmap);
			final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), off);
			
			drawable.addState(new int[] { android.R.attr.state_pressed }, offDrawable);
			drawable.addState(new int[] { android.R.attr.state_focused }, offDrawable);
			drawable.addState(new int[] { }, origDrawable);
			return drawable;
	}
	/**
	 * Uses one nine-patch for the pressed and focused states and another for all others. Both ids
	 * must resolve to NinePatchDrawable, or the casts throw. The MULTIPLY filter set on the
	 * container tints whichever child is showing, so opaque white pixels take exactly the
	 * colorFilter colour.
	 */
	public static StateListDrawable createNinePatchStateDrawable(int pressedId, int normalId, int colorFilter, final Context context) {
		final NinePatchDrawable pressedDrawable = (NinePatchDrawable) context.getResources().getDrawable(pressedId);
		final NinePatchDrawable normalDrawable = (NinePatchDrawable) context.getResources().getDrawable(normalId);
		final StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		stateDrawable.addState(new int[] { }, normalDrawable);
		stateDrawable.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
		return stateDrawable;
	}
	/**
	 * Produces the same solid pressed/focused versus default pair as createGradientStateDrawable.
	 */
	public static StateListDrawable createFocusGradientStateDrawable(int color1,int color2)
	{
		final StateListDrawable drawable=new StateListDrawable();
		final GradientDrawable defaultDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color2, color2 } );
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		final GradientDrawable pressedDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color1, color1} );
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		drawable.addState(new int[] {	android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] {	android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] {}, defaultDrawable);
		return drawable;
	}
	/**
	 * Draws a solid color1 rectangle when checked and color2 otherwise. The negated attribute
	 * matches only when state_checked is absent, so the two sets cover every state without a
	 * catch-all.
	 */
	public static StateListDrawable createCheckableGradientDrawable(int color1, int color2)
	{
		final StateListDrawable drawable=new StateListDrawable();
		final GradientDrawable defaultDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color2, color2 } );
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		final GradientDrawable pressedDrawable=new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { color1, color1} );
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
	
		drawable.addState(new int[] { android.R.attr.state_checked }, pressedDrawable);
		drawable.addState(new int[] { -android.R.attr.state_checked }, defaultDrawable);
		
		return drawable;
	}
	/**
	 * With an opaque colorFilter, SRC_ATOP gives every pixel that colour but keeps its own alpha,
	 * turning the image into a solid silhouette. The tinted copy shows when checked and the
	 * original when unchecked.
	 */
	public static StateListDrawable createCheckableTintedDrawable(final int id, int colorFilter, final Context context)
	{
		final Bitmap orig = BitmapFactory.decodeResource(context.getResources(), id);
		final Bitmap off=
       		 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);

	    final Paint paint = new Paint();
	    paint.setColorFilter(new PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP));
	    final Canvas canvas = new Canvas(off);
	    canvas.drawBitmap(orig, 0, 0, paint);
	   
        final StateListDrawable drawable=new StateListDrawable();
        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), orig);
		final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), off);
		
		drawable.addState(new int[] { android.R.attr.state_checked }, offDrawable);
		drawable.addState(new int[] { -android.R.attr.state_checked }, origDrawable);

		return drawable;
	}
	/**
	 * Applies the same tinting as createCheckableTintedDrawable with the states swapped: the
	 * original shows when checked and the tinted copy when unchecked.
	 */
	public static StateListDrawable createCheckableTintedInvertedDrawable(final int id, int colorFilter, final Context context)
	{
		final Bitmap orig = BitmapFactory.decodeResource(context.getResources(), id);
		final Bitmap off=
       		 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);

	    final Paint paint = new Paint();
	    paint.setColorFilter(new PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP));
	    final Canvas canvas = new Canvas(off);
	    canvas.drawBitmap(orig, 0, 0, paint);
	   
        final StateListDrawable drawable=new StateListDrawable();
        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), orig);
		final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), off);
		
		drawable.addState(new int[] { android.R.attr.state_checked }, origDrawable);
		drawable.addState(new int[] { -android.R.attr.state_checked }, offDrawable);

		return drawable;
	}
	/**
	 * Makes two SRC_ATOP tinted copies of the resource. The color1 copy shows while pressed and
	 * the color2 copy otherwise. Note the crossed local names: offDrawable wraps the color1 bitmap
	 * on, and origDrawable wraps the color2 bitmap off.
	 */
	public static StateListDrawable createTwoToneStateDrawable(int id,int color1,int color2, Context context)
	{
		final Bitmap orig = BitmapFactory.decodeResource(context.getResources(), id);
		
		final Bitmap off=
       		 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
		
		 final Bitmap on=
	       	 Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
	    final Paint paint = new Paint();
	    final Paint paint2 = new Paint();
	    paint.setColorFilter(new PorterDuffColorFilter(color1, PorterDuff.Mode.SRC_ATOP));
	    final Canvas canvas = new Canvas(on);
	    canvas.drawBitmap(orig, 0, 0, paint);
	    
	    final Canvas canvas2 = new Canvas(off);
	    paint2.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_ATOP));
	    canvas2.drawBitmap(orig, 0, 0, paint2);
	   
        final StateListDrawable drawable=new StateListDrawable();
        final BitmapDrawable origDrawable=new BitmapDrawable(context.getResources(), off);
		final BitmapDrawable offDrawable=new BitmapDrawable(context.getResources(), on);
		drawable.addState(new int[] { android.R.attr.state_pressed }, offDrawable);
		drawable.addState(new int[] { -android.R.attr.state_pressed }, origDrawable);

		return drawable;
	}
}
