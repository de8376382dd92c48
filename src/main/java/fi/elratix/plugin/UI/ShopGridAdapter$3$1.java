/*
 * Listener for the panel's main layout; tapping the panel background closes it through the owning
 * adapter's hideOptions.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class ShopGridAdapter$3$1 implements View.OnClickListener{
    final ShopGridAdapter$3 owner;

    ShopGridAdapter$3$1(ShopGridAdapter$3 parent) {
        this.owner = parent;
    }

    public void onClick(View view){
        this.owner.adapter.hideOptions();
    }
}
