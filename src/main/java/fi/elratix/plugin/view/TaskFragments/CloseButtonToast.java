/*
 * A Runnable that, when run, shows a short toast on the fragment's activity announcing the close
 * button press.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.Toast;

class CloseButtonToast implements Runnable
{
    final WWWTaskFragment fragment;
    
    CloseButtonToast(WWWTaskFragment frag)
    {
    	fragment = frag;
    }
    
    @Override
    public void run() 
    {
    	Toast.makeText(fragment.activity, "WWWTaskFragment closebuttonpressed", Toast.LENGTH_SHORT).show();   
    } 
}
