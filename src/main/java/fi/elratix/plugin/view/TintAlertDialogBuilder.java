/*
 * Builder that creates its TintAlertDialog up front in the constructor, forwards each overridden
 * setter straight to it and returns that same instance from create(). Titles and messages are
 * URL-decoded through PluginHelper before they are set. Setters not overridden here only fill the
 * base builder's own fields, which the overridden create() never reads, so they do not reach the
 * returned dialog.
 */
package fi.elratix.plugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.PluginHelper;

public class TintAlertDialogBuilder extends AlertDialog.Builder
{
	private TintAlertDialog dialog;

	public TintAlertDialogBuilder(Context context, int theme)
	{
		super(context);
		dialog = new TintAlertDialog(context, theme);
	}

	public TintAlertDialogBuilder(Context context, PluginUserInterface settings)
	{
		super(context);
		dialog = new TintAlertDialog(context, settings);
	}

	/**
	 * No new dialog is built here, so calling create twice returns the same object.
	 */
	@Override
	public TintAlertDialog create()
	{
		return dialog;
	}

	@Override
	public TintAlertDialogBuilder setIcon(int iconResourceId)
	{
		dialog.setIcon(iconResourceId);
		return this;
	}

	@Override
	public TintAlertDialogBuilder setIcon(Drawable icon)
	{
		dialog.setIcon(icon);
		return this;
	}

	@Override
	public TintAlertDialogBuilder setMessage(CharSequence message)
	{
		dialog.setMessage(PluginHelper.urlDecode(message.toString()));
		return this;
	}

	/**
	 * Each button setter fills one of the dialog's slots, and setting the same slot again replaces
	 * its text and listener.
	 */
	@Override
	public TintAlertDialogBuilder setNegativeButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
		return this;
	}

	@Override
	public TintAlertDialogBuilder setNeutralButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, text, listener);
		return this;
	}

	@Override
	public TintAlertDialogBuilder setPositiveButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, text, listener);
		return this;
	}

	@Override
	public TintAlertDialogBuilder setTitle(CharSequence title)
	{
		dialog.setTitle(PluginHelper.urlDecode(title.toString()));
		return this;
	}

}
