/*
 * Recolors a ProgressDialog's views with colors from a PluginUserInterface each time it is shown.
 * show() lets super.show() build the views first. tintAllViews then walks the tree under
 * android.R.id.content through ViewTreeIterator and passes each view to applyTint. Both
 * constructors store the settings before any tinting can happen, and the bind methods hook buttons
 * to cancel or dismiss. Any exception during tinting is caught and logged, so a failed tint leaves
 * the dialog showing untinted.
 */
package fi.elratix.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginUserInterface;

import java.util.Iterator;

public class TintProgressDialog extends ProgressDialog
{
	private static final String TAG = "MyProgressDialog";
	private static final boolean DEBUG = false;

	private int tintColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private int highlightColor = Color.WHITE;

	PluginUserInterface settings;

	public TintProgressDialog(Context context, int theme, PluginUserInterface settings_)
	{
		super(context, theme);
		settings = settings_;
		applyThemeAttributes();
	}

	protected TintProgressDialog(Context context, PluginUserInterface settings_)
	{
		super(context);
		settings = settings_;
		applyThemeAttributes();
	}

	/**
	 * A Button only has its background multiplied by the button color, and any other TextView only
	 * gets the text color. A ProgressBar is logged and left as it is. Any other view with a
	 * background gets a SRC_ATOP filter in the background color.
	 */
	private static void applyTint(View v, int backgroundColor, int textColor, int buttonColor)
	{

		if(v != null)
		{

			Mode mode = Mode.SRC_ATOP;

			Logger.debug(DEBUG, TAG, "tintView class: " + String.valueOf(v.getClass()));

			if(v instanceof TextView)
			{
				TextView tv = (TextView)v;

				if(tv instanceof Button)
				{
					tv.getBackground().setColorFilter(buttonColor, Mode.MULTIPLY);
				}
				else
				{
					tv.setTextColor(textColor);
				}

			}
			else if(v instanceof Button)
			{

				// Do nothing
			}
			else if(v instanceof ProgressBar)
			{
				Logger.debug(DEBUG, TAG, "WE HAVE A PROGRESSBAR");
			}
			else
			{

				Drawable background = v.getBackground();

				if(background != null)
				{
					background.setColorFilter(backgroundColor, mode);
				}

			}

		}

	}

	private void applyThemeAttributes()
	{
		Theme theme = getContext().getTheme();

		int attrs[] = new int[] { android.R.attr.tint };
		// The styled attribute array is recycled at once, since an obtained TypedArray must be
		// returned after use.
		theme.obtainStyledAttributes(attrs).recycle();

	}

	public Iterator viewIterator(final int resourceId) throws Exception
	{
		ViewGroup contentLayout = (ViewGroup)findViewById(resourceId);

		return new ViewTreeIterator(contentLayout);
	}

	/**
	 * cancel() also fires any OnCancelListener before dismissing, unlike the dismiss() used by the
	 * other bind methods.
	 */
	public void bindCancelButton(final Button button)
	{

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				cancel();
			}
		});
	}

	public void bindDismissButton(final Button button)
	{

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
	}

	public void bindCloseButton(final Button button)
	{

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
	}

	public void bindOkButton(final Button button)
	{

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismiss();
			}
		});
	}

	public void tintAllViews()
	{
		try
		{
			Iterator i = viewIterator(android.R.id.content);
			tintColor = settings.getButtonColor();
			textColor = settings.getForegroundColor();
			highlightColor = settings.getTextColor();

			while(i.hasNext())
			{
				View v = (View)i.next();
				// Background filters use getForegroundColor() here, not the text-box color
				// TintAlertDialog uses; text takes getTextColor() and buttons take
				// getButtonColor().
				applyTint(v, textColor, highlightColor, tintColor);
			}
		}
		catch(Exception e)
		{
			Logger.debug(DEBUG, TAG, "setTint catch " + e.getMessage());
		}

	}

	@Override
	public void show()
	{
		super.show();
		tintAllViews();

	}
}
