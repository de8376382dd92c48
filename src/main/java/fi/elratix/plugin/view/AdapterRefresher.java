/*
 * Runnable that tells the wrapped selection grid adapter its data changed, so views bound to it
 * redraw.
 */
package fi.elratix.plugin.view;

class AdapterRefresher implements Runnable {
     final SelectionGridAdapter adapter;
     AdapterRefresher(SelectionGridAdapter adapter) {
          this.adapter = adapter;
     }
     @Override
     public void run() {adapter.notifyDataSetChanged();}
}
