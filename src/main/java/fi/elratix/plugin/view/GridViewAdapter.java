/*
 * ArrayAdapter that shows plugin menu buttons as grid cells and fades checked cells unless dimming
 * is switched off. updateItems keeps the text-matching Button items in a static list that the base
 * adapter also reads. It also works out one shared minimum cell height from the largest font and
 * icon. getView inflates or reuses a cell, fills its label and icon by element type, sets the
 * alpha for checked items and applies that height. onStateChanged and setListStateChanged both
 * just set the dimmed flag and redraw.
 */
package fi.elratix.plugin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.OnlineStateListener;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.UiElementType;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter implements OnlineStateListener
{
    private static final String LOG_TAG = "GridViewAdapter";
    private static final boolean DEBUG = false;
    /**
     * Static, so every GridViewAdapter instance and its base ArrayAdapter read this one list;
     * updateItems on any instance replaces the rows of all of them.
     */
    private static ArrayList items = new ArrayList();
    private final Context context;
    private LayoutInflater inflater;
    PluginUserInterface settings;
    long itemId = 0;
    /**
     * While false, checked items are drawn at alpha 75; while true, they are drawn at full
     * opacity.
     */
    boolean dimmed = false;
    /**
     * Minimum cell height in pixels, rebuilt by updateItems and applied to every filled cell in
     * getView.
     */
    int gridItemHeight = 0;
    /**
     * Largest raw font attribute, before sp conversion, among the kept buttons.
     */
    int maxFontSize = 0; 

    public GridViewAdapter(Context context, ArrayList<PluginMenuItem> list, PluginUserInterface pluginuserinterface) {
        // The static list goes to the base class before updateItems fills it, so both work on the
        // same contents.
        super(context, R.layout.plugin_ui_row_layout, items);
        this.context = context;
        settings = pluginuserinterface;
        updateItems(list);
        // The inflater is only read in getView, so setting it after updateItems does not affect
        // that call.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a background that shows the down nine-patch when pressed or focused and the up
     * nine-patch otherwise, all tinted by styleColor.
     */
    private StateListDrawable createStateDrawable(int downDrawableResource, int foregroundColor, int upDrawableResource, int styleColor)
    {
        StateListDrawable statelistdrawable = new StateListDrawable();
        NinePatchDrawable downDrawable = (NinePatchDrawable)context.getResources().getDrawable(downDrawableResource);
        NinePatchDrawable upDrawable = (NinePatchDrawable)context.getResources().getDrawable(upDrawableResource);
        statelistdrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, downDrawable);
        statelistdrawable.addState(new int[] {
            android.R.attr.state_focused
        }, downDrawable);
        // The empty state set matches every state, so it must be added last, because
        // StateListDrawable picks the first matching entry.
        statelistdrawable.addState(new int[0], upDrawable);
        // MULTIPLY scales each channel, so light areas of the nine-patch take on styleColor and
        // dark areas stay dark.
        statelistdrawable.setColorFilter(styleColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        return statelistdrawable;
    }
    

    @SuppressLint("NewApi")
    private void setImageAlpha(ImageView imageview, int alpha)
    {
        // ImageView.setAlpha(int) takes 0 to 255; 75 gives about 29 percent opacity.
        imageview.setAlpha(alpha);
    }

    /**
     * Chooses the icon. A resource icon is used if set. Visible items then show their bitmap, or a
     * reload placeholder while showMenuItemImage is handed the view. Invisible items lose the icon
     * if they have no resource, or else get it tinted with their background color.
     */
    private void bindImage(PluginMenuItem item, ImageView imageview)
    {
        // Reset first because cells are recycled and an earlier item may have left the view GONE.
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
                // Clears a tint left behind when the recycled cell last showed an invisible item.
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
                    // SRC_ATOP paints backgroundColor only over the icon's opaque pixels, so the
                    // icon keeps its shape.
                    imageview.setColorFilter(item.backgroundColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(DEBUG, LOG_TAG, "SetImageForImageView, menuitem " + item.getItemId());
        }
    }


    /**
     * Adds alphaValue as the top byte: 75 is hex 4b, so "4b000000" parses to 0x4B000000 and
     * 0x00FF0000 becomes 0x4BFF0000. The color's own alpha byte must be zero. alphaValue must be
     * below 128, because larger values give a number above Integer.MAX_VALUE and parseInt throws
     * NumberFormatException.
     */
    public int withAlpha(int color, int alphaValue) {
        return color + Integer.parseInt( Integer.toHexString(alphaValue) + "000000", 16);
    }

    /**
     * Has the same effect as onStateChanged: both store the flag and redraw every visible cell.
     */
    public void setListStateChanged(boolean changed)
    {
        Logger.log(DEBUG, LOG_TAG, "onlistStateChanged");
        dimmed = changed;
        this.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(boolean changed)
    {
        dimmed = changed;
        this.notifyDataSetChanged();
    }

    public void updateItems(ArrayList<PluginMenuItem> list)
    {
        // Clearing the shared static list empties the rows of every adapter built on it before the
        // list is refilled.
        items.clear();
        // Starts from the controller's base height on each call, so heights do not pile up across
        // updates.
        gridItemHeight = PluginController.getInstance().getGridItemBaseHeight();
        Logger.log(DEBUG, LOG_TAG, "starting gridItemHeigth " + gridItemHeight);
        /* find tallest item */
        int maxHeigth = 0;
        maxFontSize = 0;
        int tempSize; 
        for (int i = 0; i < list.size(); i++) {
            PluginMenuItem mitem = list.get(i);
            if( mitem.itemType == UiElementType.Button )
            {
                if( mitem.isTextMatching() )
                {
                    items.add(mitem);
                    
                    // A button's height share is its font size doubled and converted from sp to
                    // pixels, plus the icon size when it has an icon.
                    tempSize = PluginHelper.spToPx(mitem.readAttributeAlt(0) * 2, context);
                    int tempFontSize = mitem.readAttributeAlt(0);
                    if (maxFontSize < tempFontSize)
                    {
                        maxFontSize = tempFontSize;
                    }
                    
                    Logger.log(DEBUG, LOG_TAG, " mitem.getFontSize(0): " + mitem.readAttributeAlt(0) + " so tempSize:" + tempSize);
                    if( mitem.visible || mitem.iconResId != -1)
                    {
                        // The icon size is added as returned; the dp-to-pixel conversion is only
                        // logged.
                        tempSize += AppUtils.getPluginIconSize();
                        Logger.log(DEBUG, LOG_TAG, "UpCodeController.getPluginIconSize(): " + AppUtils.getPluginIconSize());
                        Logger.log(DEBUG, LOG_TAG, "UpCodeController.getPluginIconSize(): in pixels "+ PluginHelper.dpToPx(AppUtils.getPluginIconSize(), context));
                    }
                    if( maxHeigth < tempSize )
                    {
                        maxHeigth = tempSize;
                    }
                }
            }
        }
        Logger.log(DEBUG, LOG_TAG, "largestHeigth: " + maxHeigth );
        // Height is base plus tallest button plus spToPx(maxFontSize) plus 5. For example, take
        // base 20, font 14 and icon 48, with spToPx(28) giving 56 and spToPx(14) giving 28. The
        // tallest button is then 104 and the cell height is 20+104+28+5 = 157.
        gridItemHeight += maxHeigth;
        gridItemHeight += PluginHelper.spToPx(maxFontSize, context);
        gridItemHeight += 5;
        Logger.log(DEBUG, LOG_TAG, "SO now gridItemHeigth " + gridItemHeight);
        // Redraws so getView picks up the new rows and height.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions past the end fall back to type 0.
        int itemType = 0;
        if( items != null && items.size() > position )
        {
            // AdapterView needs every type below getViewTypeCount, so each stored element type
            // must have an ordinal below that of NumberOfTypes.
            itemType = ((PluginMenuItem)items.get(position)).itemType.ordinal();
        }
        return itemType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        InfoRowHolder holder;
        PluginMenuItem item = (PluginMenuItem)items.get(position);
        if( item!= null && AppUtils.isDebugMode() )
        {
            Logger.log(DEBUG, LOG_TAG, "getView " + item.getItemId() + " " + item.getName() + " " + item.position + " " + item.itemType );
        }

        UiElementType itemType;
        // New cells cache their three views in an InfoRowHolder tag, and recycled cells reuse it;
        // getItemViewType makes sure a recycled cell comes from the same type.
        if(view == null){
            holder = new InfoRowHolder();
            view = inflater.inflate(R.layout.plugin_ui_griditem, null);
            holder.layout = (LinearLayout) view.findViewById(R.id.plugin_grid_layout);
            holder.icon = (ImageView) view.findViewById(R.id.plugin_grid_layout_image);
            holder.label = (TextView) view.findViewById(R.id.plugin_grid_layout_text);
            view.setTag(holder);
        } else {
            holder = (InfoRowHolder)view.getTag();
        }
        // A recycled Separator cell may still be INVISIBLE, so visibility is reset before binding.
        view.setVisibility(View.VISIBLE);

        if( item != null )
        {
            itemType = item.itemType;
            if( itemType != null )
            {
                // None and NotSet return the cell without filling it or setting its minimum
                // height.
                if( itemType == UiElementType.None )
                {
                    return view;
                }
                else if( itemType == UiElementType.NotSet )
                {
                    return view;
                }
                else if( itemType == UiElementType.Label )
                {
                    // Only the first line of the name is shown; it is URL-decoded, then shortened
                    // with dots by the controller.
                    String[] lines = AppUtils.lineBreakPattern.split(item.getName());
                    if( lines.length > 0)
                    {
                        String stringWithDots = PluginController.getInstance().addDots(PluginHelper.urlDecode(lines[0]));
                        holder.label.setText(stringWithDots);
                        int color = item.readAttribute(0);
                        holder.label.setTextColor(color);
                        int size = item.readAttributeAlt(0);
                        holder.label.setTextSize(size);
                    }
                }
                else if( itemType == UiElementType.Separator )
                {
                    // INVISIBLE keeps the cell's space in the grid while hiding its content.
                    view.setVisibility(View.INVISIBLE); 
                }
                else if( itemType == UiElementType.Button )
                {
                    // The plain color is replaced at once by the state drawable, which is tinted
                    // with the item's normalColor.
                    holder.layout.setBackgroundColor(this.settings.getForegroundColor());
                    PluginHelper.setViewBackground(holder.layout, createStateDrawable(R.drawable.menuitem_bgr_pressed, settings.getForegroundColor(), R.drawable.menuitem_bgr, item.normalColor) );

                    String[] lines = AppUtils.lineBreakPattern.split(item.getName());//Just first line from buttons
                    if( lines.length > 0 )
                    {
                        String stringWithDots = PluginController.getInstance().addDots(PluginHelper.urlDecode(lines[0]));
                        holder.label.setText(stringWithDots);
                        holder.label.setTextColor(item.readAttribute(0));
                        holder.label.setTextSize(item.readAttributeAlt(0));
                        holder.label.setLineSpacing(0.0f, 1.0f);
                    }

                    bindImage(item, holder.icon);
                }

                // Checked items get icon alpha 75 and a faded text color only while dimmed is
                // false.
                if( ! dimmed && item.checked )
                {
                    setImageAlpha(holder.icon, 75);
                    holder.label.setTextColor(settings.getTextColorWithAlpha(75));
                }
                else
                {
                    // Restores full opacity that a recycled cell may still carry; the text color
                    // was already set in the type branch above.
                    setImageAlpha(holder.icon, 255);
                }

                // Every filled cell gets the same minimum height from updateItems, so the grid
                // rows line up.
                holder.layout.setMinimumHeight(gridItemHeight);
                Logger.log(DEBUG, LOG_TAG, "holder.layout.getHeight(): " + holder.layout.getHeight());
            }
        }
                    
        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        // The count is the ordinal of NumberOfTypes, which is the number of constants declared
        // before it.
        int typeCount = UiElementType.NumberOfTypes.ordinal();
        Logger.log(DEBUG, LOG_TAG, "getViewTypeCount " + typeCount);
        return typeCount;
    }
}
