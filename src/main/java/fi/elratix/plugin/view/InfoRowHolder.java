package fi.elratix.plugin.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.MenuItem2;

/**
 * Holds the views of one info row together with the MenuItem2 it displays.
 */
class InfoRowHolder
{
	LinearLayout layout;
	ImageView icon;
	TextView label;
	MenuItem2 entry;

}
