/*
 * Spinner listener that stores the chosen value on a layout's tag, as the config index, a colon
 * and the item text. It also restyles the spinner's first child view with the given text colour,
 * text size and background colour. A cleared selection writes a fixed marker in place of the item
 * text.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.IndexVariable;

import java.util.ArrayList;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	
	final LinearLayout layout;
	final IndexVariable config;
	final ArrayList items;
	final int textColor;
	final int textSize;
	final int backgroundColor;
	final FormFragment fragment;
	
	SpinnerSelectionListener(final FormFragment fragment, final LinearLayout layout, final IndexVariable config, final ArrayList items, final int textColor, final int textSize, final int backgroundColor) {
		this.fragment = fragment;
		this.layout = layout;
		this.config = config;
		this.items = items;
		this.textColor = textColor;
		this.textSize = textSize;
		this.backgroundColor = backgroundColor;
	}
	
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
		// Example: with index 3, choosing item "Yes" gives the tag "3:Yes". The items must be
		// Strings, and pos must lie inside the list.
		layout.setTag(config.index + ":" + (String)items.get(pos));
		
		((TextView) parent.getChildAt(0)).setTextColor(textColor);
		((TextView) parent.getChildAt(0)).setTextSize(textSize);
		((TextView) parent.getChildAt(0)).setBackgroundColor(backgroundColor);
	}

	/**
	 * With no selection, the tag becomes the index followed by ":nothing selected", for example
	 * "3:nothing selected".
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> parent) { layout.setTag(config.index + ":nothing selected"); }
	
}
