/*
 * Records a form checkbox's state on its row layout: each change overwrites the layout tag with
 * "index:checked", e.g. input index 3 unchecked gives "3:false".
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fi.elratix.plugin.IndexVariable;

class FormCheckListener implements CompoundButton.OnCheckedChangeListener 
{
     final LinearLayout layout;
     final FormFragment fragment;
     final IndexVariable input;
     
     FormCheckListener(FormFragment aFragment, LinearLayout rowLayout, IndexVariable rowInput)
	 {
    	fragment = aFragment;
     	layout = rowLayout;
     	input = rowInput;
	 }
     
	 @Override
	 public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) 
	 {
		 layout.setTag(input.index + ":" + isChecked);
	 }
}
