/*
 * A Runnable that shows a short toast "Done" followed by amount, e.g. amount 3 gives "Done3",
 * using the form fragment's context.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.Toast;

class ToastRunnable implements Runnable // show toast
{
	final int amount;
	final FormFragment fragment;
	
	ToastRunnable(FormFragment frm, int amount)
	{
		this.fragment = frm;
		this.amount = amount;
	}
	
    @Override
    public void run() 
    {
    	Toast.makeText(fragment.context, "Done" + amount, Toast.LENGTH_SHORT).show();                 	
    } 
}
