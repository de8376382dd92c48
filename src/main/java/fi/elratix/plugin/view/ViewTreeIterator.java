/*
 * Iterates over every view below a ViewGroup root, not the root itself, in depth-first order with
 * each parent before its children. The views are copied into a list at construction, so later
 * changes to the tree are not seen, and remove only drops the last returned view from that list.
 */
package fi.elratix.plugin.view;

import android.view.View;
import android.view.ViewGroup;

import fi.elratix.plugin.PluginException;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewTreeIterator implements Iterator {

	private ArrayList views;
	private int index; 
	
	public ViewTreeIterator(ViewGroup root) throws PluginException {
		if (null == root) {
			// A null root is rejected with a PluginException.
			throw (new PluginException("ViewGroup is empty"));
		}
		reset();
		collectViews(root, views);
	}

	private void collectViews(ViewGroup root, ArrayList views) {
		for (int i = 0; i < root.getChildCount(); ++i) { 
			View view = root.getChildAt(i); 
			views.add(view);
			if (view instanceof ViewGroup) {
				collectViews((ViewGroup) view, views);
			}
		}
	}

	private void reset() {
		views = new ArrayList();
		index = 0;
	}
	
	@Override
	public View next() {
		return (View)views.get(index++);
	}

	@Override
	public boolean hasNext() {
		return index < views.size();
	}

	// Removes the view last returned by next()
	@Override
	public void remove() {
		if (index > 0) {
			views.remove(--index);
		}
	}

}
