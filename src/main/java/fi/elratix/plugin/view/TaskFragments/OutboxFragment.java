/*
 * Shows the active plugin's outbox as a filterable list and lets the user delete, ignore, resend
 * or act on single items through a dialog. onCreateView binds to the active plugin, registers the
 * fragment as its outbox listener, builds the status radio filters and fills visibleItems, in
 * which non-manual online-value items are folded into one summary row. The item-level outbox
 * callbacks do not touch views: they post messages to OutboxRefreshHandler, and send progress is
 * posted with runOnUiThread. Network state is tracked between onResume and onPause and feeds the
 * status line and the Send button. onDestroyView unregisters the outbox listener and drops the
 * handler, so callbacks that arrive later only log.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.DeleteMode;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MenuType;
import fi.elratix.plugin.OnlineStateListener;
import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxListener;
import fi.elratix.plugin.OutboxStatus;
import fi.elratix.plugin.OutboxType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginLauncher;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.SendingItemCode;
import fi.elratix.plugin.StateDrawables;
import fi.elratix.plugin.StatusCodes;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.plugin.view.TintAlertDialogBuilder;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the view and as every listener at once: the plugin calls the OutboxListener methods, the
 * network state calls onStateChanged, and the list, radios and dialog buttons call back into the
 * click methods.
 */
public class OutboxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OutboxListener, OnlineStateListener
{
	private static final String TAG = "OutboxFragment";
	private static final boolean DEBUG = false;
	private final static String DOUBLE_NEWLINE = "\n\n";
	/**
	 * Plugin whose outbox is shown, taken from PluginController in onCreateView; onPause and
	 * onDestroyView check it for null because that lookup can fail.
	 */
	PluginItem pluginManager;
	Context context;
	Activity activity;
    PluginViewCallback viewListener;
	PluginOutboxAdapter outboxAdapter;
	ListView itemList;
	TextView titleText;
	TextView statusText;
	/**
	 * Construction time in milliseconds; here it is only written to logs and passed to the refresh
	 * handler, which lets log lines be told apart by fragment instance.
	 */
	long createdTime = -1;
	/**
	 * Created in onCreateView when null and set back to null in onDestroyView; the callbacks copy
	 * it to a local before use.
	 */
	protected OutboxRefreshHandler outboxHandler;
	PluginUserInterface themeSettings;
	RadioButton allRadio;
	RadioButton errorRadio;
	RadioButton doneRadio;
	RadioButton readyRadio;
	RadioButton inboxRadio;
	RadioButton ignoredRadio;

	/**
	 * Set by the first onClick and never cleared here, so each fragment instance sends the empty
	 * title at most once.
	 */
	private boolean closePressed = false;
	OutboxFragment self = this;
	int counter = 0;
	Runnable refreshRunnable = new ListRefresher(this);

	public OutboxFragment()
	{
		createdTime = new Date().getTime();
	}

	/**
	 * Output always begins with a newline; a delete mode other than the three listed yields just
	 * that newline.
	 */
	private String describeDeleteMode(OutboxItem aItem)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n");

		if (aItem.deleteMode == DeleteMode.Delete)
			sb.append("MessageDeleteMode : Delete");

		else if (aItem.deleteMode == DeleteMode.Ignore)
			sb.append("MessageDeleteMode : Ignore");

		else if (aItem.deleteMode == DeleteMode.IgnoreDelete)
			sb.append("MessageDeleteMode : Ignore and Delete");

		return sb.toString();
	}

	/**
	 * Makes visible the one radio that matches aStatus; a status with no radio, such as deleted,
	 * changes nothing. Radios are only ever shown here, which is why fillVisibleItems hides them
	 * all first.
	 */
	private void showStatusRadio(OutboxStatus aStatus)
	{
		if (aStatus == OutboxStatus.error)
		{
			errorRadio.setVisibility(View.VISIBLE);
			return;
		}

		if (aStatus == OutboxStatus.done)
		{
			doneRadio.setVisibility(View.VISIBLE);
			return;
		}

		if (aStatus == OutboxStatus.defaultcase)
		{
			readyRadio.setVisibility(View.VISIBLE);
			return;
		}

		if (aStatus == OutboxStatus.waitinguseraction)
		{
			inboxRadio.setVisibility(View.VISIBLE);
			return;
		}

		if (aStatus == OutboxStatus.ignored)
		{
			ignoredRadio.setVisibility(View.VISIBLE);
			return;
		}
	}

	/**
	 * Builds the dialog text: creation time, then status-specific text, then an optional file note
	 * and the delete mode line.
	 */
	private String buildItemMessage(OutboxItem aItem)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.outbox_dialog_text_created, aItem.getFormattedTime()));

		// defaultcase is tested on its own, outside the chain below; a status holds one value, so
		// at most one of these blocks is appended.
		if (aItem.status == OutboxStatus.defaultcase)
		{
			sb.append(aItem.wsName + DOUBLE_NEWLINE);
		}

		if (aItem.status == OutboxStatus.waitinguseraction)
		{
			sb.append(aItem.wsName + DOUBLE_NEWLINE);
		}

		else if (aItem.status == OutboxStatus.done)
		{
			sb.append(aItem.successMessage + DOUBLE_NEWLINE);
		}

		else if (aItem.status == OutboxStatus.error)
		{
			// Error items show their URL-decoded message content, then the text held in wsMethod
			// under an error history heading.
			sb.append(PluginHelper.urlDecode(aItem.messageContent) + DOUBLE_NEWLINE);
			sb.append("ERROR HISTORY:\n" + aItem.wsMethod + DOUBLE_NEWLINE);
		}

		// The file notes appear only for items sent asynchronously.
		if (aItem.type == OutboxType.File && aItem.sendAsync)
			sb.append("Delete file when done\n");

		else if (aItem.type == OutboxType.AssuredFile && aItem.sendAsync)
			sb.append("Delete assured file when done\n");

		sb.append(describeDeleteMode(aItem));
		return sb.toString();
	}

	/**
	 * Rows given to the adapter, rebuilt by fillVisibleItems; it holds OutboxItem values,
	 * including the synthetic summary row. setItemsFilter reads it without rebuilding, so filters
	 * act on the last fill.
	 */
	ArrayList visibleItems = new ArrayList();

	/**
	 * Refetches the outbox from the plugin and rebuilds visibleItems and the radio visibility;
	 * needs setupRadioButtons to have run, since the radio fields are used directly.
	 */
	private void fillVisibleItems()
	{
		visibleItems.clear();
		// Summary row for folded online-value items; it starts as done and is added only when at
		// least one item was folded.
		OutboxItem combinedOutboxItem = new OutboxItem();
		combinedOutboxItem.status = OutboxStatus.done;

		hideAllRadios();

		ArrayList _items = pluginManager.getOutboxByKey("Outboxfragment filltemplist");
		int combinedCounter = 0;
		int combinedDoneCounter = 0;
		for (int i = 0; i < _items.size(); i++)
		{
			OutboxItem _item = (OutboxItem) _items.get(i);

			// Deleted items are left out of the list but still reach showStatusRadio, which shows
			// nothing for them.
			if (_item.status == OutboxStatus.deleted)
			{
				Logger.log(DEBUG, TAG, "status deleted or type ErrorLogMessage");
			}

			else if (_item.type == OutboxType.OnlineValues && !_item.manualOutbox && (_item.status != OutboxStatus.error || _item.sendCount < _item.sendCountLimit))
			{
				// Non-manual online-value items are folded here, except errored ones that have
				// reached their send limit, which stay as separate rows.
				combinedCounter++;

				if (_item.status != OutboxStatus.done)
				{
					// The summary stays done only while every folded item is done; otherwise it
					// takes the status of the last non-done item seen. Example: folded items done,
					// error (below limit), done give status error and the text "2/3 Online value
					// items".
					combinedOutboxItem.status = _item.status;
				}
				else
					combinedDoneCounter++;

				// The summary row gets timestamp -2; onItemClick returns without a dialog when it
				// receives id -2.
				combinedOutboxItem.timestamp = -2;
				// The summary's send count is the sum of the folded items' counts.
				combinedOutboxItem.sendCount += _item.sendCount;
				combinedOutboxItem.type = OutboxType.OnlineValues;
				combinedOutboxItem.wsDescription = combinedDoneCounter + "/" + combinedCounter + " Online value items";
				combinedOutboxItem.doneMessage = combinedDoneCounter + "/" + combinedCounter + " Online value items";
			}
			else
			{
				Logger.log(DEBUG, TAG, "add");
				visibleItems.add(_item);
			}

			// Runs for every fetched item, folded or not, so a status that only appears inside the
			// summary still gets its radio.
			showStatusRadio(_item.status);

		}

		// The summary row is appended last, after all separate items.
		if (combinedCounter > 0)
			visibleItems.add(combinedOutboxItem);

		// The all filter is visible only when at least one row exists.
		if (visibleItems.size() > 0)
			allRadio.setVisibility(View.VISIBLE);
		else
			allRadio.setVisibility(View.GONE);
	}

	/**
	 * Items in ignore mode whose last send time is more than a week old may be deleted.
	 * 
	 * @param aItem
	 * @return boolean
	 */
	private boolean isOkToDeleteIgnored(OutboxItem aItem)
	{
		boolean ok = false;
		// A timeOffset of zero or less never qualifies, whatever its age.
		if (aItem.deleteMode == DeleteMode.Ignore && aItem.timeOffset > 0)
		{
			long now = System.currentTimeMillis();
			// 1000*60*60*24*7 is 604,800,000 ms, seven days, which fits in an int. Example: with
			// now at 1,000,000,000,000, any timeOffset below 999,395,200,000 qualifies.
			long beforAWeek = now - (1000 * 60 * 60 * 24 * 7);
			Logger.log(DEBUG, TAG, "Compare times " + aItem.timeOffset + " to ( < ) " + beforAWeek);
			if (aItem.timeOffset < beforAWeek)
			{
				ok = true;
			}
		}

		Logger.log(DEBUG, TAG, "okToDeleteInIgnoreModeBasedOnLastSendTimeStamp return " + ok);
		return ok;
	}

	/**
	 * Needs outboxAdapter and a filled visibleItems, so it runs after fillVisibleItems.
	 * setSendingItem appends the sending stamp to the title, but the title is then replaced with
	 * the row count, so the stamp does not stay visible.
	 */
	private void setInitialItems()
	{
		Logger.log(DEBUG, TAG, "setInitItemsToAdapter");
		setSendingItem(pluginManager.getOutboxTimestamp(), "setInitItemsToAdapter");
		outboxAdapter.setItemsWithStatus(visibleItems, false, OutboxStatus.all);
		titleText.setText(activity.getString(R.string.outbox_title_text_items, visibleItems.size()));
		allRadio.setChecked(true);
	}

	/**
	 * Uses the radio fields set by setupRadioButtons, so it fails if called before them.
	 */
	private void hideAllRadios()
	{
		allRadio.setVisibility(View.GONE);
		errorRadio.setVisibility(View.GONE);
		doneRadio.setVisibility(View.GONE);
		readyRadio.setVisibility(View.GONE);
		inboxRadio.setVisibility(View.GONE);
		ignoredRadio.setVisibility(View.GONE);
	}

	/**
	 * Each radio gets the theme text color, a checkable tinted icon and its own filter listener
	 * built with this fragment. The all radio is tinted with the foreground color; the others pass
	 * a fixed color through contrastColor.
	 */
	private void setupRadioButtons(View v)
	{
		allRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_all);
		allRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(allRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.storage, themeSettings.getForegroundColor(), context));
		allRadio.setChecked(true);

		allRadio.setOnCheckedChangeListener(new FilterAllListener(this));

		errorRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_error);
		errorRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(errorRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.cancel, themeSettings.contrastColor(Color.RED), context));
		errorRadio.setOnCheckedChangeListener(new FilterErrorListener(this));

		doneRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_done);
		doneRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(doneRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.checkmark, themeSettings.contrastColor(Color.GREEN), context));
		doneRadio.setOnCheckedChangeListener(new FilterDoneListener(this));

		readyRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_ready);
		readyRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(readyRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.info, themeSettings.contrastColor(Color.WHITE), context));
		readyRadio.setOnCheckedChangeListener(new FilterDefaultListener(this));


		inboxRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_inbox);
		inboxRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(inboxRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.inbox, themeSettings.contrastColor(Color.YELLOW), context));
		inboxRadio.setOnCheckedChangeListener(new FilterWaitingListener(this));

		ignoredRadio = (RadioButton) v.findViewById(R.id.outbox_fragment_radiobutton_ignored);
		ignoredRadio.setTextColor(themeSettings.getTextColor());
		PluginHelper.setRadioButtonBackground(ignoredRadio, StateDrawables.createCheckableTintedDrawable(R.drawable.delete, themeSettings.contrastColor(Color.MAGENTA), context));
		ignoredRadio.setOnCheckedChangeListener(new FilterIgnoredListener(this));
	}

	/**
	 * Last known network state: set from registerListener in onResume and from onStateChanged, and
	 * checked before a manual send.
	 */
	boolean online = false;

	/**
	 * In debug mode the line also shows whether the plugin is ok to send and is sending.
	 */
	private void updateStatusText()
	{
		if (AppUtils.isDebugMode())
		{
			boolean okToSend = pluginManager.isOkToSend();
			boolean sending = pluginManager.isSending();
			statusText.setText("online: " + online + " okToSend: " + okToSend + " sending:" + sending);
		}
		else
			statusText.setText("online: " + online);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.log(DEBUG, TAG, this.createdTime + "onCreateView start");
		// Both the activity and its base context are kept; the base context is used for drawables
		// and the activity for strings, adapters and dialogs.
		activity = super.getActivity();
		context = super.getActivity().getBaseContext();

		View v = inflater.inflate(R.layout.plugin_ui_taskfragments_outbox_fragment, container, false);
		v.setBackgroundColor(Color.TRANSPARENT);
		titleText = (TextView) v.findViewById(R.id.outbox_toptext_fragment);
		statusText = (TextView) v.findViewById(R.id.outbox_toptext2_fragment);

		try
		{
			// Any exception from here on is only logged, and the inflated view is returned with
			// whatever was set up before the failure.
			pluginManager = PluginController.getInstance().getActivePlugin();
			themeSettings = PluginController.getInstance().getActivePluginUserInterface("OutboxFragmnet onCreateView");
			pluginManager.showOutbox(activity);

			titleText.setTextColor(themeSettings.getTextColor());
			statusText.setTextColor(themeSettings.getTextColor());

			LinearLayout layout = (LinearLayout) v.findViewById(R.id.outbox_view_fragment);

			layout.setBackgroundColor(themeSettings.getBackgroundColor());

			// The list and its adapter are set up when missing or when the view has been
			// recreated, so each new layout gets its own.
			if (itemList == null || itemList != v.findViewById(R.id.outbox_item_list_fragment))
			{
				Logger.log(DEBUG, TAG, "installedList is null");
				itemList = (ListView) v.findViewById(R.id.outbox_item_list_fragment);
				itemList.setOnItemClickListener(this);

				itemList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, themeSettings.getBackgroundColors()));
				itemList.setSelector(StateDrawables.createGradientStateDrawable(themeSettings.getForegroundColor(), Color.TRANSPARENT));

				itemList.setCacheColorHint(Color.argb(0, 0, 0, 0));
				itemList.setDividerHeight(2);
			}

			// The fragment stays registered until onDestroyView removes it.
			pluginManager.addOutboxListener(self);

			// The radios must exist before fillVisibleItems, which hides and reveals them.
			setupRadioButtons(v);

			fillVisibleItems();

			// A new adapter is made only when the list has none; outboxAdapter must be set before
			// setInitialItems uses it.
			if (itemList.getAdapter() == null)
			{
				Logger.log(DEBUG, TAG, "onCreateView set new adapter");
				outboxAdapter = new PluginOutboxAdapter(activity, themeSettings);
				itemList.setAdapter(outboxAdapter);
			}

			setInitialItems();

			// Same status line as updateStatusText; online still holds its value from before
			// onResume at this point.
			if (AppUtils.isDebugMode())
			{
				boolean okToSend = pluginManager.isOkToSend();
				boolean sending = pluginManager.isSending();
				statusText.setText("online: " + online + " okToSend: " + okToSend + " sending:" + sending);
			}
			else
				statusText.setText("online: " + online);

			// A handler is created only when none exists; after onDestroyView nulls it, the next
			// onCreateView makes a new one.
			if (outboxHandler == null)
			{
				Logger.log(DEBUG, TAG, "set outboxHandler OutboxFragmentRefreshHandler");
				outboxHandler = new OutboxRefreshHandler(self, createdTime);
			}

		}
		catch (Exception e)
		{
			Logger.logLevel(DEBUG, TAG, "onCreateView failed: " + e, Log.ERROR);
		}

		return v;

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The plugin stops calling back into this fragment once its view is gone.
		if (pluginManager != null)
			pluginManager.removeOutboxListener(self);

		if (outboxAdapter != null)
		{
			Logger.log(DEBUG, TAG, "clear adapter list " + createdTime);
			outboxAdapter.clear();
		}

		if (outboxHandler != null)
		{
			Logger.log(DEBUG, TAG, "Outboxfragment onDestroyView  CLOSE OUTBOXHANDLER " + createdTime);
			// A null token removes every pending callback and message; nulling the field makes
			// later outbox callbacks log instead of posting.
			outboxHandler.removeCallbacksAndMessages(null);
			outboxHandler = null;
			Logger.log(DEBUG, TAG, "Outboxfragment onDestroyView  CLOSE OUTBOXHANDLER DONE" + createdTime);
		}
	}

	@Override
	public void onPause()
	{
		// The state listener is removed with the plugin id of pluginManager but added in onResume with
		// the active plugin id. The two must match for removal to work.
		PluginController.getNetworkState().unregisterListener(pluginManager != null ? pluginManager.getPluginId() : PluginController.getInstance().getActivePluginId(), this);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// registerListener returns the current state, which seeds online before any onStateChanged
		// arrives.
		online = PluginController.getNetworkState().registerListener(PluginController.getInstance().getActivePluginId(), this);
		updateStatusText();
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Count and send-status changes are not acted on; list refreshes come through onItemAdded,
	 * onOutboxChanged and onItemUpdated.
	 */
	@Override
	public void onCountChanged(int count)
	{

	}

	@Override
	public void onStateChanged(boolean isOnline)
	{
		Logger.log(DEBUG, TAG, "onStateChange: " + isOnline);
		this.online = isOnline;
		updateStatusText();
	}

	@Override
	public void onItemUpdated(long aItemStamp)
	{
		Logger.log(DEBUG, TAG, "onOutboxItemsChanged " + aItemStamp + " " + createdTime);
		// what carries the SendingItem code and obj the item's timestamp, boxed as a Long.
		Message msg = new Message();
		msg.what = SendingItemCode.SendingItem.getCode();
		msg.obj = aItemStamp;

		// The field is copied to a local first because onDestroyView can set it to null between the check and
		// the send.
		Handler handler = outboxHandler;
		if (handler != null)
			handler.sendMessage(msg);
		else
			Logger.log(DEBUG, TAG, "onCurrentSendingItem outboxhandler null");
	}

	@Override
	public void onSendStatusChanged(int status)
	{

	}

	@Override
	public void onSendProgress(int progress)
	{
		Logger.log(DEBUG, TAG, "So progress is now " + progress);
		// Progress is applied on the UI thread; without an adapter a general refresh runnable is
		// posted instead of the progress update.
		if (outboxAdapter != null)
			activity.runOnUiThread(new SendProgressUpdater(this, progress));
		else
		{
			Logger.log(DEBUG, TAG, "currentSendItemProgressBar is NULL");
			activity.runOnUiThread(new AdapterRefresher(this));
			Logger.log(DEBUG, TAG, "currentSendItemProgressBar is NULL, notified data set changed");
		}
	}

	@Override
	public void onItemAdded(OutboxItem item)
	{
		Logger.log(DEBUG, TAG, "onOutboxItemsChanged " + item.timestamp + " " + createdTime);

		// Added items and whole-outbox changes send the same refresh code, so the handler receives
		// identical messages for both.
		Handler handler = outboxHandler;
		if (handler != null)
			handler.sendEmptyMessage(SendingItemCode.SendingItemRefresh.getCode());
		else
			Logger.log(DEBUG, TAG, "onOutboxItemChanged outboxhandler null");
	}

	@Override
	public void onOutboxChanged()
	{
		Logger.log(DEBUG, TAG, "onOutboxItemsChanged " + createdTime);

		Handler handler = outboxHandler;
		if (handler != null)
			handler.sendEmptyMessage(SendingItemCode.SendingItemRefresh.getCode());
		else
			Logger.log(DEBUG, TAG, "onOutboxItemsChanged outboxhandler null");
	}

	/**
	 * Filters the existing visibleItems by aStatus without refetching from the plugin, creating an
	 * adapter first if the list has none.
	 */
	public void setItemsFilter(OutboxStatus aStatus)
	{
		Logger.log(DEBUG, TAG, "onOutboxItemsChanged visibleItemsList has " + visibleItems.size());

		if (itemList.getAdapter() == null)
		{
			Logger.log(DEBUG, TAG, "setItemsFilter new adapter");
			outboxAdapter = new PluginOutboxAdapter(activity, themeSettings);
			itemList.setAdapter(outboxAdapter);
		}

		Logger.log(DEBUG, TAG, "set items resetSendingItem true " + visibleItems.size());
		outboxAdapter.setItemsWithStatus(visibleItems, true, aStatus);
	}

	@Override
	public void onClick(View v)
	{
		if (closePressed)
		{
			Logger.log(DEBUG, TAG, "Close button already pressed, do nothing");
			return;
		}

		closePressed = true;
		// An empty title is passed to the host activity through viewListener.
		viewListener.onTitleChanged("");
	}

	@Override
	public void onItemClick(final AdapterView parent, View v, final int position, long id)
	{
		Logger.log(DEBUG, TAG, "onItemClick, pos: " + position + " id: " + id);
		// The row is read before the id checks, so skipped rows are still fetched.
		final OutboxItem item = (OutboxItem) parent.getItemAtPosition(position);
		TintAlertDialogBuilder builder = null;

		// Rows with id -2 get no dialog; id -1 is skipped only for online-value items.
		if (id == -2)
			return;

		else if (id == -1 && item.type == OutboxType.OnlineValues)
			return;

		else
		{
			// Paused until a dialog button resumes it, so only rows that open the dialog pause.
			pluginManager.setOutboxValue("PluginOutboxItem clicked");
			builder = new TintAlertDialogBuilder(activity, themeSettings);
			builder.setIcon(new BitmapDrawable(getResources(), themeSettings.getIcon()));
			builder.setCancelable(false);
			builder.setMessage(buildItemMessage(item));
		}

		// Example: an Ignore-mode item last sent eight days ago passes here and gets Delete; one
		// sent yesterday does not.
		boolean okToDeleteInIgnoreModeBasedTimeStamp = isOkToDeleteIgnored(item);

		// Make sure that status is ok to be deleted!!!
		if (item.deleteMode == DeleteMode.Delete || (item.deleteMode == DeleteMode.IgnoreDelete && item.status == OutboxStatus.ignored) || okToDeleteInIgnoreModeBasedTimeStamp || item.status == OutboxStatus.done || item.type == OutboxType.ErrorLogMessage)
		{
			// Delete is offered when deleteMode is Delete, when an IgnoreDelete item is already
			// ignored, when an Ignore item is over a week old, for done items and for error-log
			// messages.
			Logger.log(DEBUG, TAG, "SET POSITIVE BUTTON DELETE");
			item.save(false);
			builder.setPositiveButton(activity.getString(R.string.outbox_dialog_delete), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Logger.log(DEBUG, TAG, "******* onItemClick *******  -----  Delete  -----  ");
					dialog.cancel();
					// Deletion runs on a new thread, not the UI thread, with the fragment and the
					// chosen item.
					new Thread(new DeleteClickRunnable(OutboxFragment.this, item)).start();
				}
			});
		}

		// The ignore button is set only when the delete branch did not set the positive button.
		else if (item.deleteMode != DeleteMode.Delete && item.status != OutboxStatus.ignored && item.status != OutboxStatus.done)
		{
			// Reached only by items that are neither ignored nor done and did not qualify for
			// Delete; ignored items that do not qualify get no positive button at all.
			builder.setPositiveButton(activity.getString(R.string.outbox_dialog_ignore), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Logger.log(DEBUG, TAG, "******* onItemClick *******  -----  Ignore  -----  ");
					dialog.cancel();
					// Like Delete, ignoring runs on its own thread.
					new Thread(new IgnoreClickRunnable(OutboxFragment.this, item)).start();
				}
			});
		}

		if (item.status == OutboxStatus.waitinguseraction)
		{
			builder.setNeutralButton(activity.getString(R.string.outbox_dialog_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Logger.log(DEBUG, TAG, "******* onItemClick *******  -----  OK  -----  ");
					dialog.cancel();
					// Start main menu with the menu item id found in the ws input

					String errorMsg = null;

					if (item.wsUrl != null)
					{

						// wsUrl is URL-decoded, parsed into key values and searched for MenuitemId
						// with "-1" as default, so a missing key ends in the error branch below.
						String menuitemId = PluginHelper.findValueOrDefault(PluginHelper.parseKeyValues(PluginHelper.urlDecode(item.wsUrl)), "MenuitemId", "-1");
						if (menuitemId != null && menuitemId.length() > 0 && !menuitemId.equals("-1"))
						{
							try
							{

								Logger.log(DEBUG, TAG, "start item");
								Bundle bundle = new Bundle();
								bundle.putString("MenuitemIdFromOutbox", menuitemId);
								bundle.putString("wsInput", item.wsUrl);
								bundle.putLong("outboxitemId", item.timestamp);
								bundle.putString("debug", "PluginOutboxFragment waitinguseraction launch MainMenu");
								// The menu is started for a result, which comes back to onActivityResult.
								PluginLauncher.start(new ContextWrapper(activity)
								{
									@Override
									public void startActivity(Intent intent)
									{
										// Any startActivity call made on this wrapper becomes the
										// fragment's startActivityForResult with request code
										// code104.
										OutboxFragment.this.startActivityForResult(intent, StatusCodes.code104);
									}
								}, MenuType.Mainmenu, bundle);

							}
							catch (Exception e)
							{
								// A launch failure is only recorded in errorMsg and logged; the
								// dialog is already closed.
								errorMsg = "catch" + e.getMessage();
							}

						}
						else
							errorMsg = "Error with menuitemid " + menuitemId;

					}
					else
						errorMsg = "userAction null";

					// Errors are logged and nothing more; setOutboxName runs on every path,
					// success or not.
					if (errorMsg != null)
						Logger.logLevel(DEBUG, TAG, errorMsg, Log.ERROR);

					pluginManager.setOutboxName("Outbox fragment ok button");
				}
			});
		}
		else if ((item.status != OutboxStatus.done && item.manualOutbox) || item.status == OutboxStatus.defaultcase || item.status == OutboxStatus.error || item.status == OutboxStatus.ignored)
		{
			// Send is offered for unfinished manual items and for ready, error or ignored items;
			// waiting items get OK instead, since this is the else branch.
			builder.setNeutralButton(activity.getString(R.string.outbox_dialog_send), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Logger.log(DEBUG, TAG, "******* onItemClick *******  -----  SEND  -----  ");
					dialog.cancel();

					// Offline, only a toast is shown and nothing is sent; setOutboxName still runs
					// on both paths.
					if (!online)
					{
						Toast.makeText(activity, "Can't send offline", Toast.LENGTH_LONG).show();
					}
					else
					{
						Logger.log(DEBUG, TAG, "trySendOutBoxItem " + item.timestamp);
						pluginManager.trySendOutboxItem(item, "Outboxframent neutral button");
					}

					pluginManager.setOutboxName("PluginOutboxItem clicked send");
				}
			});
		}

		// Cancel is on every dialog; with setCancelable(false) a button press is the only way to
		// close it.
		builder.setNegativeButton(activity.getString(R.string.outbox_dialog_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				pluginManager.setOutboxName("OutboxFragment cancelButton");

			}
		});

		builder.create().show();
	}

	@Override
	public boolean onItemLongClick(AdapterView aParent, View aView, int aPosition, long aTimeStamp)
	{
		// Returning false leaves the long press unconsumed.
		return false;

	}

	/**
	 * Unlike setItemsFilter, this refetches the outbox through fillVisibleItems before handing the
	 * rows to the adapter; aCaller is not used beyond logging elsewhere.
	 */
	public void refreshAllItems(String aCaller)
	{
		Logger.log(DEBUG, TAG, "setItemsRefreshAll visibleItemsList has " + visibleItems.size());

		if (itemList.getAdapter() == null)
		{
			Logger.log(DEBUG, TAG, "setItemsRefreshAll new adapter");
			outboxAdapter = new PluginOutboxAdapter(activity, themeSettings);
			itemList.setAdapter(outboxAdapter);
		}

		this.fillVisibleItems();

		Logger.log(DEBUG, TAG, "set items resetSendingItem true " + visibleItems.size());
		// setItems returns the count used in the title; when it is zero the all filter is checked
		// again.
		int itemCount = outboxAdapter.setItems(visibleItems, true);

		if (itemCount == 0)
			allRadio.setChecked(true);

		titleText.setText(activity.getString(R.string.outbox_title_text_items, itemCount));
	}

	/**
	 * Creates an adapter if the list has none, then appends the stamp to the current title and
	 * passes it to the adapter.
	 */
	public void setSendingItem(long aSendingTimeStamp, String aCaller)
	{
		Logger.log(DEBUG, TAG, "setSendingItem, caller " + aCaller + " createdtime:" + this.createdTime);

		if (itemList.getAdapter() == null)
		{
			Logger.log(DEBUG, TAG, "setSendingItem new adapter");
			outboxAdapter = new PluginOutboxAdapter(activity, themeSettings);
			itemList.setAdapter(outboxAdapter);
		}

		// The stamp is appended to whatever title is showing; refreshAllItems and setInitialItems
		// replace the title outright.
		titleText.setText(titleText.getText() + " ,now sending : " + aSendingTimeStamp);
		outboxAdapter.setSendingItem(aSendingTimeStamp, "OutboxFragment setSendingItem");
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
        // viewListener is set in onAttach, so this relies on onAttach having run first.
        viewListener.onShown();
        super.onActivityCreated(state);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log(DEBUG, TAG, "onActivityResult");
		// Only code104, the result MenuActivity returns with the outbox intent, is handled. All other
		// result codes are ignored after the super call.
		if (resultCode == StatusCodes.code104)
		{
			String debugMsg = "";

			// The result intent carries the item id and a status name as extras.
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				long outboxItem = extras.getLong("outboxitemId");
				String resultString = extras.getString("status");
				Logger.log(DEBUG, TAG, "got statusString " + resultString + " for outboxitemId " + outboxItem);

				// Error is the fallback when the status string is missing or names no
				// OutboxStatus.
				OutboxStatus status = OutboxStatus.error;
				try
				{
					// The name is lower-cased before lookup. Example: "DONE" becomes done; a null
					// string throws, the exception is swallowed and error stays.
					status = OutboxStatus.valueOf(resultString.toLowerCase(AppUtils.locale));

				}
				catch (Exception e1)
				{

				}

				// Only a positive item id updates the plugin and returns early; a zero id falls
				// through to the log below.
				if (outboxItem > 0)
				{

					debugMsg = "Update status to done onActivityResult:  outboxitemId " + outboxItem;
					Logger.log(DEBUG, TAG, debugMsg);
					pluginManager.updateOutboxItem(outboxItem, status, "OutboxFragment onActivityResult");
					return;
				}
				else
					debugMsg = "Update status to done but zero length item";
			}
			else
				debugMsg = "PluginOpenOutboxLaunch but no extras";

			Logger.log(DEBUG, TAG, debugMsg);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Logger.log(DEBUG, TAG, "onAttach");

		try
		{
			// The host must implement PluginViewCallback; the cast failure is rethrown with a
			// message naming the activity.
			this.viewListener = (PluginViewCallback) activity;
		}
		catch (ClassCastException e)
		{
			// The hosting activity does not handle all the interfaces of the fragment
			throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
		}
		Logger.log(DEBUG, TAG, "onAttach done");

	}
}
