/*
 * Lets the user view and edit contact details: onResume fills the text fields, date of birth and
 * sex spinner from default SharedPreferences, decoding strings with StringCodec, and
 * savePreferences writes them back encoded while copying them into static AppUtils fields. Saving
 * runs on every onPause and before either button passes its choice to AppUtils.setSendUserInfo. An
 * "ATF" string from saved state or intent extras sets the mode in onCreate: "YES" or "UI" shows
 * the two buttons and suppresses the options menu, and "UI" also removes the name, address and
 * contact fields.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fi.elratix.camera.CameraActivityNew;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shows user related information
 */
public class userInfoActivity extends Activity implements OnClickListener {

	/**
	 * Preference keys shared by savePreferences and onResume; each one used here holds a
	 * StringCodec-encoded string, except sexKey, which holds a plain int.
	 */
	public static final String forenameKey = "PREF_FORENAME";
	public static final String surnameKey = "PREF_SURNAME";
	public static final String streetAddressKey = "PREF_STREETADDRESS";
	public static final String postcodeKey = "PREF_POSTCODE";
	public static final String cityKey = "PREF_CITY";
	public static final String stateKey = "PREF_STATE";
	public static final String countryKey = "PREF_COUNTRY";
	public static final String phoneKey = "PREF_PHONE";
	public static final String emailKey = "PREF_EMAIL";
	public static final String miscKey = "PREF_MISC";
	public static final String dobKey = "PREF_DOB";
	public static final String sexKey = "PREF_SEX";
	public static final String eanServerKey = "PREF_EAN_SERVER";

	/**
	 * Set only in onCreate, true for the "YES" and "UI" modes; onCreateOptionsMenu, which runs
	 * later, then shows no menu.
	 */
	boolean editable = false;

	/**
	 * Lets the anonymous button listeners call savePreferences and pass this activity to AppUtils.
	 */
	userInfoActivity activity = this;

	/**
	 * Copies each field into AppUtils and, encoded, into preferences. This runs on every pause
	 * and from both buttons. getText().toString() is never null, so an emptied field overwrites
	 * its stored value. Fields hidden in "UI" mode are saved with whatever onResume loaded.
	 */
	private void savePreferences() {
		// Every put waits in one editor until the final commit, so an exception partway stores
		// nothing, though AppUtils fields assigned before it keep their new values.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor preferenceEditor = settings.edit();

		EditText forename = (EditText) findViewById(R.id.editforename);
		EditText surname = (EditText) findViewById(R.id.editsurname);
		EditText streetAddress = (EditText) findViewById(R.id.editstreetaddress);
		EditText postcode = (EditText) findViewById(R.id.editpostcode);
		EditText city = (EditText) findViewById(R.id.editcity);
		EditText state = (EditText) findViewById(R.id.editstate);
		EditText country = (EditText) findViewById(R.id.editcountry);
		EditText phone = (EditText) findViewById(R.id.editphone);
		EditText email = (EditText) findViewById(R.id.editemail);
		EditText misc = (EditText)  findViewById(R.id.editmisc);

		EditText dob = (EditText) findViewById(R.id.editdateofbirth);
		Spinner  tmp = (Spinner)  findViewById(R.id.editsex);

		// getBytes() uses the platform default charset and onResume decodes as UTF8; they agree
		// because Android's default charset is UTF-8.
		String str = forename.getText().toString();
		if(str != null) {
			AppUtils.forename=forename.getText().toString();
			preferenceEditor.putString(forenameKey,StringCodec.encode(str.getBytes()));
		}
		str = surname.getText().toString();
		if(str != null) {
			AppUtils.surname=str;
			preferenceEditor.putString(surnameKey,StringCodec.encode(str.getBytes()));
		}
		str = streetAddress.getText().toString();
		if(str != null) {
			AppUtils.streetAddress=str;
			preferenceEditor.putString(streetAddressKey,StringCodec.encode(str.getBytes()));
		}
		str = postcode.getText().toString();
		if(str != null){
			AppUtils.postcode=str;
			preferenceEditor.putString(postcodeKey,StringCodec.encode(str.getBytes()));
		}
		str = city.getText().toString();
		if(str != null) {
			AppUtils.city=str;
			preferenceEditor.putString(cityKey,StringCodec.encode(str.getBytes()));
		}
		str = state.getText().toString();
		if(str != null) {
			AppUtils.state=str;
			preferenceEditor.putString(stateKey,StringCodec.encode(str.getBytes()));
		}
		str = country.getText().toString();
		if(str != null) {
			AppUtils.country=str;
			preferenceEditor.putString(countryKey,StringCodec.encode(str.getBytes()));
		}
		str = phone.getText().toString();
		if(str != null) {
			AppUtils.phone=str;
			preferenceEditor.putString(phoneKey,StringCodec.encode(str.getBytes()));
		}
		str = email.getText().toString();
		if(str != null) {
			AppUtils.email=str;
			preferenceEditor.putString(emailKey,StringCodec.encode(str.getBytes()));
		}
		str = misc.getText().toString();
		if(str != null) {
			AppUtils.misc=str;
			preferenceEditor.putString(miscKey,StringCodec.encode(str.getBytes()));
		}
		str = dob.getText().toString();
		// The box only decides whether to save: the saved value is rebuilt from day, month and
		// year, not parsed from the text. An empty box or "-" leaves AppUtils.dateOfBirth and the
		// stored date unchanged.
		if(str != null && str.compareTo("") != 0 && str.compareTo("-") != 0) {
			// Month is written as held: day 5, month 2, year 1990 gives "05021990", which onResume
			// parses back to the same numbers and, with GregorianCalendar's zero-based month,
			// shows as 5 March 1990.
			AppUtils.dateOfBirth = String.format(AppUtils.locale, "%02d%02d%04d", day, month, year);
			preferenceEditor.putString(dobKey,StringCodec.encode(AppUtils.dateOfBirth.getBytes()));
		}

		// Any other position leaves both the stored value and AppUtils.sex unchanged.
		int tmpi = tmp.getSelectedItemPosition();
		// Only the two real choices of the spinner are stored
		if (tmpi == 1 || tmpi == 2) {
			AppUtils.sex = tmpi;
			preferenceEditor.putInt(sexKey,tmpi);
		}

		// commit() writes synchronously, so the values are stored before the caller continues.
		preferenceEditor.commit();
	}

	private Button pickDateButton;
	/**
	 * Date-of-birth parts, 0 until set; onClick and onCreateDialog treat all three being 0 as no
	 * date yet. Here month is counted as Calendar counts it, from 0 for January.
	 */
	int year;
	int month;
	int day;

	static final int DATE_DIALOG_ID = 0;

	/**
	 * Shows the held date in the default locale's short style; year 1990, month 2, day 5 is 5
	 * March 1990.
	 */
	final void updateDateDisplay() {
		TextView tv = (EditText) findViewById(R.id.editdateofbirth);
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		String text = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault()).format(cal.getTime());
		tv.setText(text);
	}

	public void shiftToCameraView() {
		Log.e("userInfoActivity","XXXXXXXX shiftToCameraView starts cameraActivity");
		Intent intent1 = new Intent(this, CameraActivityNew.class);
		startActivity(intent1);
	}

	/**
	 * Handles the pick-date button. showDialog calls onCreateDialog only the first time for this
	 * id and reuses that dialog afterwards, so later opens keep its first date. With no date set
	 * the fields then get today, so the box shows today even if the picker is dismissed.
	 */
	@Override
	public void onClick(View v) {
		showDialog(DATE_DIALOG_ID);
		Calendar calendar = new GregorianCalendar();
		if (year == 0 && month == 0 && day == 0) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		updateDateDisplay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.prepare(this);

		// Must precede setContentView; requesting a window feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.upcode_userinfo);

		pickDateButton = (Button) findViewById(R.id.pickDate);
		pickDateButton.setOnClickListener(this);
		// Created here, before any click can reach onCreateDialog, which hands it to the picker.
		dateSetListener = new UserInfoDateListener(this);

		// Saved state wins; the intent's "ATF" extra is read only when the saved state lacks that
		// value.
		String atfMode = null;
		if (savedInstanceState != null) {
			atfMode = savedInstanceState.getString("ATF");
		}

		editable = false;
		if (atfMode == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				atfMode = extras.getString("ATF");
			}
		}

		Button sendButton = (Button) findViewById(R.id.btn_send);
		Button doNotSendButton = (Button) findViewById(R.id.btn_donotsend);
		TextView etv = (TextView) findViewById(R.id.userinfoheader);
		// compareTo is an exact, case-sensitive match, so only "YES" and "UI" count. Any other
		// value, or none, leaves editable false and both buttons INVISIBLE, hidden but still
		// taking their space.
		if (atfMode != null
				&& (atfMode.compareTo("YES") == 0 || atfMode.compareTo("UI") == 0)) {
			editable = true;
			sendButton.setVisibility(View.VISIBLE);
			doNotSendButton.setVisibility(View.VISIBLE);

			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving first means AppUtils holds the entered values when the answer is
					// reported. The two buttons differ only in the flag passed.
					userInfoActivity.this.activity.savePreferences();
					AppUtils.setSendUserInfo(true, userInfoActivity.this.activity);
				}
			});

			doNotSendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userInfoActivity.this.activity.savePreferences();
					AppUtils.setSendUserInfo(false, userInfoActivity.this.activity);
				}
			});
			etv.setVisibility(View.INVISIBLE);

			// GONE removes each field and its header from the layout; the date-of-birth box,
			// pick-date button and sex spinner are not hidden here.
			if (atfMode.compareTo("UI") == 0) {
				View tf = findViewById(R.id.editforename);				
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editsurname);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editstreetaddress);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editpostcode);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editcity);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editstate);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editcountry);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editphone);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editemail);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editmisc);
				tf.setVisibility(View.GONE);

				tf=findViewById(R.id.editforename_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editsurname_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editstreetaddress_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editpostcode_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editcity_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editstate_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editcountry_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editphone_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editemail_header);
				tf.setVisibility(View.GONE);
				tf=findViewById(R.id.editmisc_header);
				tf.setVisibility(View.GONE);
			}

		} else {
			sendButton.setVisibility(View.INVISIBLE);
			doNotSendButton.setVisibility(View.INVISIBLE);
		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * For DATE_DIALOG_ID the picker starts on the held date, or on today when all three fields are
	 * 0, without changing the fields; year 1990, month 2, day 5 opens on 5 March 1990. Other ids
	 * get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				int tmpyear = year;
				int tmpmonth = month;
				int tmpday = day;
				if (year == 0 && month == 0 && day == 0) {
					Calendar calendar = new GregorianCalendar();
					tmpyear = calendar.get(Calendar.YEAR);
					tmpmonth = calendar.get(Calendar.MONTH);
					tmpday = calendar.get(Calendar.DAY_OF_MONTH);
				}

				return new DatePickerDialog(this, dateSetListener, tmpyear,
						tmpmonth, tmpday);
		}
		return null;
	}

	/**
	 * In edit mode returning false shows no menu; otherwise the menu resource is inflated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (editable == true) {
			return false;
		} else {
			getMenuInflater().inflate(R.menu.menu, menu);
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menuitem_tipfriend:
				AppUtils.tipFriend(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each pause saves, so edits persist however the screen is left, not only through the two
	 * buttons.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		savePreferences();
	}

	/**
	 * Refills the views from stored values on every resume. A missing or empty key leaves that
	 * view as it is, and a value that fails to decode or convert is skipped without notice.
	 */
	@Override
	protected void onResume() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		TextView forename = (EditText) findViewById(R.id.editforename);
		TextView surname = (EditText) findViewById(R.id.editsurname);
		TextView streetAddress = (EditText) findViewById(R.id.editstreetaddress);
		TextView postcode = (EditText) findViewById(R.id.editpostcode);
		TextView city = (EditText) findViewById(R.id.editcity);
		TextView state = (EditText) findViewById(R.id.editstate);
		TextView country = (EditText) findViewById(R.id.editcountry);
		TextView phone = (EditText) findViewById(R.id.editphone);
		TextView email = (EditText) findViewById(R.id.editemail);
		TextView dob = (EditText) findViewById(R.id.editdateofbirth);
		TextView misc = (EditText) findViewById(R.id.editmisc);
		Spinner tmp = (Spinner) findViewById(R.id.editsex);

		String dfrename = settings.getString(forenameKey, "");
		String dfresurname = settings.getString(surnameKey, "");
		String dfstreetAddress = settings.getString(streetAddressKey, "");
		String dfpostcode = settings.getString(postcodeKey, "");
		String dfcity = settings.getString(cityKey, "");
		String dfstate = settings.getString(stateKey, "");
		String dfcountry = settings.getString(countryKey, "");
		String dfphone = settings.getString(phoneKey, "");
		String dfemail = settings.getString(emailKey, "");
		String dfmisc = settings.getString(miscKey, "");
		String dfdob = settings.getString(dobKey, "");
		// -1 means nothing stored; savePreferences only stores 1 or 2.
		int dfsex = settings.getInt(sexKey, -1);

		if(dfrename != null && dfrename.compareTo("") != 0) {
			try {
				forename.setText(new String(StringCodec.decode(dfrename), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfresurname != null && dfresurname.compareTo("") != 0) {
			try {
				surname.setText(new String(StringCodec.decode(dfresurname), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfstreetAddress != null && dfstreetAddress.compareTo("") != 0) {
			try {
				streetAddress.setText(new String(StringCodec.decode(dfstreetAddress), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfcity != null && dfcity.compareTo("") != 0) {
			try {
				city.setText(new String(StringCodec.decode(dfcity), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfpostcode != null && dfpostcode.compareTo("") != 0) {
			try {
				postcode.setText(new String(StringCodec.decode(dfpostcode), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfstate != null && dfstate.compareTo("") != 0) {
			try {
				state.setText(new String(StringCodec.decode(dfstate), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfcountry != null && dfcountry.compareTo("") != 0) {
			try {
				country.setText(new String(StringCodec.decode(dfcountry), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfphone != null && dfphone.compareTo("") != 0) {
			try {
				phone.setText(new String(StringCodec.decode(dfphone), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfemail != null && dfemail.compareTo("") != 0) {
			try {
				email.setText(new String(StringCodec.decode(dfemail), "UTF8"));
			} catch (Exception ex) {
			}
		}
		if(dfmisc != null && dfmisc.compareTo("") != 0) {
			try {
				misc.setText(new String(StringCodec.decode(dfmisc), "UTF8"));
			} catch (Exception ex) {
			}
		}

		// These defaults stay for any part that can't be read; as GregorianCalendar's month 1 is
		// February, a wholly unreadable value shows 1 February 1980.
		if (dfdob != null && dfdob.compareTo("") != 0) {
			day = 1;
			month = 1;
			year = 1980;
			String s = null;
			try {
				s = new String(StringCodec.decode(dfdob), "UTF8");
			} catch (Exception ex) {
			}
			// Stored as ddMMyyyy
			if (s != null) {
				try {
					// Each part is parsed on its own, so a short or partly bad string keeps
					// defaults only where it fails: "0502" gives day 5, month 2 and year 1980.
					day = Integer.parseInt(s.substring(0, 2));
				} catch (Exception ex) {
				}
				try {
					month = Integer.parseInt(s.substring(2, 4));
				} catch (Exception ex) {
				}
				try {
					year = Integer.parseInt(s.substring(4, 8));
				} catch (Exception ex) {
				}
			}
			// GregorianCalendar is lenient by default, so out-of-range parts roll over: day 32 of
			// month 0 becomes 1 February.
			Calendar calendar = new GregorianCalendar(year, month, day);
			dob.setText(DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.getDefault()).format(calendar.getTime()));
		} else {
			// With no stored date the box is cleared, but year, month and day keep their values.
			dob.setText("");
		}

		// Any exception from setSelection is swallowed, leaving the spinner as it was.
		if (dfsex != -1) {
			try {
				tmp.setSelection(dfsex);
			} catch (Exception ex) {
			}
		}
		super.onResume();
	}
}
