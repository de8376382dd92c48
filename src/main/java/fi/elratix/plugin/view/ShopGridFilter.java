/*
 * Filters the shop grid by item name, working on two static lists of ShopGridAdapter that every
 * adapter instance shares. performFiltering takes its results from allItems: the whole list for an
 * empty query, or the items whose lowercased name contains the lowercased query. publishResults
 * then clears and refills shownItems and calls notifyDataSetChanged on the adapter given to the
 * constructor.
 */
package fi.elratix.plugin.view;

import android.widget.Filter;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.upcode.AppUtils;

import java.util.ArrayList;

class ShopGridFilter extends Filter {
     final ShopGridAdapter adapter;
     ShopGridFilter(ShopGridAdapter adapter) {
          super();
          this.adapter = adapter;
     }
     @Override
     protected Filter.FilterResults performFiltering(CharSequence constraint) {
          FilterResults results = new Filter.FilterResults();
          // constraint must be non-null, since length() is called on it; an empty query hands back
          // the allItems list object itself as the result.
          if (constraint.length() == 0) {
               Logger.debug(false, "ShopGridAdapter", "length 0 nothing typed");
               // No filter implemented we return all the list
               results = new Filter.FilterResults();
               Logger.debug(false, "ShopGridAdapter", "result values should be " + ShopGridAdapter.allItems.size() + " items");
               results.values = ShopGridAdapter.allItems;
               return results;
          } else {
               ArrayList filterList = filterItems(constraint);
               results.values = filterList;
          }
          return results;
     }

     /**
      * Case-insensitive substring match: the name is lowercased with AppUtils.locale and the query
      * with the default locale, e.g. query "Ma" keeps "Map Pack" and "Puma" but drops "Tools".
      */
     @SuppressWarnings("unchecked")
     private ArrayList filterItems(CharSequence constraint) {
          ArrayList filterList = new ArrayList();
          for (PluginListItem p : (ArrayList<PluginListItem>) ShopGridAdapter.allItems) {
               if (p.name.toLowerCase(AppUtils.locale).contains(constraint.toString().toLowerCase())) {
                    filterList.add(p);
               }
          }
          return filterList;
     }

     @SuppressWarnings("unchecked")
     @Override
     protected void publishResults(CharSequence constraint, FilterResults results) {
          if (constraint != null) Logger.debug(false, "ShopGridAdapter", "publishResults constraint:" + constraint.toString());
          if (results != null) Logger.debug(false, "ShopGridAdapter", "publishResults results" + results.toString() + " count : " + results.count);

          // A non-empty constraint copies the filtered results into shownItems; a null or empty
          // one rebuilds shownItems straight from allItems and ignores results.
          if (constraint != null && constraint.length() != 0) {
               Logger.debug(false, "ShopGridAdapter", "publishResults we have  constraint"  + constraint);
               // shownItems is cleared before refilling, so rows from an earlier query do not
               // linger.
               ShopGridAdapter.shownItems.clear();
                for (PluginListItem o : (ArrayList<PluginListItem>) results.values) {
                     Logger.debug(false, "ShopGridAdapter", "publishResults add item " + o.name);
                     ShopGridAdapter.shownItems.add(o);
                }
          } else {
               ShopGridAdapter.shownItems.clear();
               for (PluginListItem o : (ArrayList<PluginListItem>) ShopGridAdapter.allItems) {
                    Logger.debug(false, "ShopGridAdapter", "publishResults add item " + o.name);
                    ShopGridAdapter.shownItems.add(o);
               }
          }
          Logger.debug(false, "ShopGridAdapter", "notifyDataSetChanged called from getFilter");
          adapter.notifyDataSetChanged();
     }
}
