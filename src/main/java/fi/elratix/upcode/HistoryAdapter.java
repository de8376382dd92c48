/*
 * Supplies rows for a list of past scans, each showing the scanned text, a price or a dash, and an
 * icon. The constructor fetches the installed plugin set once from PluginController. getView
 * passes that set, together with the item's data, to findIconForCode; when no plugin icon comes
 * back, it picks a built-in drawable from the item's type number. Every list element must be a
 * HistoryItem, because getItem casts it.
 */
package fi.elratix.upcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fi.elratix.plugin.PluginController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter
{
	private List items = new ArrayList();
	private TextView nameView;
	private TextView otherView;
	private ImageView iconView;

	private LinkedHashSet selectedKeys = new LinkedHashSet();
	private Context context;

	public HistoryAdapter(Context context, int textViewResourceId, List list)
	{
		super(context, textViewResourceId, list);

		this.context = context;
		this.items = list;

		selectedKeys = PluginController.getInstance().getInstalledPlugins("historyAdapter");
	}

	@Override
	public HistoryItem getItem(int i)
	{
		// With a null list, getItem returns null and getCount returns 0, so no rows are shown.
		if (items == null) return null;

		return (HistoryItem) items.get(i);
	}

	@Override
	public int getCount()
	{
		if (items == null) return 0;

		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater li = null;

		// A recycled row is reused as it is; only when the list view passes none is a new row
		// inflated, without attaching it to the parent.
		if (convertView == null)
		{
			li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.upcode_historylayout, parent, false);
		}

 		HistoryItem item = getItem(position);

	    int decodeType = item.type;
	    // For types 0 and 1 the formatted text is written back into the item, so the stored data
	    // changes the first time the row is drawn, and each later draw formats that stored text
	    // again.
	    if ( decodeType == 1 || decodeType == 0 )
            item.data = AppUtils.formatData(item.data);

		iconView = (ImageView) convertView.findViewById(R.id.history_icon);
		nameView = (TextView) convertView.findViewById(R.id.history_name);
		otherView = (TextView) convertView.findViewById(R.id.history_other);

		otherView.setText("-");

		// Data starting with "PLG:" leaves the name blank, but the full text still goes to the
		// icon lookup below.
		nameView.setText(item.data.startsWith("PLG:") ? "" : item.data);
		// The dash stays only when the price string is exactly "0.0". "2.50" is shown, and so is
		// "0.00", because this compares text rather than numbers.
		if (item.price.compareTo("0.0") != 0)
		{
			otherView.setText(item.price);
		}
		
		
		Bitmap bm = PluginController.getInstance().findIconForCode(getContext(), item.data, selectedKeys);
		if (bm != null)
		{
			iconView.setImageBitmap(bm);
		}
		else
		{
			Resources resources = context.getResources();
			
			// Fallback icon by type: 0 gives dm, 1 gives qr, and any other number, such as 2,
			// gives ean.
			if (item.type == 0)
			{
				iconView.setImageDrawable(resources.getDrawable(R.drawable.dm));
			}
			else
			{
				if (item.type == 1)
				{
					iconView.setImageDrawable(resources.getDrawable(R.drawable.qr));
				}
				else
				{
					iconView.setImageDrawable(resources.getDrawable(R.drawable.ean));
				}
			}
			
		}
		
		return convertView;
		
		
	}


}
