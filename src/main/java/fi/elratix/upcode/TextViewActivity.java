/*
 * Shows a text full screen in the active plugin's colours and offers actions on it: open in
 * browser, call, send as SMS and copy to clipboard. The text comes from saved state first, then
 * from the launching intent's "TEXT" extra. Actions are reached through the public OnClick*
 * handlers, the options menu, and onClick. onClick serves buttons built by addButtonRows, mapping
 * each button's tag to an entry in items.
 */
package fi.elratix.upcode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import fi.elratix.plugin.ActionType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginIntent;
import fi.elratix.plugin.PluginUserInterface;

import java.util.ArrayList;
import java.util.Timer;

public class TextViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TextViewActivity";
	private static final boolean DEBUG = false;

	/**
	 * Stays null if neither saved state nor intent extras hold a "TEXT" value. setText(null) then
	 * shows nothing.
	 */
	String text = null;
	
	private Timer timer2 = null;

	PluginUserInterface ui;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// ui must be set before the colour lookups below and before createButton or
		// createButtonBackground run.
		ui = PluginController.getInstance().getActivePluginUserInterface("TextViewA onCreate");

		text = null;
		setContentView(R.layout.upcode_textview);
		TextView t = (TextView) findViewById(R.id.textView_text);

        timer2 = null;
		
        // Saved state takes priority over the intent, so a recreated activity keeps the text it
        // had.
        if ( savedInstanceState != null ) {
			text = savedInstanceState.getString("TEXT");
		}
		if ( text == null ) { 
            Bundle extras = getIntent().getExtras();
            text = extras != null ? extras.getString("TEXT") : null; 
		}		
		t.setText(text);
		
		RelativeLayout r = (RelativeLayout) findViewById(R.id.textView_mainLayout);
		r.setBackgroundColor(ui.getBackgroundColor());
		ImageView spacerview = (ImageView) findViewById(R.id.textView_headerSpacer);
		spacerview.setBackgroundColor( ui.getForegroundColor() ); 

		t.setTextColor(ui.getTextColor());
		TextView upCodeLabel = (TextView) findViewById(R.id.textView_header);
		upCodeLabel.setTextColor(ui.getTextColor());

		ImageView headerImage = (ImageView) findViewById(R.id.textView_headerImage);
		Bitmap img = ui.getIcon(); 
		// Without an icon, the header image is removed from the layout rather than left as an
		// empty gap.
		if (img != null) {
			headerImage.setImageBitmap(img);
		} else {
			headerImage.setVisibility(ImageView.GONE);
		}
    	AppUtils.getCodeType(AppUtils.decodeInformation.codeType);
	}

	/**
	 * A raw list whose positions match the button tags read by onClick.
	 */
	ArrayList items = new ArrayList();
	
	/**
	 * Pressed and focused states fill with the foreground colour, and the default state fills with
	 * the background colour, all with a 3 px foreground border. The empty state set goes last
	 * because StateListDrawable picks the first matching entry, and an empty set matches every
	 * state.
	 */
	private StateListDrawable createButtonBackground() {
		GradientDrawable buttonBGGradientNormal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {ui.getBackgroundColor(), ui.getBackgroundColor()});
		buttonBGGradientNormal.setShape(GradientDrawable.RECTANGLE);
		buttonBGGradientNormal.setStroke(3,ui.getForegroundColor());
		GradientDrawable buttonBGGradientHightlight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {ui.getForegroundColor(), ui.getForegroundColor()});
		buttonBGGradientHightlight.setShape(GradientDrawable.RECTANGLE);
		buttonBGGradientHightlight.setStroke(3,ui.getForegroundColor());
		StateListDrawable res = new StateListDrawable();
		res.addState(new int[] {android.R.attr.state_pressed}, buttonBGGradientHightlight);
		res.addState(new int[] {android.R.attr.state_focused}, buttonBGGradientHightlight);
		res.addState(new int[] {}, buttonBGGradientNormal);
		return res;
	}
	
	/**
	 * Builds two rows of two buttons and appends four PluginIntents to items. It always returns 4.
	 * Button indices 0 to 3 match positions in items only when items is empty at the time of the
	 * call.
	 */
	int addButtonRows( TableLayout tablelayout ) {
		
		int itemcount = 0;

		TableRow row = new TableRow(this);
		row.setWeightSum(1.0f);
		row.setGravity(Gravity.FILL_HORIZONTAL);
		
		PluginIntent i = new PluginIntent("TEXT","www","open_in_browser","");
		items.add(i);
		// The title passed is empty, so the button label comes from the string resource named by
		// the intent's title.
		Button button = createButton( 0, getResources().getIdentifier(i.getTitle(), "string", getPackageName()),"",i.getValue(),i.getAction(),i.getData() );
		row.addView(button);
		
		i = new PluginIntent("Call","call","call","");
		items.add(i);
		button = createButton(1, getResources().getIdentifier(i.getTitle(), "string", getPackageName()),"",i.getValue(),i.getAction(),i.getData() );
		row.addView(button);
		
    	itemcount += 2;
    	
		TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(PluginHelper.invalidId(),TableLayout.LayoutParams.WRAP_CONTENT );
		tablelayout.addView(row,trParams);
		
		row = new TableRow(this);
		row.setWeightSum(1.0f);
		row.setGravity(Gravity.FILL_HORIZONTAL);
		
		i = new PluginIntent("SMS","sms","send_as_sms","");
		items.add(i);
		button = createButton(2, getResources().getIdentifier(i.getTitle(), "string", getPackageName()),"",i.getValue(),i.getAction(),i.getData() );
		row.addView(button);

		i = new PluginIntent("COPY","copy","copy","");
		items.add(i);
		button = createButton(3, getResources().getIdentifier(i.getTitle(), "string", getPackageName()),"",i.getValue(),i.getAction(),i.getData() );
		row.addView(button);

    	itemcount += 2;
		
    	trParams = new TableLayout.LayoutParams(PluginHelper.invalidId(),TableLayout.LayoutParams.WRAP_CONTENT );
		tablelayout.addView(row,trParams);
		
		return itemcount;
	}	
	
    @Override
	public void onPause() {
		super.onPause();
		// Stops the timer when the activity leaves the foreground.
		if ( timer2 != null ) timer2.cancel();
	}
	
    public void OnClickCall(View v ) {
    	AppUtils.call(this,text);
    }
    
    public void OnClickCopy(View v ) {
    	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
    	clipboard.setText(text); 
        Toast.makeText(this,getString(R.string.copied_to_clipboard),Toast.LENGTH_LONG).show();
    }

    public void OnClickSMS(View v ) {
   	 PackageManager pm = getPackageManager();
   	 // Does nothing on devices without telephony. The bare "sms:" URI leaves the recipient to the
   	 // messaging app, and "sms_body" prefills the text.
   	 if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
   	    Uri uri = Uri.parse("sms:");
   	    Intent callIntent = new Intent(Intent.ACTION_VIEW,uri);
   	    callIntent.putExtra("sms_body", text);
   	    startActivity(callIntent);
   	}

    }
    
    public void OnClickWWW(View v ) {
    	AppUtils.openInBrowser(this,AppUtils.codeUrl);
    }
    
    /**
     * Puts the icon from the drawable named iconDrawableName to the left of the label. The label
     * is the string resource id when title is empty, otherwise title. The index is stored as the
     * tag that onClick reads back.
     */
    Button createButton( int index, int id, String title, String iconDrawableName, ActionType action, String data ) {
    	Button b = new Button(getBaseContext());
    	b.setTextColor(ui.getTextColor());
    	int resId = getResources().getIdentifier(iconDrawableName, "drawable", getPackageName());
    	b.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
    	if ( title.compareTo("") == 0 )
    		b.setText( getString(id));
    	else
    		b.setText(title);
    	
   		PluginHelper.setViewBackground(b,createButtonBackground());
   		// The tag is stored as a String, because onClick casts it to String and parses it.
   		b.setTag(""+index);
    	b.setOnClickListener(this);  
    	return b;
    }

    @Override
    public void onClick(View v) { 
    	 
    	// With no active plugin, the tag selects the intent. For example, tag "2" gives
    	// items.get(2), the third intent addButtonRows added. With an active plugin, i stays null
    	// and the method returns without acting.
    	int codeType = AppUtils.decodeInformation.codeType;
    	CodeType cType = AppUtils.getCodeType(codeType);
    	PluginIntent i = null;
    	if ( ! PluginController.getInstance().hasActivePlugin() ) {
			String indexStr = (String)v.getTag();
	        int index = Integer.parseInt(indexStr);
	        i = (PluginIntent) items.get(index);
    	} else {
			String indexStr = (String)v.getTag();
	        int index = Integer.parseInt(indexStr);
    		i = null;
    	}
    	
    	if ( i == null ) return;
        	
    	if ( i.getAction() == ActionType.TEXT  ) {
    		AppUtils.openInBrowser( this, AppUtils.codeUrl );
    	} else if ( i.getAction() == ActionType.SMS ) {
      	    Uri uri = Uri.parse("sms:");
      	    Intent callIntent = new Intent(Intent.ACTION_VIEW,uri);
      	    callIntent.putExtra("sms_body", text);
      	    startActivity(callIntent);
    	} else if ( i.getAction() == ActionType.CALL ) {
        	AppUtils.call(this,text);
    	} else if ( i.getAction() == ActionType.COPY ) {
        	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
        	clipboard.setText(text); 
            Toast.makeText(this,getString(R.string.copied_to_clipboard),Toast.LENGTH_LONG).show();
    	} else if ( i.getAction() == ActionType.UPCODE  ) {
	    	// Code types 2 and 3 go to product-code handling. Others go to processCodeUrl with the
	    	// intent's data, or with AppUtils.codeUrl when that data is empty.
	    	if ( codeType == 2 ||
	    		 codeType == 3) {
	    		AppUtils.processProductCode(this, AppUtils.codeUrl, "", "", "", cType, false );
	    	} else {
	    		AppUtils.processCodeUrl(this, i.getData().compareTo("") == 0 ? AppUtils.codeUrl : i.getData(), false, cType, null, 0 );
	    	}
    	} else if ( i.getAction() == ActionType.WWW  ) {
			AppUtils.openInBrowser( this, i.getData() );
    	}
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.textmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Each case repeats one of the button actions and returns true to mark the item handled.
    	// Unknown ids go to the superclass.
    	switch (item.getItemId()) {
    	case R.id.menuitem_open_in_browser:
    	    AppUtils.openInBrowser(this,AppUtils.codeUrl);
    		return true;
    	case R.id.menuitem_send_as_sms:
          	    Uri uri = Uri.parse("sms:");
          	    Intent callIntent = new Intent(Intent.ACTION_VIEW,uri);
          	    callIntent.putExtra("sms_body", text);
          	    startActivity(callIntent);
        		return true;
    	case R.id.menuitem_copy:
        	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
        	clipboard.setText(text); 
            Toast.makeText(this,getString(R.string.copied_to_clipboard),Toast.LENGTH_LONG).show();
    		return true;
    	case R.id.menuitem_call:
    		AppUtils.call(this,text);
    		return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
