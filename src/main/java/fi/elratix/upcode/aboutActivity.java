/*
 * Shows the about screen: version text, a world image that opens a website, a menu item to tip a
 * friend, and a device and scanner info dialog opened by two quick touches on the about image.
 * lastTouchTime carries the first touch's time between calls to onTouch.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import fi.elratix.camera.CameraActivityNew;

public class aboutActivity extends Activity implements View.OnTouchListener{
    ImageView aboutImage = null;
    /**
     * -1 means no first touch is waiting for a second one.
     */
    long lastTouchTime = -1L;
    
    public void openCamera() {
    	Log.e( "aboutactivity", "XXXXXXXX shiftToCameraView starts cameraActivity" );
	    Intent intent = new Intent(this, CameraActivityNew.class);
	    startActivity(intent);
    }

    /**
     * Builds one "label:value" line per DeviceInfo static field. The OK button has a null
     * listener, so it only closes the dialog.
     */
    public void showInfoDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder( this);
    	builder.setTitle( "Scanner Info" );
    	
    	String all = "Product:" + DeviceInfo.deviceModel + "\n";
    	all += "Manufacturer:" + DeviceInfo.manufacturer + "\n";
    	all += "Android:" + DeviceInfo.androidVersion + "\n";
    	all += "Brand:" + DeviceInfo.brand + "\n";
    	all += "ST:" + DeviceInfo.startDateTime + "\n";
    	all += "FF:" + DeviceInfo.ff + "\n";
    	all += "image:" + DeviceInfo.imageWidth + "x" + DeviceInfo.imageHeight + ":" + DeviceInfo.imageFormat + "\n";
    	all += "Scanner:" + DeviceInfo.scanWidth + "x" + DeviceInfo.scanHeight + ";" + DeviceInfo.scanMaxWidth + "x" + DeviceInfo.scanMaxHeight + "\n";
    	all += "Scanner2:" + DeviceInfo.scan2Count + "/" + DeviceInfo.scan2Total + "\n";
        builder.setMessage( all );
        
        builder.setPositiveButton("ok" ,null );
        builder.show();
    }

 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upcode_about);
        TextView tv = (TextView) findViewById(R.id.aboutTextView);
        String text = getString(R.string.about_part1) + " v. " + AppUtils.getVersionName(this) + "\n";
        text += getString(R.string.plugin_version_text) + " " + getString(R.string.plugin_version) + "\n\n";
        text += getString(R.string.upcode_email) + "\n";
        aboutImage = (ImageView) findViewById(R.id.aboutImageView);
        aboutImage.setOnTouchListener(this);
        // The built version text is placed before whatever text the layout already holds.
        tv.setText(text + tv.getText());
        
        ImageView i = (ImageView) findViewById(R.id.about_screen_world);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// ACTION_VIEW with a web URI lets the system pick a browser.
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            	browserIntent.setData(Uri.parse("http://www.scanner.example"));
            	startActivity(browserIntent);
            }
        });
    }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
         // Returning true lets the inflated menu be shown.
         getMenuInflater().inflate(R.menu.menu, menu);
         return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menuitem_tipfriend:
          AppUtils.tipFriend(this);
          return true;
      default:
          return super.onOptionsItemSelected(item);
      }
  }
  
  // Two touches within a second show the info dialog
  @Override
	public boolean onTouch( View v, MotionEvent event) {
    
	  // Only down events count, so the move and up events of one tap are never taken as a second
	  // touch. Example: a down at 1000 ms is stored; a down at 1600 ms is 600 ms later, which is
	  // under 1000, so the dialog opens and the state resets to -1. A second down 1500 ms after
	  // the first instead becomes the new first touch.
	  if (event.getAction() == MotionEvent.ACTION_DOWN) {
		  long lastTouchTimeTemp = lastTouchTime;
		long currentTouchTime = System.currentTimeMillis();

      if (lastTouchTimeTemp == -1L) {
        lastTouchTime = currentTouchTime;
      }
      else {
        if (currentTouchTime - lastTouchTimeTemp < 1000) {
          showInfoDialog();
          lastTouchTime = -1L;
        }
        else {
          lastTouchTime = currentTouchTime;
        }
      }
    }
    // Returning false leaves the event unconsumed, since only the down events matter here.
    return false;
  }
}
