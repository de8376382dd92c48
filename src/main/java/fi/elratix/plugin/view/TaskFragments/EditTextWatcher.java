/*
 * Keeps a form row's current text in the row layout's tag, prefixed with the row's index, so the
 * row's value lives on the layout.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import fi.elratix.plugin.IndexVariable;

/**
 * Writes each text change of a form row to the layout tag as "index:text", e.g. "4:hello".
 */
class EditTextWatcher implements TextWatcher
{
	final LinearLayout layout;
	final FormFragment fragment;
	final IndexVariable input;

	EditTextWatcher(FormFragment aFragment, LinearLayout rowLayout, IndexVariable rowInput)
	{
		fragment = aFragment;
		layout = rowLayout;
		input = rowInput;
	}

	/**
	 * The tag is replaced on every edit, so it holds only the latest text, unescaped; for example,
	 * index 4 with "a:b" gives "4:a:b". Before the first edit the tag keeps whatever value the
	 * layout already had.
	 */
	public void afterTextChanged(final Editable s) { layout.setTag(input.index + ":" + s.toString()); }
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
}
