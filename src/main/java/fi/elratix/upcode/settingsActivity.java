/*
 * Preference screen for the EAN server list and the afCheck checkbox. Each change is stored in the
 * default SharedPreferences and copied into the matching AppUtils static field. The server list
 * starts disabled. onResume, and a click on the list, start UrlLinesFetcher on a new thread, and
 * onProvidersUnavailable is the failure path back to the screen.
 */
package fi.elratix.upcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;

public class settingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	static String serverSummary = "";
	ListPreference serverPref = null;
	CheckBoxPreference afCheckPref = null;
	Handler handler = null;
	String operatorsUrl = "http://www.acme.example/1d/operators.asp";
	String[] providers = null;
	ProgressDialog progressDialog = null;
	boolean resumed = false;

	/**
	 * Updates AppUtils.eanServer before persisting it under PREF_EAN_SERVER, so the in-memory
	 * value changes even if the write fails; commit writes synchronously.
	 */
	public static void saveEanServer(String newServer, Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		AppUtils.eanServer = newServer;
		editor.putString("PREF_EAN_SERVER", newServer);
		editor.commit();
	}
	
	/**
	 * Returns as soon as the thread starts; the result arrives later through the fetcher, which
	 * holds this activity.
	 */
	private void fetchProviders() throws IOException
	{
		UrlLinesFetcher fetcher = new UrlLinesFetcher(this);
		Thread t = new Thread(fetcher);
		t.start();
	}
	
	public void clearEanServer()
	{
		// An empty server name makes onCreate show the summary "Acme".
		saveEanServer("", getApplicationContext());
	}
	
	public void onProvidersUnavailable()
	{
		serverPref.setEnabled(false);
		showToast(getString(R.string.cannotloadproviders));
		
	}
	
	public void showToast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, hence this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// Loads AppUtils.afEnabled and eanServer before the preferences below read them.
		AppUtils.loadSettings(this);

		addPreferencesFromResource(R.xml.settings);
		
		serverPref = (ListPreference) this.findPreference("listPref");
		afCheckPref = (CheckBoxPreference) this.findPreference("afCheck");
		afCheckPref.setOnPreferenceChangeListener(this);
		afCheckPref.setChecked(AppUtils.afEnabled);
		
		handler = new SettingsHandler(this);

		// An empty eanServer shows "Acme"; any other value is shown as it is.
		serverPref.setSummary(AppUtils.eanServer.compareTo("") != 0 ? AppUtils.eanServer : "Acme");
		
		serverPref.setOnPreferenceChangeListener(this);
		// Because the list starts disabled, the first onResume sees it disabled and begins a
		// fetch.
		serverPref.setEnabled(false);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object string)
	{
		if (preference == serverPref)
		{
			// The new value is taken as a String. The summary, the default value and the stored
			// setting are all updated before the change is accepted.
			String newServer = (String) string;
			serverPref.setSummary(newServer);
			serverPref.setDefaultValue(newServer);
			saveEanServer(newServer, getApplicationContext());
			
			return true;
		}
		else
		{
			if (preference == afCheckPref)
			{
				// Any value whose text is not "false" checks the box; Boolean.TRUE, for example,
				// gives "true" and checks it. The state is then copied into AppUtils and saved
				// under PREF_EAN_AF.
				afCheckPref.setChecked(string.toString().compareTo("false") != 0);
				AppUtils.afEnabled = afCheckPref.isChecked();
				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("PREF_EAN_AF", AppUtils.afEnabled);
				editor.commit();
				return true;
			}			
		}
		
		// Returning false rejects changes to any other preference.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		if (preference == serverPref)
		{
			try
			{
				// The progress dialog is indeterminate and not cancelable, so it stays until it is
				// closed elsewhere. On failure it is dismissed here and the list is disabled.
				progressDialog = ProgressDialog.show(this, getString(R.string.loading_ean_list_header), 
						getString(R.string.loading_ean_list), true, false);
				fetchProviders();
			} catch (Exception e)
			{
				serverPref.setEnabled(false);
				progressDialog.dismiss();
				onProvidersUnavailable();
			}
			
			return true;
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumed = true;
		// Since onCreate disables the list, every resume while it is still disabled shows the
		// loading text as a toast and starts a new fetch.
		if (!serverPref.isEnabled())
		{
			try
			{
				showToast(getString(R.string.loading_ean_list));
				fetchProviders();
			} catch (Exception e)
			{
				serverPref.setEnabled(false);
				onProvidersUnavailable();
			}
		}
	}

}
