/*
 * Text watcher that keeps the fragment's button enabled only while the input is non-empty, and
 * copies the current text into the fragment's result value.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
	
	final InputTextFragment fragment;
		
	InputTextWatcher(final InputTextFragment fragment) { this.fragment = fragment; }
	
	/**
	 * Runs after every edit, so clearing the field disables the button again and sets resultValue
	 * to an empty string.
	 */
	public void afterTextChanged(final Editable s) { fragment.button.setEnabled(s.length() > 0 ? true : false); fragment.resultValue = s.toString(); }
	public void beforeTextChanged(final CharSequence s, final int start, final int count,final int after) {}
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
	
}
