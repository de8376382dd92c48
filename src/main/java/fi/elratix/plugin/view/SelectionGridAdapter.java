/*
 * Adapts a static list of PluginListItem objects to a grid of plugin cells, each with a name,
 * icon, subtitle, an activate button and a gear button. The list is shared by every instance and
 * replaced as a whole by updateItems. The gear opens one reusable options panel, which is attached
 * to the activity's tab content view and removed by hideOptions. The panel's buttons delete,
 * reinstall or just close, and every panel or activate action first hides any panel already
 * showing.
 */
package fi.elratix.plugin.view;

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

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectionGridAdapter extends ArrayAdapter {
	
    /**
     * Static and handed to the ArrayAdapter constructor, so the base class and all instances see
     * the same list; getCount and getItem read it directly.
     */
    private static ArrayList items = new ArrayList();
    private static final String TAG = "SelectionGridAdapter";
    private static final boolean DEBUG = false;
    private final SelectionActivity activity;
    private LayoutInflater  inflater;
    /**
     * -1 means no item carries the star marker.
     */
    int lastInstalledId = -1;
    /**
     * A single panel reused by every showOptions call.
     */
    LinearLayout optionsLayout;
    public boolean optionsShown = false;

    public SelectionGridAdapter(SelectionActivity context) {
        super(context, R.layout.plugin_ui_row_layout, SelectionGridAdapter.items);
        Logger.log(DEBUG, TAG, "PluginSelectionAdapter add items size: " + SelectionGridAdapter.items.size());
        optionsLayout = new LinearLayout(context);
        activity = context;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void hideOptions() {
    	// ViewGroup.removeView does nothing for a view that is not its child, so this can be
    	// called when no panel is shown.
    	this.activity.getTabHost().getTabContentView().removeView(optionsLayout);
    	this.optionsShown = false;
    }

    @Override
    public PluginListItem getItem(int position){
    	return (PluginListItem) SelectionGridAdapter.items.get(position);
    }
    
    /**
     * A linear scan that returns the first item with a matching itemId, or null when none matches.
     */
    public PluginListItem findPluginById(int id) {
    	PluginListItem item = null;
    	for (Object o: items) {
    		PluginListItem i = (PluginListItem) o;
    		if (i.itemId == id) {
    			return i;
    		}
    	}
    	return item;
    }
    
    public void setLastInstalledPlugin(int id) {
    	Logger.log(DEBUG, TAG, "setLastInstalledPlugin: " + id);
    	this.lastInstalledId = id;
    	// The refresh is posted through runOnUiThread, which lets this method be called from a
    	// background thread.
    	activity.runOnUiThread(new AdapterRefresher(this));
    }
       
	public void showOptions(final PluginListItem item) {
		Logger.log(DEBUG, TAG, "ShowOptionsPluginListItem for pluginlist item  " + item.name);
		this.optionsShown = true;
		
		final SelectionActivity selectionActivity = this.activity;
		// lastUpdate is formatted as year-month-day with 24-hour time and shown under the
		// expiration date label.
		final String expirationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.lastUpdate).toString();
		final String mainTitle = item.name + " options";
		String fullDescription = "Plugin information";
		fullDescription += "\n" + this.activity.getString(R.string.expiration_date_text) + ": " + expirationDate;
		// The type, version and code range lines show detailUrl, iconUrl and title, in that order.
		fullDescription += "\n" + this.activity.getString(R.string.type_text) + ": "+ item.detailUrl;
		fullDescription += "\n" + this.activity.getString(R.string.version_text) + ": " + item.iconUrl;
		fullDescription += "\n" + this.activity.getString(R.string.code_range_text) + ": " + item.title;
        String delete = this.activity.getString(R.string.delete_text);  
        String reinstall = this.activity.getString(R.string.reinstall_text);
        String cancel = this.activity.getString(R.string.cancel_text);
        
		// Create layout for header and description.
	    this.optionsLayout.removeAllViews();
	    // Clearing first means repeated calls rebuild the panel instead of stacking a second copy
	    // of the layout.
	    View.inflate(this.activity, R.layout.plugin_info_dialog_layout, this.optionsLayout);
	    
		// Show the icon
		ImageView iconImageView = (ImageView)this.optionsLayout.findViewById(R.id.plugin_info_icon_imageView);
		iconImageView.setImageBitmap(item.icon);
		
		// Show plugin name
		TextView pluginTitle = (TextView)this.optionsLayout.findViewById(R.id.plugin_info_header_textView);
		pluginTitle.setText(PluginHelper.urlDecode(item.name));
		// Show version
		TextView versionText = (TextView)this.optionsLayout.findViewById(R.id.plugin_info_version_textView);
		versionText.setText(this.activity.getString(R.string.version_text) + ":" + item.iconUrl);
		// And description
		TextView descriptionText = (TextView)this.optionsLayout.findViewById(R.id.plugin_info_description_textView);
		descriptionText.setText(PluginHelper.urlDecode(item.subtitle));
		
		TextView additionalDescriptionText = (TextView)this.optionsLayout.findViewById(R.id.plugin_info_additional_description_textView);
		additionalDescriptionText.setVisibility(View.VISIBLE);
		// The whole description, labels included, goes through urlDecode along with the title.
		additionalDescriptionText.setText(PluginHelper.urlDecode(mainTitle) + "\n\n" + PluginHelper.urlDecode(fullDescription));
		
		// Set items and click listeners
        Button okButton = (Button)this.optionsLayout.findViewById(R.id.plugin_info_install_button);  
        ((Button)okButton).setText(delete);
        okButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view1) {
	        	SelectionGridAdapter.this.hideOptions();
	        	// When the item is the active plugin, it is deactivated first. The delete goes
	        	// ahead either way.
	        	if (PluginController.getInstance().hasActivePlugin() && 
	        			PluginController.getInstance().getActivePluginId() == item.itemId) { 
	        		AppUtils.deactivatePlugin(MessageType.PluginListActivation, "in deletePlugin Button positive, active plugin is same as deleteplugin");
	        	}
	        	// deletePlugin receives the id, name and enabled flag, and the panel is already
	        	// gone when it runs.
	        	selectionActivity.deletePlugin(item.itemId, item.name, item.enabled);
	        };
	    });
        
        Button cancelButton = (Button)this.optionsLayout.findViewById(R.id.plugin_info_cancel_button);  
        ((Button)cancelButton).setText(cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view1) {
	        	
	        	SelectionGridAdapter.this.hideOptions();
	        };
	    });
        
        Button reinstallButton = (Button)this.optionsLayout.findViewById(R.id.plugin_info_reinstall_button);  
        ((Button)reinstallButton).setText(reinstall);
        reinstallButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view1) {
	        	SelectionGridAdapter.this.hideOptions();
	        	selectionActivity.startPluginActivation(MessageType.Reinstall, null, item, true, "onItemLongClick restart");
	        	} 
	    });

        // The panel must have no parent here, because adding a view that already has one throws
        // IllegalStateException; this is why every gear click calls hideOptions before
        // showOptions.
        activity.getTabHost().getTabContentView().addView(optionsLayout);
	}

    public void updateItems(LinkedHashSet set) {
    	Logger.log(DEBUG, TAG, "updateItems");
    	// Clearing and then adding keeps the same shared list object, so the base adapter still
    	// holds it. A null set leaves the grid empty.
    	SelectionGridAdapter.items.clear();
    	if(set != null) {
    		SelectionGridAdapter.items.addAll(set); 
    	}
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return SelectionGridAdapter.items.size();
	}

	@Override
	public long getItemId(int i) {
		Logger.log(DEBUG, TAG, "getItemId " + i);
		// Returns the plugin's itemId rather than the position.
		return ((PluginListItem)SelectionGridAdapter.items.get(i)).itemId;
		
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		
		final PluginListItem item = getItem(position);
		
		
        ItemViewHolder holder;
        Logger.log(DEBUG, TAG, "getview item " + item.name);
        // New rows are inflated once and tagged with a holder; recycled rows reuse that holder and
        // skip the findViewById lookups.
        if (row == null) {     
            row = inflater.inflate(R.layout.plugin_ui_pluginselection_griditem, null);
            holder = new ItemViewHolder();
            holder.container = (LinearLayout)row.findViewById(R.id.plugin_shopgrid_layout);
            holder.iconView = (ImageView)row.findViewById(R.id.plugin_shopgrid_icon);
            holder.nameView = (TextView)row.findViewById(R.id.plugin_shopgrid_text);
            holder.priceView = (TextView)row.findViewById(R.id.plugin_shopgrid_text2);
            holder.actionButton = (Button) row.findViewById(R.id.plugin_shopgrid_button);
            holder.badgeView = (ImageView) row.findViewById(R.id.plugin_shopgrid_gear_button);
            row.setTag(holder);
        } else {
            holder = (ItemViewHolder)row.getTag();
        }
        
		// The last installed plugin's name gets a "* " prefix; with lastInstalledId 7, for
		// example, only the item whose itemId is 7 gets the star.
		if(lastInstalledId != -1 && item.itemId == lastInstalledId) {
			holder.nameView.setText("* " + PluginHelper.urlDecode(item.name));
		}
        else {
        	holder.nameView.setText(PluginHelper.urlDecode(item.name));
        }
		// Setup icon
        if(item.icon == null) {
        	// A reload image is shown until PluginController.loadListIcon fills the view, and
        	// items that already have a bitmap skip the load.
        	holder.iconView.setImageResource(R.drawable.reload);
          	PluginController.getInstance().loadListIcon(holder.iconView, item);
        }
        else {
        	holder.iconView.setImageBitmap(item.icon);
        }
        
        holder.priceView.setText(PluginHelper.urlDecode(item.subtitle));
        
        Logger.log(DEBUG, TAG, "set text : " + item.name);
                
        // Read back from the view, so for the starred item it includes the "* " prefix; it is used
        // only in log text.
        final String name = holder.nameView.getText().toString();
        
        holder.actionButton.setText(this.activity.getString(R.string.activate_text));
        holder.actionButton.setTextColor(Color.BLACK);
        // Listeners are set on every bind and capture this position's item, so a recycled row acts
        // on the item it now shows.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptions();
                Logger.log(DEBUG, TAG, "onclick in adapter " + name);
                 activity.activatePluginListItem(item);
                
            }
        });

        holder.badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Logger.log(DEBUG, TAG, "onclick in adapter " + name);
            	hideOptions();
                showOptions(item);
            }
        });


        
        return row;
	}

	public void onClickLayout(View v) {
		// Any click routed here only closes the options panel.
		hideOptions();
		
	}


}
