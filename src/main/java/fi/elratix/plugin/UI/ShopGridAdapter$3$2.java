/*
 * Cancel button listener for the shop info panel; it only closes the panel through the owning
 * adapter.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class ShopGridAdapter$3$2 implements View.OnClickListener{
    final ShopGridAdapter$3 owner;

    ShopGridAdapter$3$2(ShopGridAdapter$3 parent) {
        this.owner = parent;
    }

	public void onClick(View view){
        this.owner.adapter.hideOptions();
    }
}
