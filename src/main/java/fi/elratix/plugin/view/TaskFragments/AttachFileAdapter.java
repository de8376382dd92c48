/*
 * Builds one list row per AttachFileItem for a file-browsing list: a type 0 item becomes a "Back"
 * row with a left-arrow icon, and a type 1 item shows its file's name, with a folder icon when the
 * file is a directory. Each row takes its text colour from the plugin user interface that
 * PluginController reports as active at the moment the row is drawn.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ViewType;
import fi.elratix.upcode.R;

import java.io.File;
import java.util.ArrayList;

public class AttachFileAdapter extends ArrayAdapter
{

    private final Activity activity;
    private final static String TAG = "AttachFileAdapter";
    private static final boolean DEBUG = false;
    private ArrayList items;
    PluginUserInterface userInterface;

    public AttachFileAdapter(Activity activity, ViewType type, ArrayList items) {
        super(activity.getBaseContext(), R.layout.plugin_ui_row_layout, items);
        ArrayList<String> list = new ArrayList<String>();

        this.items = items;
        this.activity = activity;
    }

    @Override public View getView(int position, View oldView, ViewGroup parent)
    {
        TextView wsDescriptionTextView;
        ImageView imageView;

        // Looked up again on every call, so a change of active interface shows on rows drawn
        // afterwards.
        userInterface = PluginController.getInstance().getActivePluginUserInterface("attachFile getView");

        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on each call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.plugin_ui_row_layout, null, true);

        wsDescriptionTextView = (TextView) rowView.findViewById(R.id.plugin_row_text);

        wsDescriptionTextView.setTextColor(userInterface.getTextColor());

        imageView = (ImageView) rowView.findViewById(R.id.plugin_row_icon);

        // Items are cast to AttachFileItem, so the list given to the constructor must hold only
        // that type.
        if (((AttachFileItem) this.items.get(position)).type == 0)
        {
            wsDescriptionTextView.setText("Back");
            imageView.setBackgroundResource(R.drawable.arrow_left);
        }
        else if (((AttachFileItem) this.items.get(position)).type == 1)
        {
            File item = ((AttachFileItem) this.items.get(position)).file;
            String name = item.getName();

            if (item.isDirectory())
            {
                imageView.setBackgroundResource(R.drawable.folder);
            }
            Logger.log(DEBUG, TAG, "File: " + item.getName());
            wsDescriptionTextView.setText(item.getName());
        }

        return rowView;
    }
}
