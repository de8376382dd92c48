/*
 * Cancel button of the options panel; it only removes the panel and leaves the plugin untouched.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class SelectionGridAdapter$4 implements View.OnClickListener{
    final SelectionGridAdapter adapter;

    SelectionGridAdapter$4(SelectionGridAdapter adapter) {
        this.adapter = adapter;
    }

	public void onClick(View view){
        this.adapter.hideOptions();
    }
}
