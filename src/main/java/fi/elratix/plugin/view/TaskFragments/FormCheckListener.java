package fi.elratix.plugin.view.TaskFragments;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fi.elratix.plugin.IndexVariable;

/**
 * Writes each checkbox change to the layout tag as "index:checked", e.g. "3:true". The last change
 * wins.
 */
class FormCheckListener implements CompoundButton.OnCheckedChangeListener 
{
     final LinearLayout layout;
     final FormFragment fragment;
     final IndexVariable t;
     
     FormCheckListener(FormFragment aFragment, LinearLayout l, IndexVariable tt)
	 {
    	fragment = aFragment;
     	layout = l;
     	t = tt;
	 }
     
	 @Override
	 public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) 
	 {
		 layout.setTag(t.index + ":" + isChecked);
	 }
}
