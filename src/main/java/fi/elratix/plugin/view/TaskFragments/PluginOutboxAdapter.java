/*
 * Shows outbox items as list rows, keeping only those whose status matches the current filter.
 * Callers hand over the full item list through setItems or setItemsWithStatus; the matching items
 * are copied into the list the adapter was built on, and a redraw is posted to the UI thread.
 * Separately, setSendingItem marks one item by timestamp as the one being sent. Its row gets the
 * foreground colour and, for file items, a visible progress bar that getView hands to
 * setSendingItemProgress through a shared field. getItemId returns the timestamp, which is also
 * what the sending mark is compared against.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxStatus;
import fi.elratix.plugin.OutboxType;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter for outbox items
 *
 */
public class PluginOutboxAdapter extends ArrayAdapter<OutboxItem>
{
    private final static String TAG = "PluginOutboxAdapter";
    private static final boolean DEBUG = false;

    /**
     * System layout inflater, fetched once in the constructor and used to build new rows in
     * getView.
     */
    LayoutInflater inflater;
    /**
     * Each adapter instance keeps its own list. It is also the
     * backing list given to super.
     */
    private final ArrayList<OutboxItem> listItems;

    /**
     * Timestamp of the item being sent; -1 means none is marked. Compared with each row's
     * timestamp in getView.
     */
    private long sendingItemId = -1;
    /**
     * Construction time in milliseconds, logged so messages from different adapter instances can
     * be told apart.
     */
    long createdAt = -1;
    /**
     * Progress bar that setSendingItemProgress updates. It starts as a bar created in the
     * constructor and not placed in any row; getView replaces it with the sending row's bar, or
     * sets it to null when that bar's row is recycled for another item.
     */
    ProgressBar sendingProgressBar;
    /**
     * Filter remembered by setItemsWithStatus and reused by setItems; the value all lets every
     * status through.
     */
    OutboxStatus statusFilter = OutboxStatus.all;
    PluginUserInterface userInterface;
    Activity activity;

    /**
     * The listAdapter holds the OutboxItems and shows only the items that match the status filter
     * @param activity
     * @param userInterface
     */
    public PluginOutboxAdapter(Activity activity, PluginUserInterface userInterface) {
        // Calls the private constructor with a new empty list, so only this class decides which
        // list backs the adapter.
        this(activity, userInterface, new ArrayList<OutboxItem>());
    }

    private PluginOutboxAdapter(Activity activity, PluginUserInterface userInterface, ArrayList<OutboxItem> items) {
        super(activity, R.layout.plugin_ui_taskfragments_outbox_row, items);
        listItems = items;
        createdAt = new Date().getTime();
        Logger.log(DEBUG, TAG, "PluginOutBoxAdapter construct " + createdAt);
        this.sendingItemId = -1;
        this.activity = activity;
        this.userInterface = userInterface;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Gives setSendingItemProgress a non-null target before any row has been drawn.
        sendingProgressBar = new ProgressBar(activity);
    }

    /**
     * Fills the shown list with the items that match the given status filter
     * 
     */
    private int applyFilter(OutboxStatus eventFilterStatus, ArrayList<OutboxItem> allItems)
    {
        // Rebuilds this adapter's list in place, so the backing list given to super sees the
        // filtered contents.
        listItems.clear();

        for (OutboxItem o : allItems)
        {
            // Example: with the filter set to done, an item in error is skipped; with the filter
            // set to all, no item is skipped.
            if (eventFilterStatus != OutboxStatus.all && o.status != eventFilterStatus)
            {
                continue;
            }
            Logger.log(DEBUG, TAG, "add item " + o.timestamp + " status" + o.status);

            listItems.add(o);
        }
        // Posting through runOnUiThread lets callers on any thread use this; on the UI thread the
        // refresh runs at once, otherwise it is queued.
        activity.runOnUiThread(new ListRefreshRunnable(this));

        // Returns the count right away, which may be before the posted redraw has run.
        return listItems.size();
    }

    @Override
    public OutboxItem getItem(int position)
    {
        // Positions refer to the filtered list, not to the list passed to setItems.
        return listItems.get(position);
    }

    private String formatSize(File f)
    {
        // Whole kilobytes by integer division: 1536 bytes gives 1k, and anything under 1024 bytes
        // gives 0k.
        long ks = f.length() / 1024;
        return ks + "k";
    }

    public void setSendingItemProgress(int progress)
    {
        // Null after the sending row's bar was taken back by a recycled row; the progress is then
        // only logged.
        if (sendingProgressBar != null)
        {

            Logger.log(DEBUG, TAG, "setCurrentSendingItemProgress " + progress);
            sendingProgressBar.setProgress(progress);
            sendingProgressBar.setVisibility(View.VISIBLE);

        }
        else
        {
            Logger.log(DEBUG, TAG, "currentSendItemProgressBar is null");
        }
    }

    public int setItems(ArrayList<OutboxItem> items, boolean isjobDone)
    {
        Logger.log(DEBUG, TAG, "setItems:Set items visibleItemsList has : " + items.size() + " items");
        // A finished job clears the sending mark before the redraw that applyFilter posts, so that
        // redraw drops the highlight.
        if (isjobDone == true)
        {
            sendingItemId = -1;
        }
        // Keeps whichever filter setItemsWithStatus last stored.
        return applyFilter(statusFilter, items);

    }

    public void setItemsWithStatus(ArrayList<OutboxItem> items, boolean isjobDone, OutboxStatus status)
    {
        Logger.log(DEBUG, TAG, "setItems:Set items visibleItemsList has : " + items.size() + " items");
        if (isjobDone == true)
        {
            sendingItemId = -1;
        }
        // Stored before filtering so that later setItems calls keep this filter.
        statusFilter = status;
        applyFilter(status, items);
        Logger.log(DEBUG, TAG, "setItems:listItems has" + listItems.size());

        Logger.log(DEBUG, TAG, "setItems:Set items notifyDataSetChanged  called , next update toptext " + getCount());

    }

    public void setSendingItem(long timestamp, String caller)
    {
        Logger.log(DEBUG, TAG, "setSendingItem:sending item was " + sendingItemId + " caller: " + caller);
        // Only one id is kept, so any earlier sending item loses its highlight on the redraw.
        sendingItemId = timestamp;
        Logger.log(DEBUG, TAG, "setSendingItem:sending item is now " + sendingItemId);

        activity.runOnUiThread(new SendingItemRefreshRunnable(this));
        Logger.log(DEBUG, TAG, "setSendingItem:after notifyDataSetChanged");

    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public long getItemId(int position)
    {

        // The item's timestamp doubles as its row id and as the key setSendingItem marks.
        return listItems.get(position).timestamp;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        OutboxViewHolder holder;
        final OutboxItem outboxItem = this.getItem(position);

        Logger.log(DEBUG, TAG,
                "time " + createdAt + " getview pos:" + position + " id:" + outboxItem.timestamp + " msg to user title: " + outboxItem.wsDescription + " Status: " + outboxItem.status + " sendingitemid: " + sendingItemId);

        // Holder pattern: a new row has its child views looked up once and cached in its tag, and
        // a recycled row reuses them.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.plugin_ui_taskfragments_outbox_row, null);

            holder = new OutboxViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.plugin_outbox_row);
            holder.icon = (ImageView) convertView.findViewById(R.id.plugin_outbox_status_image);
            holder.title = (TextView) convertView.findViewById(R.id.plugin_outbox_status_text);
            holder.subtitle = (TextView) convertView.findViewById(R.id.plugin_outbox_row_text_message);
            holder.timeText = (TextView) convertView.findViewById(R.id.plugin_outbox_row_error_message);
            holder.statusText = (TextView) convertView.findViewById(R.id.plugin_outbox_row_type);
            holder.sizeText = (TextView) convertView.findViewById(R.id.plugin_outbox_row_automatic);
            holder.errorText = (TextView) convertView.findViewById(R.id.plugin_outbox_row_text_count);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.plugin_outbox_row_sendprogress);
            convertView.setTag(holder);
        }
        else
        {
            holder = (OutboxViewHolder) convertView.getTag();
        }

        holder.title.setTextColor(userInterface.getTextColor());

        // Error-log rows get their own icon and title only when error logging is enabled;
        // otherwise they take the status-based look below.
        if (AppUtils.isErrorLogEnabled() && outboxItem.type == OutboxType.ErrorLogMessage)
        {
            holder.icon.setImageResource(R.drawable.med);
            // Each base colour goes through contrastColor before tinting the icon with SRC_ATOP.
            holder.icon.setColorFilter(userInterface.contrastColor(0xFFFF0000), android.graphics.PorterDuff.Mode.SRC_ATOP);
            holder.title.setText("ErrLogMsg");
        }
        else
        {

            if (outboxItem.status == OutboxStatus.waitinguseraction)
            {
                holder.icon.setImageResource(R.drawable.inbox);
                holder.icon.setColorFilter(userInterface.contrastColor(0xFFFFFF00), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.title.setText("Inbox");
            }
            else if (outboxItem.status == OutboxStatus.done)
            {
                holder.icon.setColorFilter(userInterface.contrastColor(0xFF00FF00), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.icon.setImageResource(R.drawable.checkmark);
                holder.title.setText("Done");
            }
            else if (outboxItem.status == OutboxStatus.error)
            {
                holder.icon.setColorFilter(userInterface.contrastColor(0xFFFF0000), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.icon.setImageResource(R.drawable.cancel);
                holder.title.setText("Error");
            }
            else if (outboxItem.status == OutboxStatus.defaultcase)
            {
                holder.icon.setImageResource(R.drawable.info);
                holder.icon.setColorFilter(userInterface.contrastColor(0xFFFFFFFF), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.title.setText("Ready");
            }
            else if (outboxItem.status == OutboxStatus.ignored)
            {
                holder.icon.setImageResource(R.drawable.delete);
                holder.icon.setColorFilter(userInterface.contrastColor(0xFFFF00FF), android.graphics.PorterDuff.Mode.SRC_ATOP);
                holder.title.setText("Ignored");
            }

        }
        holder.subtitle.setTextColor(userInterface.getTextColor());

        String file_size_str = "";

        // Only file items show a size, and only when the decoded path exists and can be read;
        // otherwise the size part is empty and the line shows just the user id.
        if (outboxItem.type == OutboxType.AssuredFile || outboxItem.type == OutboxType.File)
        {
            File f = new File(PluginHelper.urlDecode(outboxItem.messageContent));
            if (f.exists())
            {
                if (f.canRead())
                {
                    file_size_str = formatSize(f) + " ";
                }
            }
        }
        String time = file_size_str + outboxItem.userId;
        holder.timeText.setText(time);
        holder.timeText.setTextColor(userInterface.getTextColor());

        if (AppUtils.isErrorLogEnabled() && outboxItem.type == OutboxType.ErrorLogMessage)
        {
            String s = outboxItem.messageContent;
            // Long messages are cut: a 60-character message becomes its first 49 characters, while
            // a 50-character message stays whole.
            if (outboxItem.messageContent.length() > 50)
            {
                s = outboxItem.messageContent.substring(0, 49);
            }
            holder.subtitle.setText("ErrorLogMessage: " + s);
        }
        else
        {
            if (outboxItem.status == OutboxStatus.done)
            {
                holder.subtitle.setText(PluginHelper.urlDecode(outboxItem.doneMessage));
            }
            else if (outboxItem.status == OutboxStatus.deleted)
            {
                holder.subtitle.setText("deleted item should not be in this list");
            }
            else
            {
                holder.subtitle.setText(PluginHelper.urlDecode(outboxItem.wsDescription));
            }
        }

        holder.statusText.setTextColor(userInterface.getTextColor());

        // A plain File row keeps F because none of the later branches match its type.
        if (outboxItem.type == OutboxType.File)
        {
            holder.statusText.setText("F");
        }

        if (outboxItem.type == OutboxType.AssuredFile)
        {
            holder.statusText.setText("F.");
        }
        else if (outboxItem.type == OutboxType.WebService)
        {
            holder.statusText.setText("W");
        }
        else if (outboxItem.type == OutboxType.AssuredWebService)
        {
            holder.statusText.setText("W.");
        }
        else if (outboxItem.type == OutboxType.OnlineValues && outboxItem.timestamp != -2)
        {
            holder.statusText.setText("V");
        }
        else if (outboxItem.type == OutboxType.OfflineCodeScan)
        {
            holder.statusText.setText("O");
        }
        else if (outboxItem.type == OutboxType.None || (outboxItem.timestamp == -2 && outboxItem.type == OutboxType.OnlineValues))
        {
            holder.statusText.setText("");
        }
        else if (outboxItem.type == OutboxType.ErrorLogMessage)
        {
            holder.statusText.setText("E");
        }
        holder.sizeText.setTextColor(userInterface.getTextColor());

        // M marks a manual outbox item and A an automatic one.
        if (outboxItem.manualOutbox)
        {
            holder.sizeText.setText("M");
        }
        else
        {
            holder.sizeText.setText("A");
        }

        if (outboxItem.timestamp == -2 && outboxItem.type == OutboxType.OnlineValues)
        {
            holder.sizeText.setText("");
        }

        holder.errorText.setTextColor(userInterface.getTextColor());
        holder.errorText.setText(String.valueOf(outboxItem.sendCount));

        // Only the row whose timestamp equals the sending id is highlighted; every other row is
        // reset to transparent, which recycled rows need.
        if (outboxItem.timestamp == sendingItemId)
        {

            holder.row.setBackgroundColor(userInterface.getForegroundColor());

            if (outboxItem.type == OutboxType.File || outboxItem.type == OutboxType.AssuredFile)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Hands this row's bar to setSendingItemProgress; returning here keeps it visible.
                sendingProgressBar = holder.progressBar;

                return convertView;
            }
        }
        else
        {
            holder.row.setBackgroundColor(0x00000000);
        }
        // This row's bar may still be the shared one from the item it showed before recycling;
        // releasing it stops progress updates from reaching a row that now shows another item.
        if (sendingProgressBar == holder.progressBar)
        {
            sendingProgressBar = null;
        }
        // Rows that are not sending, and sending rows that are not files, both end with the bar
        // hidden.
        holder.progressBar.setVisibility(View.GONE);

        return convertView;
    }

}
