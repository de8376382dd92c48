/*
 * Feeds a GridView of downloadable plugin entries and manages the search box, the offline notice
 * and an info overlay shown over the tab content when an entry is tapped. setItems fills the
 * static shownItems list, which the ArrayAdapter base reads, and then calls notifyDataSetChanged.
 * getView binds each cell, starts one icon load per item id through ImageLoader, and on later
 * calls copies the loaded bitmap onto the item. Tapping a cell rebuilds the overlay with install
 * and cancel actions, and install hands the item to the activity. removeItem posts its change so
 * that it runs on the UI thread.
 */
package fi.elratix.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.ImageHolder;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.upcode.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopGridAdapter extends ArrayAdapter implements Filterable
{
	private static final String	TAG							= "ShopGridAdapter";
	private static final boolean DEBUG						= false;

	private SelectionActivity activity;

	// list of all items and just shown items
	static ArrayList 				allItems					= new ArrayList();
	/**
	 * shownItems is the very list given to the ArrayAdapter base, so clearing or filling it
	 * changes what the grid shows once notifyDataSetChanged runs; both lists are static and so
	 * shared by every adapter instance.
	 */
	static ArrayList 				shownItems					= new ArrayList();

	ProgressDialog					progressDialog;

	// this holds icons that are being loaded
	private ArrayList 				pendingIcons				= new ArrayList();

	// infodialog, which is shown on top of gridview, when you click item
	LinearLayout					infoOverlay;
	/**
	 * True from the moment the overlay is added to the tab content until hideInfoOverlay removes
	 * it.
	 */
	public boolean					infoShown					= false;

	// search textbox
	EditText						searchBox;

	private LayoutInflater			inflater;

	// gridview
	GridView						gridView;

	// is there no internet
	TextView						offlineNotice;

	public ShopGridAdapter(SelectionActivity activity)
	{
		// The row layout passed here is only the base adapter's default; getView is overridden and
		// inflates the grid item layout itself.
		super(activity.getBaseContext(), R.layout.plugin_ui_row_layout, shownItems);

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		searchBox = (EditText)activity.findViewById(R.id.PluginSelection_View_downloadList_Search_EditText);
		infoOverlay = new LinearLayout(activity);
		this.activity = activity;
		// Instance field initializers run before the constructor body, so searchWatcher is already
		// set here even though it is declared further down.
		searchBox.addTextChangedListener(searchWatcher);
		searchBox.setVisibility(View.INVISIBLE);

		offlineNotice = (TextView)activity.findViewById(R.id.PluginSelection_View_downloadList_offline_notify);
		gridView = (GridView)activity.findViewById(R.id.PluginSelection_View_downloadList);
	}

	// get icon for the item if it is loaded already
	private Bitmap findLoadedIcon(final int itemid)
	{

		// go trough all loaded icons and check that id

		Iterator it = pendingIcons.iterator();

		// Returns the first holder for this id that already has a bitmap; a holder with the id but
		// no bitmap yet is passed over and the scan goes on, and null means nothing is loaded.
		while(it.hasNext() == true)
		{
			ImageHolder imageHolder = (ImageHolder)it.next();

			if(imageHolder.getId() == itemid)
			{
				if(imageHolder.getBitmap() != null)
				{

					Logger.debug(DEBUG, TAG, "getIcon, found icon for item " + itemid);
					return imageHolder.getBitmap();
				}

			}
		}

		return null;
	}

	// check if we have started loading icon
	private boolean isIconLoading(final int itemid)
	{

		// True as soon as any holder with this id exists, whether its bitmap has arrived or not,
		// which keeps getView from starting a second load for the same item.
		Iterator it = pendingIcons.iterator();

		while(it.hasNext() == true)
		{
			ImageHolder imageHolder = (ImageHolder)it.next();

			if(imageHolder.getId() == itemid)
			{

				Logger.debug(DEBUG, TAG, "hasIconLoad, icon load started for item " + itemid);
				return true;
			}
		}

		return false;
	}

	public void removeSearchWatcher()
	{

		if(searchWatcher != null)
		{
			searchBox.removeTextChangedListener(searchWatcher);
		}
	}

	public void hideInfoOverlay()
	{

		// Removing a view that is not a child does nothing, so this is safe to call when the
		// overlay is not shown.
		activity.getTabHost().getTabContentView().removeView(infoOverlay);
		infoShown = false;
	}

	@Override
	public PluginListItem getItem(final int position)
	{

		// A position past the end, for example 5 with 5 shown items, gives null instead of
		// throwing.
		if(position >= shownItems.size())
		{
			return null;
		}

		return (PluginListItem)shownItems.get(position);
	}

	/**
	 * Each call builds a new ShopGridFilter bound to this adapter.
	 */
	@Override
	public Filter getFilter()
	{
		// create new filter for this adapter
		Filter filter = new ShopGridFilter(this);

		// return filter object
		return filter;
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent)
	{
		View view;
		final ShopGridViewHolder holder;

		// A null rowView means the grid has no cell to recycle, so a new one is inflated and its
		// child views are looked up once.
		if(rowView == null)
		{
			view = inflater.inflate(R.layout.plugin_ui_pluginshop_griditem, null);

			holder = new ShopGridViewHolder();
			holder.layout = (LinearLayout)view.findViewById(R.id.plugin_shopgrid_layout);
			holder.icon = (ImageView)view.findViewById(R.id.plugin_shopgrid_icon);
			holder.text = (TextView)view.findViewById(R.id.plugin_shopgrid_text);
			holder.subtitle = (TextView)view.findViewById(R.id.plugin_shopgrid_text2);
			holder.button = (Button)view.findViewById(R.id.plugin_shopgrid_button);
			holder.gearButton = (ImageView)view.findViewById(R.id.plugin_shopgrid_gear_button);

			// The holder is stored as the tag so that a recycled cell gets its child views back
			// without searching again.
			view.setTag(holder);
		}
		else
		{
			view = rowView;

			// get holder to class where data is
			holder = (ShopGridViewHolder)view.getTag();
		}

		final PluginListItem item = getItem(position);

		// A new listener is set on every bind, so a recycled cell always opens the overlay for the
		// item at its current position.
		holder.layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View clickView)
			{

				// The overlay is detached first because adding a view that already has a parent
				// throws, so a second tap would fail without this step.
				hideInfoOverlay();

				// create dialog for showing details of download
				infoOverlay.removeAllViews();
				View.inflate(activity, R.layout.plugin_info_dialog_layout, infoOverlay);

				// get main layout and bind click events
				LinearLayout mainInfoLayout = (LinearLayout)infoOverlay.findViewById(R.id.plugin_info_main_layout);
				mainInfoLayout.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(final View v)
					{
						hideInfoOverlay();

					}
				});

				ImageView img = (ImageView)infoOverlay.findViewById(R.id.plugin_info_icon_imageView);
				img.setImageBitmap(item.icon);

				TextView header = (TextView)infoOverlay.findViewById(R.id.plugin_info_header_textView);
				header.setText(PluginHelper.urlDecode(item.name));

				TextView versionText = (TextView)infoOverlay.findViewById(R.id.plugin_info_version_textView);

				// do we have version
				if(item.iconUrl == null)
				{
					versionText.setVisibility(View.GONE);
				}
				else
				{
					versionText.setText("version:" + item.iconUrl);
				}

				TextView description = (TextView)infoOverlay.findViewById(R.id.plugin_info_description_textView);
				description.setText(PluginHelper.urlDecode(item.subtitle));

				// currently hidden
				Button reinstallButton = (Button)infoOverlay.findViewById(R.id.plugin_info_reinstall_button);
				reinstallButton.setVisibility(View.GONE);

				Button cancelButton = (Button)infoOverlay.findViewById(R.id.plugin_info_cancel_button);
				cancelButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(final View v)
					{
						hideInfoOverlay();
					}
				});

				Button installButton = (Button)infoOverlay.findViewById(R.id.plugin_info_install_button);
				installButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(final View v)
					{
						// Install detaches the overlay directly and then passes the tapped item to
						// the activity.
						activity.getTabHost().getTabContentView().removeView(infoOverlay);
						activity.installFromDownloadTab(item);

					}
				});

				activity.getTabHost().getTabContentView().addView(infoOverlay);
				infoShown = true;

			}
		});

		Logger.debug(DEBUG, TAG, "getView currentOption: " + item.name);

		// Three cases: no load started yet, so start one; load started and bitmap ready, so use
		// it; load started but not done, so keep the reload placeholder.
		if(item.icon == null)
		{
			holder.icon.setImageResource(R.drawable.reload);

			// we have not started loading icon, check if we are already loading
			if(isIconLoading(item.itemId) == true)
			{

				Bitmap newBitMap = findLoadedIcon(item.itemId);

				if(newBitMap != null)
				{
					// set the icon from loaded icons
					Logger.debug(DEBUG, TAG, "icon is ok, set it to currentOption icon also " + item.itemId);
					// Storing the bitmap on the item means later binds take the item.icon branch
					// and never search pendingIcons again.
					item.icon = newBitMap;
					holder.icon.setImageBitmap(item.icon);
				}
				else
				{
					Logger.debug(DEBUG, TAG, "We have icon loading but Icon is still null");
				}
			}
			else
			{
				// Start icon loading
				Logger.debug(DEBUG, TAG, "We don't have icon in list, so download " + item.itemId);

				// create new imageholder and add it to currently loading icons
				ImageHolder newHolderForImage = new ImageHolder(item.itemId);
				// The holder is added before the load starts, so any bind of the same item id
				// before the bitmap arrives sees it as loading.
				pendingIcons.add(newHolderForImage);
				ImageLoader.loadViewIcon(newHolderForImage, this);

			}

		}
		else
		{
			// We have icon so we can show it
			Logger.debug(DEBUG, TAG, "currentOption.icon is OK " + item.itemId);
			holder.icon.setImageBitmap(item.icon);
		}

		// Loading text
		holder.text.setText(PluginHelper.urlDecode(item.name));
		Logger.debug(DEBUG, TAG, "set text : " + item.name);

		return view;
	}

	/**
	 * Same bounds rule as getItem: a position past the end returns null.
	 */
	public PluginListItem getShopItem(final int position)
	{

		if(position >= shownItems.size())
		{
			return null;
		}

		return (PluginListItem)shownItems.get(position);
	}

	private TextWatcher	searchWatcher	= new SearchTextWatcher(this);

	public void onSearchTextChanged(final CharSequence filter)
	{
	}

	public void removeItem(final PluginListItem item)
	{

		Logger.debug(DEBUG, TAG, "removeItemFromList " + item.name);

		// The removal is posted as a RemoveItemRunnable through runOnUiThread rather than done on
		// the calling thread.
		activity.runOnUiThread(new RemoveItemRunnable(this, item));

	}

	public void setItems(final ArrayList pluginItems)
	{

		// Clear the search box while waiting for new items.
		searchBox.setText("");

		// When offline, the search box and grid are hidden and only the notice shows, but the item
		// lists below are still updated.
		if(PluginController.checkOnline("PluginShopAdapter, setItems") == false)
		{
			offlineNotice.setVisibility(View.VISIBLE);
			offlineNotice.setText("we are offline");

			searchBox.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.INVISIBLE);
		}
		else
		{
			offlineNotice.setVisibility(View.GONE);

			searchBox.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);

			searchBox.setText("");
		}

		// shownItems is emptied in place, not replaced, because the base adapter keeps its
		// reference to this list.
		shownItems.clear();

		if(pluginItems != null)
		{

			Iterator i = pluginItems.iterator();

			while(i.hasNext() == true)
			{
				PluginListItem item = (PluginListItem)i.next();
				shownItems.add(item);
				Logger.debug(DEBUG, TAG, "add item " + item.name);
			}

			// allItems now refers to the caller's list itself; a null argument leaves allItems as
			// it was and shownItems empty.
			allItems = pluginItems;

		}

		Logger.debug(DEBUG, TAG, "we have " + allItems.size() + " items in list");

		Logger.debug(DEBUG, TAG, "notifyDataSetChanged called from setItems");
		// With 3 items passed in, shownItems now holds those 3 and the grid is redrawn from them.
		notifyDataSetChanged();
	}
}
