/*
 * Parses a rule string into ordered size and color rules and answers size and color lookups by
 * index. Entries with three fields carry an explicit key, while shorter entries take running keys
 * and also reset the defaults. A lookup that finds no rule gets a fresh, unstored rule built from
 * the defaults or, in the OrDefault methods, from the caller's value.
 */
package fi.elratix.plugin;

import android.graphics.Color;

import fi.elratix.upcode.AppUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class ColorRules implements Serializable {
	private static final long serialVersionUID = -6421902606525301964L;
	private LinkedHashSet rules = new LinkedHashSet();
	private int defaultColor = Color.BLUE;
	private int defaultSize = 15;
	
	/**
	 * Returns the first stored rule whose key equals index, in insertion order, so with duplicate
	 * keys the earliest one wins; otherwise it returns the unstored rule built from the arguments.
	 */
	private ColorRule findOrCreateRule(int index, int size, int color) {
		
		Iterator itr = rules.iterator();  
		ColorRule item = new ColorRule(this, index, size, color);
		
		while (itr.hasNext()) {
			ColorRule other = (ColorRule) itr.next();
			
			if (other.key == index) {
				item = other;
				break;
			}
		}
		return item;
	}
	
	public void parse(String data) {
		
		// Null or empty input leaves the current rules untouched; any other input replaces them
		// all.
		if (data != null && data.length() > 0) {

			rules.clear();
			String entries[] = AppUtils.ITEM_SPLITTER.split(data);
			
			String values[];
			// size, color and key carry over between entries: a three-field entry with key 5
			// followed by a one-field entry gives the second rule key 5 as well, and the next
			// short entry gets 6.
			int size = defaultSize;
			int color = defaultColor;
			int key = 0;
			for (String entry: entries) {
			    values = AppUtils.PAIR_SPLITTER.split(entry);
			    if (values.length == 3) {
			    	
			    	try {
			    		key = Integer.parseInt(values[0]);
			    	} catch (NumberFormatException ex) {
			    		key = 0;
			    	}
			    	try {
			    		size = Integer.parseInt(values[1]);
			    		} catch (NumberFormatException ex) {
			    			size = defaultSize;
			    	}
			    	try {
			    		color = Color.parseColor(values[2]);
			    	} catch (IllegalArgumentException ex) {
			    		color = defaultColor;
			    	}
			    	rules.add(new ColorRule(this, key, size, color));
			    	
			    } else {
			    	// A non-numeric first field keeps the previous size and an unparsable color
			    	// keeps the previous color; only values that parse update the defaults.
			    	if (AppUtils.isNumeric(values[0])) {
			    		try {
			    			size = Integer.parseInt(values[0]);
			    			defaultSize = size;
			    		} catch (NumberFormatException ex) {
			    			// ignore number parse
			    		}
			    	}
			    	if (values.length > 1) {
			    		try {
			    			color = Color.parseColor(values[1]);
			    			defaultColor = color;
			    		} catch (IllegalArgumentException ex) {
			    			// do nothing
			    		}
			    	} // pick previous color
			    	rules.add(new ColorRule(this, key, size, color));
			    	key++;
			    }
			}
		}
	}
		
	public int getColor(int index) {
		return findOrCreateRule(index, defaultSize, defaultColor).color;
	}
	
	public int getColorOrDefault(int index, int defaultColor) {
		return findOrCreateRule(index, defaultSize, defaultColor).color;
	}
	
	public int getSize(int index) {
		return findOrCreateRule(index, defaultSize, defaultColor).size;
	}
	
	public int getSizeOrDefault(int index, int defaultSize) {
		return findOrCreateRule(index, defaultSize, defaultColor).size;
	}
	
}
