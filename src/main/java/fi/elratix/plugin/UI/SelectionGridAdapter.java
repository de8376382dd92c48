/*
 * Backs the grid of installed plugins, where each row shows a plugin's icon, name and description
 * plus an Activate button and a gear button whose listeners are the SelectionGridAdapter$ classes.
 * The gear opens one shared options panel, optionsLayout, which showOptions fills and adds to the
 * activity's tab content and hideOptions takes out again. showingOptions tracks which of these two
 * states the panel is in. The row list is a static ArrayList shared by every instance and is
 * replaced wholesale by updateItems. setLastInstalledPlugin marks one plugin id so that its row
 * label gets an asterisk prefix.
 */
package fi.elratix.plugin.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginInfo;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectionGridAdapter extends ArrayAdapter
{
	private static final String TAG = "SelectionGridAdapter";
	private static final boolean DEBUG = false;
	final SelectionActivity activity;
	/**
	 * Static, so every adapter instance and the ArrayAdapter superclass share this list. The
	 * constructor passes it to super, and updateItems mutates it in place so that the reference
	 * stays valid.
	 */
	private static ArrayList items = new ArrayList();
	private boolean active = false;
	private LayoutInflater inflater;
	/**
	 * -1 means no plugin is marked. Any other value is compared with item ids in getView to add
	 * the asterisk prefix.
	 */
	int lastInstalledId = -1;
	/**
	 * One panel is reused for every plugin; showOptions clears and refills it, so each adapter has
	 * at most one options panel.
	 */
	LinearLayout optionsLayout;
	/**
	 * True between showOptions and the next hideOptions.
	 */
	public boolean showingOptions = false;
	
	
	public PluginInfo getPlugin(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside 0..size-1. The cast relies on
		// the list holding only PluginInfo objects, which is all updateItems adds.
		return (PluginInfo) items.get(position);
	}
	
	public void onClickLayout(View v)
	{
		hideOptions();
	}

	public void hideOptions()
	{
		// ViewGroup.removeView does nothing for a view that is not its child, so hideOptions may
		// run when no panel is attached, as the click listeners do before acting.
		activity.getTabHost().getTabContentView().removeView(optionsLayout);
		showingOptions = false;
	}

	public void showOptions(final PluginInfo p)
	{
		DebugLog.log(DEBUG, TAG, "ShowOptionsPluginListItem for pluginlist item  " + p.name);	
		showingOptions  = true;
		final SelectionActivity selectionActivity = activity;  
		        
        // Formats expirationDate with a 24-hour pattern in the default time zone for the
        // Expiration date line below.
        String installDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.expirationDate).toString();
        
        String s = p.name + " options";
        String s2 = "Plugin information";
        s2 += "\nExpiration date: " + installDate;
        s2 += "\nType: " + p.type;
        s2 += "\nExternalData: " + p.externalData;
        s2 += "\nVersion: " + p.version;
        s2 += "\nCoderange: " + p.codeRange;
        
        // Old children are cleared first because inflating appends to the panel, and findViewById
        // would otherwise return the previous plugin's views.
        optionsLayout.removeAllViews();
        View.inflate(activity, R.layout.plugin_info_dialog_layout, optionsLayout);
        ImageView imageView = (ImageView) optionsLayout.findViewById(R.id.plugin_info_icon_imageView);
        imageView.setImageBitmap(p.icon);
        TextView textView = (TextView) optionsLayout.findViewById(R.id.plugin_info_header_textView);
        textView.setText(PluginUtils.toDisplayText(p.name));
        TextView versionText = (TextView) optionsLayout.findViewById(R.id.plugin_info_version_textView);
        versionText.setText("version:"+ p.version);
        textView = (TextView) optionsLayout.findViewById(R.id.plugin_info_description_textView);
        textView.setText(PluginUtils.toDisplayText(p.description));
        textView = (TextView) optionsLayout.findViewById(R.id.plugin_info_additional_description_textView);
        // The additional description view is made visible and receives the panel title followed by
        // the multi-line info block built above.
        textView.setVisibility(View.VISIBLE);
        textView.setText(PluginUtils.toDisplayText(s) + "\n\n" + PluginUtils.toDisplayText(s2));
        // The layout's install button is reused as Delete.
        Button button = (Button) optionsLayout.findViewById(R.id.plugin_info_install_button);
        button.setText("Delete");
        button.setOnClickListener(new SelectionGridAdapter$3(this, p, selectionActivity));
        button = (Button) optionsLayout.findViewById(R.id.plugin_info_cancel_button);
        button.setText("Cancel");
        button.setOnClickListener(new SelectionGridAdapter$4(this));
        
        button = (Button) optionsLayout.findViewById(R.id.plugin_info_reinstall_button);
        button.setText("Reinstall");
        button.setOnClickListener(new SelectionGridAdapter$5(this, selectionActivity, p));
        // Adding the panel requires that it have no parent, which is why the gear listener calls
        // hideOptions before this method.
        activity.getTabHost().getTabContentView().addView(optionsLayout);
		
	}

	
	public void updateItems(LinkedHashSet<PluginInfo> plugins)
	{
		DebugLog.log(DEBUG, TAG, "updateItems");
		// Clears and then refills the shared static list, so a null set leaves the grid empty. The
		// LinkedHashSet's iteration order becomes the row order.
		items.clear();
		if(plugins!= null)
			items.addAll(plugins);
		notifyDataSetChanged();
	}
		
	public SelectionGridAdapter(SelectionActivity selectionActivity)
	{
		// Passing the static list lets ArrayAdapter see the same items that getCount and getItem
		// read directly.
		super(selectionActivity, R.layout.plugin_ui_row_layout, items);
		DebugLog.log(DEBUG, TAG, "PluginSelectionAdapter add items size: " + items.size());
		optionsLayout =  new LinearLayout(selectionActivity);
		this.activity = selectionActivity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setLastInstalledPlugin(int id)
	{
		DebugLog.log(DEBUG, TAG, "setLastInstalledPlugin: " + id);
		this.lastInstalledId = id;
		// Posting through runOnUiThread lets callers on any thread mark the plugin while the view
		// update runs on the UI thread.
		activity.runOnUiThread(new RefreshOptionsTask(this));
	}
	
	
	@Override
    public int getCount()
    {
	    return items.size();
    }

	@Override
    public Object getItem(int position)
    {
	    return getPlugin(position);
    }

	@Override
    public long getItemId(int position)
    {
        DebugLog.log(DEBUG, TAG, "getItemId " + position);
	    // The row id is the plugin id, so ids stay tied to plugins as the list changes.
	    return ((PluginInfo)items.get(position)).id;
    }

	@Override
    public View getView(int position, View v, ViewGroup parent)
	{
		    PluginInfo item = getPlugin(position);
		    DebugLog.log(DEBUG, TAG, "getview item " + item.name);        
           PluginViewHolder pth= null;
            // Recycled views carry their PluginViewHolder in the tag, which avoids repeated
            // findViewById lookups. New views are inflated and tagged.
            if( v == null )
            {
                v =  inflater.inflate(R.layout.plugin_ui_pluginselection_griditem, null);
                pth = new PluginViewHolder();
                pth.layout = (LinearLayout)v.findViewById(R.id.plugin_shopgrid_layout);
                pth.icon = (ImageView)v.findViewById(R.id.plugin_shopgrid_icon);
                pth.text = (TextView)v.findViewById(R.id.plugin_shopgrid_text);
                pth.text2 = (TextView)v.findViewById(R.id.plugin_shopgrid_text2);
                pth.button = (Button)v.findViewById(R.id.plugin_shopgrid_button);
                pth.gearButton = (ImageView)v.findViewById(R.id.plugin_shopgrid_gear_button);
                v.setTag(pth);
              
            }
            else
            {
                pth = (PluginViewHolder)v.getTag();
            }
            		   
            // Example: with lastInstalledId 7, the row for the plugin with id 7 reads "* "
            // followed by its display name.
            if (lastInstalledId != -1 && item.id == lastInstalledId)
            {
              pth.text.setText("* " + PluginUtils.toDisplayText(item.name));
            }
    	   else
    	   {
    	      pth.text.setText(PluginUtils.toDisplayText(item.name));   
    	   }
           // Without a cached bitmap, the reload drawable shows as a placeholder while
           // AppState.loadIcon fills the icon for this item.
           if(item.icon == null)
           {
        	   pth.icon.setImageResource(R.drawable.reload);
        	   AppState.loadIcon(pth.icon ,item);
           }
           else
        	   pth.icon.setImageBitmap(item.icon);
            pth.text.setText((lastInstalledId != -1 && item.id == lastInstalledId ? "* " : "") + PluginUtils.toDisplayText(item.name));
            pth.text2.setText(PluginUtils.toDisplayText(item.description));
            
            
            DebugLog.log(DEBUG, TAG, "set text : " + item.name);
            // The label, including any asterisk, is captured for the click listeners' log
            // messages.
            final String textstring = pth.text.getText().toString();
            pth.button.setText("Activate");
            pth.button.setTextColor(Color.BLACK);
            // Fresh listeners are set on every bind so that a recycled view acts on the plugin now
            // at this position, not the one it showed before.
            pth.button.setOnClickListener(new SelectionGridAdapter$1(this, textstring, item));
            pth.gearButton.setOnClickListener(new SelectionGridAdapter$2(this, textstring, item));
            return v;
    }
	    
}
