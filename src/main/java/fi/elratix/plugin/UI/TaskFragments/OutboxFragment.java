/*
 * Shows the shared outbox as a list and lets the user act on single items. rebuildItemList copies
 * the outbox items into items, which feeds the adapter. It drops deleted items and folds automatic
 * online-value items that can still be sent into one summary row. Outbox callbacks from
 * onSendingItem and onOutboxItemsChanged are posted as messages to refreshHandler, while
 * onStateChange and F set the online flag shown in statusText. Clicking an item opens a dialog to
 * delete it, send it, or relaunch its menu item in MainViewActivity, and a(int, int, Intent)
 * writes the status returned by that launch back into the outbox.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.elratix.plugin.Analytics;
import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.LaunchSource;
import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxItem2;
import fi.elratix.plugin.OutboxItemType;
import fi.elratix.plugin.OutboxObserverRegistry;
import fi.elratix.plugin.OutboxStateListener;
import fi.elratix.plugin.OutboxItemListener;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.RequestCodes;
import fi.elratix.plugin.UI.AlertDialogBuilder;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.plugin.UI.MainViewActivity;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OutboxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OutboxStateListener, OutboxItemListener {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "OutboxFragment";
	
	/**
	 * Alias of this, handed to refreshHandler and to the outbox notifier.
	 */
	OutboxFragment self = this;
	
	FragmentViewListener listener;
	ListView listView;
	Activity activity;
	Context context;
	OutboxAdapter adapter;
	TextView topText;
	TextView statusText;
	
	int clickedId = 1;
	/**
	 * Online state as last reported by the observer registry; shown in statusText and checked when
	 * the send button is pressed.
	 */
	boolean online;
	/**
	 * Rows given to the adapter, cleared and refilled by rebuildItemList before each
	 * adapter.setItems call.
	 */
	ArrayList <OutboxItem> items;
	ArrayList <OutboxItem> tempItems;
	long lastItemId = -1;
	
	/**
	 * Created only in a(LayoutInflater, ...) and kept when the view is inflated again;
	 * onSendingItem and onOutboxItemsChanged need it to exist.
	 */
	protected OutboxRefreshHandler refreshHandler;
	Runnable updateTask = new OutboxUpdateTask(this);
	
	public OutboxFragment()
	{
		clickedId = 0;
		online = false;
		items = new ArrayList <OutboxItem>();
		tempItems = new ArrayList<OutboxItem>();
	}
	
	/**
	 * Shows the online flag, plus the outbox okToSend and sending flags when AppState asks for
	 * detailed status.
	 */
	private void updateStatusText()
	{		
		if (AppState.showDetailedStatus())
		{
			boolean okToSend = AppState.getInstance().getOutbox().isOkToSend();
			boolean inSending = AppState.getInstance().getOutbox().isSending();
			statusText.setText("online: " + online + " okToSend: " + okToSend + " sending:" + inSending );
		}
		else
		{
			statusText.setText("online: " + online);
		}
	}
	
	/**
	 * Example: two done items and one error item with sendCount 1 of maxSendCount 3 give one row
	 * titled 2/3 Online value items, with status error and the three send counts summed.
	 */
	private void rebuildItemList()
	{		
		items.clear();
		
		// online value items that can still be sent are shown as one summary row
		OutboxItem onlineItem = new OutboxItem();
		onlineItem.status = OutboxItem2.done;	
	
		int onlineDone = 0;
		int onlineCount = 0;
		
		ArrayList <OutboxItem> items2 = AppState.getInstance().getOutbox().getItems();
		
		for(OutboxItem item : items2)
		{
			DebugLog.log(DEBUG,TAG, "item: " + item.id);
			DebugLog.log(DEBUG,TAG, "item: " + item.status);
			DebugLog.log(DEBUG,TAG, "sendCount: " + item.sendCount);
			DebugLog.log(DEBUG,TAG, "maxSendCount" + item.maxSendCount);
			
			// do not add outbox items that have been marked as deleted
			if (item.status == OutboxItem2.deleted)
				continue;
			
			if (item.type == OutboxItemType.OnlineValues && item.manualSend == false)
			{
				// An errored item that has reached its send limit, such as sendCount 3 with
				// maxSendCount 3, is not folded in and gets its own row.
				if (item.status == OutboxItem2.error && item.sendCount >= item.maxSendCount)
				{
					DebugLog.log(DEBUG, TAG, "setItems: " + item.id + " " + item.status + " " + item.sendCount + " " + item.type );
					items.add(item);
				}
				else
				{
					++onlineCount;
					
					// The summary takes the status of the last non-done item, so it stays done
					// only when every folded item is done.
					if (item.status != OutboxItem2.done)
						onlineItem.status = item.status;
					else
						++onlineDone;
					
					// Id -2 marks the summary row; onItemClick returns early for that id.
					onlineItem.id = -2;
					onlineItem.sendCount += item.sendCount;
					onlineItem.type = OutboxItemType.OnlineValues;
					// The title is rewritten on each pass, so after the loop it holds the final
					// totals.
					onlineItem.title = "" + onlineDone + "/" + onlineCount + " Online value items";
					onlineItem.subtitle = onlineItem.title;
				}
			}
			else
			{
				DebugLog.log(DEBUG, TAG, "setItems: " + item.id + " " + item.status + " " + item.sendCount + " " + item.type );
				items.add(item);
			}			
		}
		
		// The summary row comes after all individual rows and only when at least one item was
		// folded in.
		if (onlineCount > 0)
			items.add(onlineItem);
	}
	
	@Override
	public void onOutboxItemUpdated(OutboxItem item) { }
	
	@Override
	public void F()
	{
		// The value returned by register is taken as the current online state and shown at once.
		online = OutboxObserverRegistry.getInstance().register(AppState.getInstance().stateKey, this);
		updateStatusText();
		
		super.F();
	}
	
	@Override
	public void G()
	{
		// Removes this fragment from the registry under the same stateKey used to register it.
		OutboxObserverRegistry.getInstance().unregister(AppState.getInstance().stateKey, this);
		super.G();
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		DebugLog.log(DEBUG, TAG, "onCreateView start" );
		
		activity = super.r();
		context = super.r().getBaseContext();

		View view = inflater.inflate(R.layout.plugin_ui_taskfragments_outbox_fragment, container, false);
		
		// The root stays transparent; the AppState background color goes on the inner layout
		// instead.
		view.setBackgroundColor(0);
		
		topText = (TextView)view.findViewById(R.id.outbox_toptext_fragment);
		statusText = (TextView)view.findViewById(R.id.outbox_toptext2_fragment);
		
		topText.setTextColor(AppState.getTextColor());
		statusText.setTextColor(AppState.getTextColor());
		
		LinearLayout statusLayout = (LinearLayout) view.findViewById(R.id.outbox_view_fragment);
		statusLayout.setBackgroundColor(AppState.getBackgroundColor());
		
		// listView is replaced when a new view is inflated, so its click listener and styling are
		// applied to each new list.
		ListView inflatedList = (ListView) view.findViewById(R.id.outbox_item_list_fragment);
		if (listView != inflatedList)
		{
			DebugLog.log(DEBUG, TAG, "installedList is null" );
			listView = (ListView) view.findViewById(R.id.outbox_item_list_fragment);
					
			listView.setOnItemClickListener(this);
			
			// The divider fades from the background color to the accent color and back, and is
			// drawn 2 pixels high.
			int gradColors[] = new int[3];
			
			gradColors[0] = AppState.getBackgroundColor();
			gradColors[1] = AppState.getAccentColor();
			gradColors[2] = AppState.getBackgroundColor();
			
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,gradColors);
			listView.setDivider(gradientDrawable);
			listView.setSelector(PluginUtils.createSelector(AppState.getAccentColor(), 0));
			// A transparent cache color hint keeps the list from painting a solid color behind the
			// rows while it scrolls.
			listView.setCacheColorHint( Color.argb(0, 0, 0, 0) ); 
			listView.setDividerHeight(2);
		}		
		
		if (refreshHandler == null)
		{
			DebugLog.log(DEBUG, TAG, "set outboxHandler OutboxFragmentRefreshHandler" );
			refreshHandler = new OutboxRefreshHandler(self);
		}
		
		if (AppState.getInstance() != null )
			AppState.getInstance().getOutboxNotifier().addListener(self);
		
		rebuildItemList();
		
		// A newly inflated ListView has no adapter, so one is created; otherwise the existing
		// adapter field is reused.
		if (listView.getAdapter() == null)
		{
			DebugLog.log(DEBUG, TAG, "set new adapter" );
			adapter = new OutboxAdapter(this, context);
			listView.setAdapter(adapter);			
		}
		
		adapter.setSendingItem(AppState.getInstance().getOutbox().getSendingItemId());
		adapter.setItems(items,false);
		
		OutboxObserverRegistry.getInstance().register(AppState.getInstance().stateKey, this);
		
		if (AppState.showDetailedStatus())
		{
			boolean okToSend = AppState.getInstance().getOutbox().isOkToSend();
			boolean inSending = AppState.getInstance().getOutbox().isSending();
			statusText.setText("online: " + online + " okToSend: " + okToSend + " sending:" + inSending );
		}
		else
		{
			statusText.setText("online: " + online);
		}
		
		return view;
	}
	
	/**
	 * Refreshes the list from the outbox and attaches an adapter first if the list has none; the
	 * rows are then passed with the flag true.
	 */
	public void a()
	{
		rebuildItemList();
		
		DebugLog.log(false, TAG, "onOutboxItemsChanged templist has " + items.size());
		
		if (listView.getAdapter()== null)
		{
			adapter = new OutboxAdapter(this, context);
			listView.setAdapter(adapter);
		}
		
		DebugLog.log(false, TAG, "set items resetSendingItem true " + items.size());
		adapter.setItems(items,true);
	}
	
	@Override
	public void onClick(View v)
	{
		// Ends the fragment with an empty result through the host's listener.
		listener.onFragmentFinished("");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning false leaves long clicks unhandled.
		return false;
	}

	/**
	 * Opens a dialog with the item's creation time and status text. It always has delete and
	 * cancel buttons, and, depending on status, an OK button that relaunches a waiting task or a
	 * send button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (id == -2)
			return; //special item
		
		DebugLog.log(false, TAG, "onItemClick, pos: " + position + " id: " + id);
		
		Analytics.track(false,"PluginOutboxItem clicked");
		
		final OutboxItem clickedItem = (OutboxItem)parent.getItemAtPosition(position);
		
		// The dialog is skipped only when the adapter id is -1 and the item is an online-value
		// item.
		if( id != -1 || clickedItem.type != OutboxItemType.OnlineValues)
		{
			AlertDialogBuilder dialogbuilder = new AlertDialogBuilder(activity);
			dialogbuilder.setDialogColors(AppState.getBackgroundColor(), AppState.getTextColor());
			dialogbuilder.setDialogIcon(new BitmapDrawable(s(),AppState.getInstance().getIcon()));
			dialogbuilder.setCancelable(false);
			
			String timeString = "";
			
			// The item id is read as its creation time in milliseconds; an id of zero or less
			// leaves the time string empty.
			long createTimeMillisecond = clickedItem.id;
			
			if (createTimeMillisecond > 0) 
			{
				// create time date object
				Date createTimeDate = new Date(createTimeMillisecond);
				
				Calendar cal = Calendar.getInstance();	
				cal.setTime(createTimeDate);
				
				// Calendar.MONTH is zero-based, hence the +1; minutes below 10 are padded, so hour
				// 9 and minute 5 print as 9:05.
				timeString += cal.get(Calendar.DATE)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR)+" "+cal.get(Calendar.HOUR_OF_DAY)+":";
				
				int minutes = cal.get(Calendar.MINUTE); 
				
				if (minutes < 10) 
			   	{
			   		timeString += "0"+minutes;
			   	}
			   	else 
			   	{
			   		timeString += minutes;
			   	}
			}
			
			String messageText = activity.getString(R.string.outbox_dialog_text_created, timeString);
			
			// Items in defaultcase or waitinguseraction add infoText and done items add
			// resultText; other statuses add nothing after the created line.
			if (clickedItem.status == OutboxItem2.defaultcase)
				messageText += clickedItem.infoText + "\n\n";
			
			if (clickedItem.status == OutboxItem2.waitinguseraction)
				messageText += clickedItem.infoText + "\n\n";
			else if (clickedItem.status == OutboxItem2.done)
				messageText += clickedItem.resultText + "\n\n";
			
			dialogbuilder.setDialogMessage(messageText);
			
			dialogbuilder.setFirstButton(activity.getString(R.string.outbox_dialog_delete),
			new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {	        	            
			    	DebugLog.log(false, TAG, "******* onItemClick *******  -----  Delete  -----  ");  
			        dialog.cancel();
			        
			        // Deletion runs on its own thread rather than on the UI thread.
			        new Thread(new DeleteOutboxItemTask(this, clickedItem)).start();
			        
			        Analytics.endEvent();
			    }
			});
	        
			if (clickedItem.status == OutboxItem2.waitinguseraction)
			{	        	
				dialogbuilder.setSecondButton(activity.getString(R.string.outbox_dialog_ok),
				new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {	        	            
				    	DebugLog.log(false, TAG, "******* onItemClick *******  -----  OK  -----  ");    
				    	dialog.cancel();
				    	
				    	// wsInput is unescaped and parsed as name/value pairs to find MenuitemId;
				    	// a missing key yields -1, which leads to the error toast below.
				    	if(clickedItem.wsInput != null)
				    	{	     
				    		String menuItemIdString = "-1";
				    		
							String menuItemIdJSON = PluginUtils.unescape(clickedItem.wsInput);
							ArrayList menuItemValues = PluginUtils.parseNameValuePairs(menuItemIdJSON);
							menuItemIdString = PluginUtils.getValue(menuItemValues, "MenuitemId", "-1");
							
							if (menuItemIdString != null  && menuItemIdString.length() > 0 && !menuItemIdString.equals("-1") )
							{
								//get menu item id
								try 
								{					
									// Only a positive numeric id launches; a non-numeric value
									// throws, and the catch below logs it.
									Long itemId = Long.parseLong(menuItemIdString);
									
									if (itemId > 0)
									{					
										// The launch goes ahead only when AppState.prepareLaunch
										// returns true.
										boolean state = AppState.getInstance().prepareLaunch(LaunchSource.Mainmenu, "Outbox launch task from mainmenu");
										
										if (state == true)
										{
											DebugLog.log(false, TAG, "start item");
											
											// MainViewActivity receives the menu item id, the raw
											// wsInput and the outbox item id; a(int, int, Intent)
											// later reads outboxitemId from the returned intent.
											Intent i = new Intent(activity, MainViewActivity.class);									
											Bundle b = new Bundle();
											b.putString("MenuitemIdFromOutbox",menuItemIdString); //menuID
									        b.putString("wsInput",clickedItem.wsInput);
									        b.putLong("outboxitemId",clickedItem.id);
									        b.putString("debug", "PluginOutboxFragment waitinguseraction launch MainMenu");
									        i.putExtras(b);
									        activity.startActivityForResult(i, RequestCodes.OUTBOX_LAUNCH);
										}
										else
										{
											DebugLog.log(false, TAG, "no menu");
										}
									}
									else
									{				
										Toast.makeText(activity, "Error in menuitem id: " + itemId, 1).show();
										DebugLog.log(false, TAG, "menuitem id error", DebugLog.ERROR);
									}										
								}
								catch (Exception e)
								{
									DebugLog.log(false, TAG, "catch" + e.getMessage(), DebugLog.ERROR);	
								}
							}
							else
							{
								Toast.makeText(activity, "Error finding menuitem id: " + clickedItem.wsInput, 1).show();
								DebugLog.log(false, TAG, "Error with menuitemid " + menuItemIdString, DebugLog.ERROR);	
							}
				    	} 
				    	else 
				    	{	     
				    		DebugLog.log(false, TAG, "userAction null", DebugLog.ERROR);
				    	}
				    	
				    	Analytics.endEvent();
				    }
				});	
			}
			
			else if ((clickedItem.status != OutboxItem2.done && clickedItem.manualSend) || clickedItem.status == OutboxItem2.defaultcase || clickedItem.status == OutboxItem2.error) 
			{
				//OK button that sends item
				dialogbuilder.setSecondButton(activity.getString(R.string.outbox_dialog_send),
				new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {	        	            
				    	DebugLog.log(false, TAG, "******* onItemClick *******  -----  SEND  -----  ");    
				    	dialog.cancel();
				    	
			    		Analytics.endEvent();
				        	
				    	// online is read when the button is pressed, so a connection lost while
				    	// the dialog was open blocks the send.
				    	if (online)			        		
				    	{
				    		DebugLog.log(false, TAG, "trySendOutBoxItem " + clickedItem.id);				    		
				    		AppState.getInstance().trySendOutboxItem(clickedItem);					    		
				    	}
				    	else
				    	{
				    		Toast.makeText(activity, "Can't send offline", Toast.LENGTH_LONG).show();
				    	}		      
				    }
				});						  
			}
			
			//cancel button
			dialogbuilder.setThirdButton(activity.getString(R.string.outbox_dialog_cancel),
			new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {	        	            
			        dialog.cancel();
			        Analytics.endEvent();					   
			    }
			});
						
			AlertDialog dialog = dialogbuilder.createDialog();
			dialog.show();
		}
	}

	/**
	 * The host activity must implement FragmentViewListener; otherwise a ClassCastException naming
	 * it is thrown.
	 */
	@Override
	public void a(Activity act) 
	{
		super.a(act);
		DebugLog.log(DEBUG, TAG, "onAttach" );
		
		try
		{			
			listener = (FragmentViewListener)act;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(act.toString() + " must implement FragmentViewListener");
		}
		
		DebugLog.log(DEBUG, TAG, "onAttach done" );
	}
	
	@Override
	public void d(Bundle b)
	{
		// listener is set in a(Activity), so that must have run; the listener is told the fragment
		// is ready before super.d runs.
		listener.onFragmentReady();	
		super.d(b);
	}
	
	/**
	 * listView must already exist; an adapter is created and attached here if the list has none
	 * yet.
	 */
	public void setSendingItem(long itemId)
	{
		DebugLog.log(false, TAG, "setSendingItem");
		
		if (listView.getAdapter()== null)
		{
			adapter = new OutboxAdapter(this, context);
			listView.setAdapter(adapter);
		}

		adapter.setSendingItem(itemId);
	}
	
	/**
	 * Posts the id as message 0, so the refresh runs on the handler's thread instead of the
	 * caller's thread.
	 */
	@Override
	public void onSendingItem(long itemId)
	{
		Message message = refreshHandler.obtainMessage(0, Long.valueOf(itemId));
		refreshHandler.sendMessage(message);
	}
	
	@Override
	public void onOutboxItemsChanged() 
	{
		DebugLog.log(false, TAG, "onOutboxItemsChanged ");
		
		// Posts message 1 to refreshHandler instead of touching views from the caller's thread.
		refreshHandler.sendEmptyMessage(1);
	}

	@Override
	public void onStateChange(int state)
	{
	}

	/**
	 * Stores the new online state and refreshes statusText at once.
	 */
	@Override
	public void onStateChange(boolean state)
	{		
		DebugLog.log(false, TAG, "onStateChange: " + state);
		
		online = state;
		
		updateStatusText();
	}

	@Override
	public void onProgress(int percent)
	{
	}	
		
	/**
	 * Acts only when the second argument equals OUTBOX_LAUNCH, the request code used by the
	 * relaunch in onItemClick, and writes the returned status onto the outbox item.
	 */
	@Override
	public void a(int resultCode, int returnCode, Intent intent) 
	{
	    super.a(resultCode, returnCode, intent);
	    
	    DebugLog.log(false,TAG, "onActivityResult");
	    
	    if( returnCode == RequestCodes.OUTBOX_LAUNCH)
	    {
        	Bundle extras = intent.getExtras();
    		
        	if(extras != null)
    		{
        		long outboxitemId = extras.getLong("outboxitemId");
        		String statusString = extras.getString("status");
        		
        		DebugLog.log(false, TAG, "got statusString " + statusString + " for outboxitemId " + outboxitemId);
        		
            	// Status defaults to error. The string is lowercased and matched by enum name, so
            	// DONE becomes done; a null or unknown string throws, the exception is ignored,
            	// and the status stays error.
            	OutboxItem2 status = OutboxItem2.error;
            	
            	try
            	{
            		statusString = statusString.toLowerCase();
            		status = OutboxItem2.valueOf(statusString);
            	}
            	catch(Exception e)
            	{
            	}     
            	
    			// A missing outboxitemId reads as 0 and is skipped, as are negative ids.
    			if (outboxitemId > 0)
    			{
    				DebugLog.log(false, TAG, "Update status to done onActivityResult:  outboxitemId " + outboxitemId);
    				
    				AppState.getInstance().getOutbox().setItemStatus(outboxitemId, status);
    			}
    			else
    			{
    				DebugLog.log(false, TAG, "Update status to done but zero length item");
    			}        			
    		}
    		else
    		{
    			DebugLog.log(false, TAG, "PluginOpenOutboxLaunch but no extras");
    		}
	    }
	}
}
