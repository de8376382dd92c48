/*
 * Builds the menu screen's rows from MenuScreenItem objects. Each row takes the item at its
 * position and shows a framed icon, a title in the upcode_yellow color and a subtitle in white.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Draws menu rows; every item in the list must be a MenuScreenItem or getView throws
 * ClassCastException.
 */
public class MenuScreenAdapter extends ArrayAdapter
{
    final MenuScreenActivity menuActivity;
    private ArrayList menuItems;
    /**
     * The same list goes to the superclass and to menuItems, so the count the list view sees and
     * the items getView reads stay in step.
     */
    public MenuScreenAdapter(MenuScreenActivity menuActivity, Activity context, ArrayList items)
    {
        super(context, R.layout.upcode_menuscreen_row, items);
        this.menuActivity = menuActivity;

        menuItems = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MenuScreenItem item = (MenuScreenItem) menuItems.get(position);
        // A fresh row is inflated on every call and convertView is ignored. With a null parent the
        // attach flag has no effect, and the row is returned unattached.
        View row = menuActivity.getLayoutInflater().inflate(R.layout.upcode_menuscreen_row, null, true);
        TextView txtTitle = (TextView) row.findViewById(R.id.menuscreen_row_text);
        TextView txtSubtitle = (TextView) row.findViewById(R.id.menuscreen_row_text2);
        ImageView imgIcon = (ImageView) row.findViewById(R.id.menuscreen_row_icon);

        imgIcon.setBackgroundResource(R.drawable.menu_icon_drawable);
        // The background drawable frames the icon.
        imgIcon.setImageResource(item.iconRes);
        txtTitle.setText(item.title);
        // Both colors are looked up from the activity's resources each time a row is built.
        txtTitle.setTextColor(menuActivity.getResources().getColor(R.color.upcode_yellow));
        txtSubtitle.setText(item.subtitle);
        txtSubtitle.setTextColor(menuActivity.getResources().getColor(R.color.white));

        return row;
    }

}
