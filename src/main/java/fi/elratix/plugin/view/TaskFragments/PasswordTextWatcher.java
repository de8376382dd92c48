package fi.elratix.plugin.view.TaskFragments;

import android.widget.LinearLayout;

import fi.elratix.plugin.IndexVariable;

/**
 * The password row's watcher: tags the row "index:text" like EditTextWatcher.
 */
class PasswordTextWatcher extends EditTextWatcher
{
	PasswordTextWatcher(FormFragment aFragment, LinearLayout rowLayout, IndexVariable rowInput) { super(aFragment, rowLayout, rowInput); }
}
