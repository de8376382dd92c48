/*
 * Snaps a form seek bar's progress down to a multiple of step, adds the minimum, and writes the
 * value to the row layout's tag as "index:value" and to the value text. Example: step 5, minimum
 * 10, progress 13 gives 13/5*5 = 10, so value 20 and tag "2:20" for index 2.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fi.elratix.plugin.IndexVariable;
import fi.elratix.plugin.Logger;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener 
{
     final LinearLayout layout;
     final FormFragment fragment;
     final IndexVariable input;
     final TextView valueView;
     final int step, offset;
     
     SeekBarListener(FormFragment aFragment, int stepSize, int minimum, LinearLayout rowLayout, IndexVariable rowInput, TextView valueText)
	 {
    	 fragment = aFragment;
    	 step = stepSize;
    	 offset = minimum;
    	 layout = rowLayout;
    	 input = rowInput;
    	 valueView = valueText;
	 }
     
	 @Override
	 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	 {
		 // Integer division truncates; a step of 0 would throw ArithmeticException.
		 int result = progress / step * step;
		 Logger.log(false, "FormFragment", "progress is now: " + (result + offset));
        
		 layout.setTag(input.index + ":" + (result + offset) );        
		 valueView.setText( String.valueOf(result + offset ));	        
	 }

	 @Override
	 public void onStartTrackingTouch(SeekBar seekBar){	}
        
	 @Override
	 public void onStopTrackingTouch(SeekBar seekBar){	}
}
