/*
 * Plain container pairing an element type with a tag object and a view.
 */
package fi.elratix.plugin.view;

import android.view.View;

import fi.elratix.plugin.UiElementType;

class ItemTagHolder {
    UiElementType type;
    Object tag;
    View view;

    ItemTagHolder() {
    }
}
