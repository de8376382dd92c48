/*
 * Full-screen screen that starts processing the current code as soon as it is created. It shows a
 * fixed image on the active plugin's background colour and closes on tap. The code type comes from
 * AppUtils.decodeInformation, or 0 without it, and an EXTRA_CODE_TYPE intent extra overrides it.
 * Type 2 goes to processProductCode; any other type goes to processCodeUrl with AppUtils.codeUrl.
 */
package fi.elratix.upcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import fi.elratix.camera.CameraExtras;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;

import java.util.Timer;

public class imageViewActivity extends BaseActivity
{
	ImageView imageView;
	PluginUserInterface pluginState;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.upcode_image_view);

		pluginState = PluginController.getInstance().getActivePluginUserInterface("ImageViewA onCreate");
		imageView = (ImageView)findViewById(R.id.imageView_image);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.android_start);
		
        imageView.setImageBitmap(bitmap);
        imageView.setBackgroundColor(pluginState.getBackgroundColor());
		
        imageView.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View  view)
        	{
        		finish();
        	}
        });
        
        // A non-null timer lets a later BaseActivity.stopTimer call cancel it and finish this
        // screen; stopTimer does nothing while timer is null.
        timer = new Timer();
        
        // Get codetype
        int codetype = AppUtils.decodeInformation != null ? AppUtils.decodeInformation.codeType : 0;
        if(getIntent().getExtras() != null)
        {
        	// 1337 marks a missing extra, so an extra equal to 1337 is treated as absent.
        	int newcodetype = getIntent().getExtras().getInt(CameraExtras.EXTRA_CODE_TYPE, 1337);
        	if(newcodetype != 1337)
        	{
        		codetype = newcodetype;
        	}
        }
        // Convert codetype
    	CodeType calltype = AppUtils.getCodeType(codetype);
		
		String url = AppUtils.codeUrl;

		if(codetype != 2)
		{
			AppUtils.processCodeUrl(this, url, false, calltype, null, 500);
		}
		else
		{
			// Code type 2 needs decodeInformation to be set, even when the type came from the
			// intent extra.
			UpCodeDecodeInformation information = AppUtils.decodeInformation;
			AppUtils.processProductCode(this, url, information.country, information.product, information.manufacturer, calltype, true);
		}
	}
}
