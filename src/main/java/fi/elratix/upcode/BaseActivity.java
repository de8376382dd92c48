package fi.elratix.upcode;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;

public abstract class BaseActivity  extends FragmentActivity
{
	protected Timer timer = null;

	/**
	 * The dialog this activity shows for the controller, if any.
	 */
	protected Dialog currentDialog = null;
	
	protected void stopTimer()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		
			finish();
		}
	}
	
	/**
	 * Shows the dialog that asks the user to fill in user info.
	 */
	public void showFillUiDialog(boolean fromPrompt)
	{
		runOnUiThread(new FillUiDialogTask(this, this, fromPrompt));
	}
	
	public void showPromptDialog()
	{
		runOnUiThread(new SendConfirmDialogTask(this, this));
	}

	public void dismissDialog()
	{
		if(currentDialog != null)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
}
