/*
 * Updates settingsActivity's server preference from the reply of a provider lookup. Messages are
 * dropped while the activity is not resumed. what -1 disables the preference and reports no
 * providers, what 0 fills the list from msg.obj, and any other code is ignored.
 */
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
		if(!activity.resumed)
		{
			return;
		}
		switch(msg.what)
		{
			// Failure
			case -1:
				activity.serverPref.setEnabled(false);
				activity.onProvidersUnavailable();
				break;
				// Success
			case 0:
				// Server reply is in msg.obj, publisher names separated by semicolon.
				// Set available publishers to list
				String[] publishers = ((String)msg.obj).split(";");
				// A reply of only ";" splits to an empty array and takes the else branch. An empty
				// reply splits to one empty field and produces an empty list.
				if(publishers.length >= 1)
				{
					// The list gets one field fewer than the split, so the last field is left out:
					// "A;B;C" yields providers A and B.
					activity.providers = new String[publishers.length-1];
					boolean set = false;
					for(int i = 0; i < activity.providers.length; i++)
					{
						activity.providers[i] = publishers[i];
						// Set chosen publisher to list
						if(publishers[i].toLowerCase(AppUtils.locale).compareTo(AppUtils.eanServer.toLowerCase(AppUtils.locale)) == 0)
						{
							activity.serverPref.setDefaultValue(publishers[i]);
							activity.serverPref.setValue(publishers[i]);
							set = true;
						}
						// If there's no preselected default then set UpCode as default
						else if(AppUtils.eanServer.toLowerCase(AppUtils.locale).compareTo("") == 0 && publishers[i].toLowerCase(AppUtils.locale).compareTo("upcode") == 0)
						{
							activity.serverPref.setDefaultValue(publishers[i]);
							activity.serverPref.setValue(publishers[i]);
							set = true;		
						}
					}
					// No entry matched and no server is saved, so the stored server is cleared.
					if(!set && AppUtils.eanServer.length() <= 0)
					{
						activity.clearEanServer();
					}
					activity.serverPref.setEntries(activity.providers);
					activity.serverPref.setEntryValues(activity.providers);
					activity.serverPref.setEnabled(true);
				}
				else
				{
					activity.serverPref.setEnabled(false);
					activity.onProvidersUnavailable();	
				}				
				break;
		}
	}
}
