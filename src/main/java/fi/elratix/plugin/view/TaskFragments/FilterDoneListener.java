/*
 * Check listener that switches the outbox fragment to showing done items once its button is
 * checked; an uncheck event changes nothing.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.CompoundButton;

import fi.elratix.plugin.OutboxStatus;

class FilterDoneListener implements CompoundButton.OnCheckedChangeListener {

	final OutboxFragment fragment;

	FilterDoneListener(final OutboxFragment fragment) { this.fragment = fragment; }

	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if(isChecked) fragment.setItemsFilter(OutboxStatus.done);
	}

}
