package fi.elratix.upcode;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler
{
	private final settingsActivity activity;
	
	SettingsHandler(settingsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(!activity.running)
		{
			return;
		}
		switch(msg.what)
		{
			// Failure
			case -1:
				activity.publisherPreference.setEnabled(false);
				activity.onPublishersUnavailable();
				break;
				// Success
			case 0:
				// Server reply is in msg.obj, publisher names separated by semicolon.
				// Set available publishers to list
				String[] publishers = ((String)msg.obj).split(";");
				if(publishers.length >= 1)
				{
					activity.publisherNames = new String[publishers.length-1];
					boolean set = false;
					for(int i = 0; i < activity.publisherNames.length; i++)
					{
						activity.publisherNames[i] = publishers[i];
						// Set chosen publisher to list
						if(publishers[i].toLowerCase(UpCodeController.locale).compareTo(UpCodeController.publisherName.toLowerCase(UpCodeController.locale)) == 0)
						{
							activity.publisherPreference.setDefaultValue(publishers[i]);
							activity.publisherPreference.setValue(publishers[i]);
							set = true;
						}
						// If there's no preselected default then set UpCode as default
						else if(UpCodeController.publisherName.toLowerCase(UpCodeController.locale).compareTo("") == 0 && publishers[i].toLowerCase(UpCodeController.locale).compareTo("upcode") == 0)
						{
							activity.publisherPreference.setDefaultValue(publishers[i]);
							activity.publisherPreference.setValue(publishers[i]);
							set = true;		
						}
					}
					if(!set && UpCodeController.publisherName.length() <= 0)
					{
						activity.onNoPublisherSelected();
					}
					activity.publisherPreference.setEntries(activity.publisherNames);
					activity.publisherPreference.setEntryValues(activity.publisherNames);
					activity.publisherPreference.setEnabled(true);
				}
				else
				{
					activity.publisherPreference.setEnabled(false);
					activity.onPublishersUnavailable();	
				}				
				break;
		}
	}
}
