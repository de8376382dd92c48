/*
 * Lists saved scan history and re-runs a chosen entry. AppUtils.loadHistory fills items, which
 * HistoryAdapter shows in the same order, so a click position indexes items directly. A click
 * replaces AppUtils.decodeInformation with a new record holding only the entry's code type. It
 * then passes the stored data to AppUtils.handleDecodeResult and closes this screen.
 */
package fi.elratix.upcode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.Vector;

public class historyActivity extends BaseActivity implements OnItemClickListener 
{
	private Vector items = null; 
	String title = null;
	historyActivity activity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.upcode_history);

		ListView lv = (ListView) findViewById(R.id.history);
		lv.setOnItemClickListener(this);
		// A transparent cache hint stops the list from drawing a solid colour behind rows while it
		// scrolls.
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		lv.setDividerHeight(2);
		
		items = AppUtils.loadHistory(this);
		HistoryAdapter adapter = new HistoryAdapter(getApplicationContext(), R.layout.upcode_historylayout, items);
		lv.setAdapter(adapter);

		activity = this;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) 
    {
        HistoryItem content = (HistoryItem)items.elementAt(position); 
        UpCodeDecodeInformation info = new UpCodeDecodeInformation();
        info.codeType = content.type;
        AppUtils.decodeInformation = info;
        AppUtils.handleDecodeResult(content.data, info, activity, true, null, null);
        finish();
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
		  case R.id.menuitem_tipfriend:
		     AppUtils.tipFriend(this);
		    return true;
		// Any other menu item falls through to the inherited handling.
		default:
		    return super.onOptionsItemSelected(item);
	    }
    }
}
