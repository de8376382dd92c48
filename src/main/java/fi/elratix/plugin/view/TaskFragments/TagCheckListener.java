package fi.elratix.plugin.view.TaskFragments;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fi.elratix.plugin.IndexVariable;

/**
 * Writes "index:value" to the layout tag when the button becomes checked, e.g. "2:red".
 */
class TagCheckListener implements CompoundButton.OnCheckedChangeListener 
{
     final LinearLayout layout;
     final FormFragment fragment;
     final IndexVariable t;
     final String val;
     
     TagCheckListener(FormFragment aFragment, LinearLayout l, IndexVariable tt, String pravu)
	 {
      	fragment = aFragment;
     	layout = l;
     	t = tt;
     	val = pravu;
	 }
     
	 @Override
	 public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) 
	 {
	   	 if (isChecked)
	   	 	layout.setTag(t.index + ":" + val);
	 }
}
