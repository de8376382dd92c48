/*
 * Records which option of a row is selected; unchecking leaves the tag as is, so the last checked
 * option's value stays until another is checked.
 */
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
     final IndexVariable input;
     /**
      * The option text written after the colon.
      */
     final String value;
     
     TagCheckListener(FormFragment aFragment, LinearLayout rowLayout, IndexVariable rowInput, String option)
	 {
      	fragment = aFragment;
     	layout = rowLayout;
     	input = rowInput;
     	value = option;
	 }
     
	 @Override
	 public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) 
	 {
	   	 if (isChecked)
	   	 	layout.setTag(input.index + ":" + value);
	 }
}
