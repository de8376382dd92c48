/*
 * Passes each change of the search text to the shop grid adapter, both to its filter and to its
 * own search-text handler. The before and after callbacks do nothing.
 */
package fi.elratix.plugin.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the shop grid with the text of the search box.
 */
class SearchTextWatcher implements TextWatcher {
     final ShopGridAdapter adapter;

     SearchTextWatcher(ShopGridAdapter adapter) {
          this.adapter = adapter;
     }

     @Override
     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
     }

     @Override
     public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Filter.filter works asynchronously, so onSearchTextChanged may run before the filtered
          // results reach the grid.
          adapter.getFilter().filter(s);
          adapter.onSearchTextChanged(s);
     }

     @Override
     public void afterTextChanged(Editable s) {
     }
}
