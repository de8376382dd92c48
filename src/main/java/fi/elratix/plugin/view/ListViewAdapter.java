/*
 * ArrayAdapter that shows plugin menu items as list rows of three kinds. updateItems keeps
 * text-matching Buttons, Separators and Labels in a static list the base adapter reads. It also
 * refreshes the active plugin user used for online-status icons. getView inflates a layout per
 * element type, colors separators and writes label text. For buttons it also adds multi-line text,
 * an icon, an online-status ball and fading of checked items. setListStateChanged switches fading
 * and redraws.
 */
package fi.elratix.plugin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.UiElementType;
import fi.elratix.plugin.UserAccount;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter
{
    private static final String LOG_TAG = "ListViewAdapter";
    private static final boolean DEBUG = false;
    /**
     * Static, so it is shared by every ListViewAdapter instance; it is a separate list from the
     * grid adapter's.
     */
    private static ArrayList items = new ArrayList();
    private LayoutInflater inflater;
    private final Activity activity;
    PluginUserInterface settings;
    long itemId = 0;
    int rowHeight = 0;
    /**
     * While false, checked buttons are drawn faded at alpha 75; while true, they look normal.
     */
    boolean dimmed = false;
    /**
     * Active plugin user, refreshed in updateItems; its name is passed to displayIcon for
     * online-status balls.
     */
    UserAccount palette;
    ListView listView;

    public ListViewAdapter(Activity activity, ArrayList<PluginMenuItem> list, PluginUserInterface pluginuserinterface) {
        super(activity, R.layout.plugin_ui_row_layout, items);
        this.activity = activity;
        settings = pluginuserinterface;
        updateItems(list);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("NewApi")
    private void setImageAlpha(ImageView imageview, int alpha)
    {
        imageview.setAlpha(alpha);
    }

    private void bindImage(PluginMenuItem item, ImageView imageview)
    {
        // Reset first because rows are recycled and a previous item may have hidden the icon.
        imageview.setVisibility(View.VISIBLE);

        try {          
            int iconResourceId = item.iconResId;
            if( iconResourceId != -1 )
            {
                imageview.setImageResource(iconResourceId);
            }
            if( item.visible )
            {
                if( item.bitmap == null)
                {
                    imageview.setImageResource(R.drawable.reload);
                    ImageLoader.showMenuItemImage(imageview, PluginController.getInstance().getActivePluginId(), item, getContext());
                }
                else
                {
                    imageview.setImageBitmap(item.bitmap);
                }
                imageview.clearColorFilter();
            }
            else
            {
                if( item.iconResId == -1 && ( ! item.visible ) )
                {
                    imageview.setVisibility(View.GONE);
                }
                else
                {
                    imageview.setColorFilter(item.backgroundColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 6 is the error log level
            Logger.logWithLevel(DEBUG, LOG_TAG, "SetImageForImageView, menuitem " + item.getItemId(), 6);
        }
    }

    /**
     * Items flagged showOnlineStatus get a gray ball at once, then displayIcon is asked for green
     * when online content is parsed and yellow when it is not. Other items hide the ball. palette
     * must be non-null here, which the constructor's call to updateItems provides.
     */
    private void bindOnlineBall(PluginMenuItem item, ImageView onlineBall) {
        Logger.log(DEBUG, LOG_TAG, "currentOption.getId() " + item.getItemId() + " currentOption.hasOnlineContent, onlineContentParsed:" + item.isOnlineContentParsed());

        if (item.showOnlineStatus)
        {
            onlineBall.setVisibility(View.VISIBLE);
            onlineBall.setImageResource(R.drawable.gray_ball);
            if( item.isOnlineContentParsed() )
            {
                PluginController.getInstance().displayIcon(onlineBall, item.getItemId(), palette.getName(), R.drawable.green_ball);
            }
            else
            {
                PluginController.getInstance().displayIcon(onlineBall, item.getItemId(), palette.getName(), R.drawable.yellow_ball);
            }
        }
        else
        {
            onlineBall.setVisibility(View.GONE);                        
        }
    }

    /**
     * Rebuilds the text column from scratch: old views are removed, then one single-line TextView
     * is added for each line of the name.
     */
    private void bindLabelText(PluginMenuItem item, LinearLayout textLayout)
    {
        String text = item.getName();
        textLayout.removeAllViews();
        // An empty name leaves the layout with no text views.
        if( text.length() > 0 )
        {
            // Dots are added to the whole name before splitting, and again to each line after
            // URL-decoding.
            String[] lines = AppUtils.lineBreakPattern.split(PluginController.getInstance().addDots(text));
            int i=0;
            for (String current : lines)
            {
                TextView fontText = new TextView(activity);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(PluginHelper.invalidId(),ViewGroup.LayoutParams.WRAP_CONTENT,1);
                lp.gravity = Gravity.LEFT;
                fontText.setLayoutParams(lp);
                fontText.setMaxLines(1);
                fontText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                fontText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                fontText.setText(PluginController.getInstance().addDots(PluginHelper.urlDecode(current)));


                // Line i reads attribute i for its color and size, so a two-line name uses
                // attributes 0 and 1; the settings text color is the fallback.
                int selectedColor = item.readAttributeOr(i, settings.getTextColor());
                // The fallback's alpha byte is masked off so withAlpha can put 75 back without
                // carrying: 0x4B112233 & 0x00FFFFFF gives 0x00112233, and withAlpha then gives
                // 0x4B112233.
                int dimmedColor = item.readAttributeOr(i, settings.getTextColorWithAlpha(75) & 0x00FFFFFF);
                int alphaColor = withAlpha(dimmedColor, 75);

                if( ! dimmed && item.checked )
                {
                    fontText.setTextColor(alphaColor);
                }
                else
                {
                    fontText.setTextColor(selectedColor);
                }
                fontText.setTextSize(item.readAttributeAlt(i));
                textLayout.addView(fontText);
                i++;
            }
        }
    }

    /**
     * Puts alphaValue in the top byte through a hex string, so 75 adds 0x4B000000. color must have
     * a zero alpha byte, and alphaValue must be below 128 or parseInt throws
     * NumberFormatException.
     */
    public int withAlpha(int color, int alphaValue) {
        return color + Integer.parseInt( Integer.toHexString(alphaValue) + "000000", 16);
    }

    public void setListStateChanged(boolean changed)
    {
        Logger.log(DEBUG, LOG_TAG, "onlistStateChanged");
        dimmed = changed;
        this.notifyDataSetChanged();
    }

    /**
     * Refills the shared list with text-matching Button, Separator and Label items; other element
     * types never become rows.
     */
    public void updateItems(ArrayList<PluginMenuItem> list)
    {
        items.clear();
        // Read before any row is bound, so bindOnlineBall has a user name to pass.
        palette = PluginController.getInstance().getActivePluginUser();
        for (int i = 0; i < list.size(); i++) {
            PluginMenuItem mitem = list.get(i);
            if( mitem.itemType == UiElementType.Button ||
                mitem.itemType == UiElementType.Separator ||
                mitem.itemType == UiElementType.Label)
            {
                if( mitem.isTextMatching() )
                {
                    items.add(mitem);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        int itemType = 0;
        // Positions past the end fall back to type 0.
        if( items != null && items.size() > position )
        {
            itemType = ((PluginMenuItem)items.get(position)).itemType.ordinal();
        }
        return itemType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        Logger.log(DEBUG, LOG_TAG, "getView pos " + position);
        ListRowHolder holder;
        PluginMenuItem item = (PluginMenuItem)items.get(position);

        // The view type picks the layout. AdapterView only hands back a recycled view for a
        // position of the same type, so the tag read below matches the layout.
        int itemType = getItemViewType(position);
        if (view == null)
        {
            holder = new ListRowHolder();
            // Only button rows look up icon and onlineBall, which the button branch below relies
            // on.
            if(itemType == UiElementType.Button.ordinal()){
                view = inflater.inflate(R.layout.plugin_ui_row_layout, null);

                holder.icon = (ImageView) view.findViewById(R.id.plugin_row_icon);
                holder.textLayout = (LinearLayout) view.findViewById(R.id.plugin_rowtext_layout);
                holder.onlineBall = (ImageView) view.findViewById(R.id.toptitle_onlinecontent_ball);
            }
            else if (itemType == UiElementType.Label.ordinal())
            {
                view = inflater.inflate(R.layout.plugin_ui_listview_row_layout_label, null);
                holder.textLayout = (LinearLayout) view.findViewById(R.id.plugin_row_layout_label);
            }
            else //Separator
            {
                view = inflater.inflate(R.layout.plugin_ui_listview_row_layout_separator, null);
                holder.textLayout = (LinearLayout) view.findViewById(R.id.plugin_row_layout_separator);
            }
            view.setTag(holder);
        } else {
            holder = (ListRowHolder)view.getTag();
        }
        
        holder.item = item;
                    
        if (itemType == UiElementType.Separator.ordinal())
        {
            // Separators show only their normalColor.
            holder.textLayout.setBackgroundColor(item.normalColor);
        }
        else if (itemType == UiElementType.Label.ordinal())
        {
            // A normalColor of 0 counts as unset and falls back to the settings background, so
            // fully transparent black cannot be chosen.
            if (item.normalColor != 0)
            {
                holder.textLayout.setBackgroundColor(item.normalColor);
            }
            else
            {
                holder.textLayout.setBackgroundColor(settings.getBackgroundColor());
            }
            bindLabelText(item, holder.textLayout);
        }
        else if (itemType == UiElementType.Button.ordinal())
        {

            //Text
            bindLabelText(item, holder.textLayout);

            //Image
            bindImage(item, holder.icon);

            //Ball
            Logger.log(ListViewAdapter.DEBUG, "ListViewAdapter", "draw balls");
            bindOnlineBall(item, holder.onlineBall); 

            //Dimming
            if( ! dimmed && item.checked )
            {
                setImageAlpha(holder.icon, 75);
            }
            else
            {
                setImageAlpha(holder.icon, 255); //Back to normal
            }
        }
        return view;

    }

    @Override
    public int getViewTypeCount() {
        // Each stored element type must have an ordinal below that of NumberOfTypes, as
        // AdapterView requires.
        return UiElementType.NumberOfTypes.ordinal();
    }
}
