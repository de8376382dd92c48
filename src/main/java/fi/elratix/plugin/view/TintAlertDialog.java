/*
 * Recolors an AlertDialog's views with colors from a PluginUserInterface each time it is shown.
 * show() calls super.show() first so the content views exist. tintAllViews then walks the tree
 * under android.R.id.content through ViewTreeIterator and passes every view to applyTint. The bind
 * methods attach click listeners that cancel or dismiss this dialog. Any exception while tinting
 * is caught and logged, and the views keep their colors.
 */
package fi.elratix.plugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginUserInterface;

import java.util.Iterator;

public class TintAlertDialog extends AlertDialog
{
	private static final String TAG = "MyAlertDialog";
	private static final boolean DEBUG = false;
	private int tintColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private int highlightColor = Color.WHITE;
	PluginUserInterface settings;

	protected TintAlertDialog(Context context, int theme)
	{
		super(context, theme);
		applyThemeAttributes();
	}

	protected TintAlertDialog(Context context, PluginUserInterface settings_)
	{
		super(context);
		settings = settings_;
		applyThemeAttributes();
	}

	/**
	 * Any TextView, buttons included, gets the text color, and a Button also has its background
	 * multiplied by the button color. Any other view with a background gets a SRC_ATOP filter in
	 * the background color, and views without a background are left alone.
	 */
	private static void applyTint(View v, int backgroundColor, int textColor, int buttonColor)
	{

		if(v != null)
		{

			Mode mode = Mode.SRC_ATOP;

			if(v instanceof TextView)
			{
				TextView tv = (TextView)v;

				if(tv instanceof Button)
				{
					tv.getBackground().setColorFilter(buttonColor, Mode.MULTIPLY);
				}

				tv.setTextColor(textColor);
			}
			else if(v instanceof Button)
			{

				// Do nothing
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
			// The theme-only constructor leaves settings null, so with that constructor this line
			// throws and the catch skips all tinting.
			tintColor = settings.getButtonColor();
			textColor = settings.getTextBoxColor();
			highlightColor = settings.getTextColor();

			while(i.hasNext())
			{
				View v = (View)i.next();
				// Background filters take the text-box color, text takes the text color and
				// buttons the button color; a plain TextView, for example, ends up with
				// getTextColor().
				applyTint(v, textColor, highlightColor, tintColor);
			}
		}
		catch(Exception e)
		{
			Logger.debug(DEBUG, TAG, "setTint " + e.getMessage());
		}

	}

	@Override
	public void show()
	{
		super.show();
		tintAllViews();

	}
}
