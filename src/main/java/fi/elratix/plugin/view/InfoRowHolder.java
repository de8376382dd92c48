package fi.elratix.plugin.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.PluginMenuItem;

/**
 * Holds the views of one info row together with the PluginMenuItem it displays.
 */
class InfoRowHolder
{
	LinearLayout layout;
	ImageView icon;
	TextView label;
	PluginMenuItem entry;

}
