package fi.elratix.upcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class ChoiceUserInfoListener implements DialogInterface.OnClickListener {
	private final boolean atfYes;
	final ChoiceHolder holder;
	private final BaseActivity activity;

	ChoiceUserInfoListener(ChoiceHolder holder, final BaseActivity activity, final boolean atfYes) {
		this.holder = holder;
		this.activity = activity;
		this.atfYes = atfYes; 
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity, userInfoActivity.class);
		
		Bundle extras = new Bundle();
		// check the dialog choice
		if (atfYes) {
			// Add the text to the Bundle
			extras.putString("ATF", "YES");	
		}
		else {
			// Add the text to the Bundle
			extras.putString("ATF", "UI");	
		}

		// Set the intent extras 
		i.putExtras(extras);	
		// set flags from intent
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    // start the user info activity
		activity.startActivity(i);
	}
}
