/*
 * Row view cache filled by ListViewAdapter.getView; label and separator rows set only textLayout,
 * so their other view fields stay null.
 */
package fi.elratix.plugin.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.PluginMenuItem;

class ListRowHolder {
    LinearLayout textLayout;
    PluginMenuItem item;
    Button secondaryButton;
    Button primaryButton;
    ImageView onlineBall;
    ImageView icon;
    TextView subtitle;
    TextView title;

    ListRowHolder() {
    }
}
