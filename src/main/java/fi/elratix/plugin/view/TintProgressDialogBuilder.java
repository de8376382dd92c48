/*
 * Builder that holds a TintProgressDialog created in its constructor, forwards each overridden
 * setter to it and returns that same instance from create(). It extends AlertDialog.Builder, and
 * its button setters work because ProgressDialog is an AlertDialog subclass with setButton. Titles
 * and messages are URL-decoded before use. Setters not overridden here only fill the base
 * builder's fields, which create() never reads.
 */
package fi.elratix.plugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.PluginHelper;

public class TintProgressDialogBuilder extends AlertDialog.Builder
{
	private TintProgressDialog dialog;

	/**
	 * The theme and settings go straight to the dialog; the base builder gets only the context.
	 */
	public TintProgressDialogBuilder(Context context, int theme, PluginUserInterface settings_)
	{
		super(context);
		dialog = new TintProgressDialog(context, theme, settings_);
	}

	public TintProgressDialogBuilder(Context context, PluginUserInterface settings_)
	{
		super(context);
		dialog = new TintProgressDialog(context, settings_);
	}

	/**
	 * Returns the dialog built in the constructor, the same object on every call.
	 */
	@Override
	public TintProgressDialog create()
	{
		return dialog;
	}

	@Override
	public TintProgressDialogBuilder setIcon(int iconResourceId)
	{
		dialog.setIcon(iconResourceId);
		return this;
	}

	@Override
	public TintProgressDialogBuilder setIcon(Drawable icon)
	{
		dialog.setIcon(icon);
		return this;
	}

	@Override
	public TintProgressDialogBuilder setMessage(CharSequence message)
	{
		dialog.setMessage(PluginHelper.urlDecode(message.toString()));
		return this;
	}

	@Override
	public TintProgressDialogBuilder setNegativeButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
		return this;
	}

	@Override
	public TintProgressDialogBuilder setNeutralButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, text, listener);
		return this;
	}

	@Override
	public TintProgressDialogBuilder setPositiveButton(CharSequence text, final android.content.DialogInterface.OnClickListener listener)
	{
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, text, listener);
		return this;
	}

	@Override
	public TintProgressDialogBuilder setTitle(CharSequence title)
	{
		dialog.setTitle(PluginHelper.urlDecode(title.toString()));
		return this;
	}

}
