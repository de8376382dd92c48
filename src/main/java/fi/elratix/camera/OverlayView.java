package fi.elratix.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the camera preview; it is redrawn when the scan mode changes.
 */
public class OverlayView extends View
{
	public OverlayView(Context context)
	{
		super(context);
	}

	public OverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
