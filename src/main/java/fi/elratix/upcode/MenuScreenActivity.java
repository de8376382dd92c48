/*
 * Fills a list with one row per screen and shows it through MenuScreenAdapter. Each row holds an
 * icon, a title resource, and the title and hint text. A tap looks up the row's title resource and
 * either starts the matching activity or runs an action in place for the tip and details rows.
 * Rows are matched by title resource, not by position or icon, so reordering the addItem calls
 * changes only the display order.
 */
package fi.elratix.upcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import fi.elratix.plugin.view.SelectionActivity;

import java.util.ArrayList;

/**
 * The app's own menu, opened from the camera: each row opens its screen.
 */
public class MenuScreenActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "MenuScreenActivity";
	private static final boolean DEBUG = false;

	/**
	 * Raw list passed to the adapter as well, so a click position indexes the same row the adapter
	 * drew.
	 */
	private ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upcode_menu_screen);

		addItem(R.drawable.menu_icon_info, R.string.about, R.string.settings_menu_hint_about);
		addItem(R.drawable.menu_icon_guide, R.string.guide, R.string.settings_menu_hint_guide);
		addItem(R.drawable.menu_icon_history, R.string.history, R.string.settings_menu_hint_history);
		addItem(R.drawable.menu_icon_settings, R.string.settings, R.string.settings_menu_hint_settings);
		// Reuses the details icon; the click handler tells this row apart from the details row by
		// its title resource.
		addItem(R.drawable.menu_icon_details, R.string.fillinuserinfo, R.string.settings_menu_hint_personal_code);
		addItem(R.drawable.menu_icon_invite, R.string.tipafriend, R.string.settings_menu_hint_tipafriend);
		addItem(R.drawable.menu_icon_plugin, R.string.plugins, R.string.settings_menu_hint_addons);
		addItem(R.drawable.menu_icon_details, R.string.details, R.string.settings_menu_hint_details);

		ListView lv = (ListView) findViewById(R.id.menu_screen_listview);
		lv.setAdapter(new MenuScreenAdapter(this, this, items));
		lv.setOnItemClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private void addItem(int iconRes, int titleRes, int hintRes)
	{
		items.add(new MenuScreenItem(this, iconRes, titleRes, getString(titleRes), getString(hintRes)));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Any title not matched below falls to the final else, which runs ViewCodeTask; target
		// stays null there and for the tip row, so no activity is started for them.
		int titleRes = ((MenuScreenItem) items.get(position)).titleRes;
		Class target = null;
		if (titleRes == R.string.about) target = aboutActivity.class;
		else if (titleRes == R.string.guide) target = guideActivity.class;
		else if (titleRes == R.string.history) target = historyActivity.class;
		else if (titleRes == R.string.settings) target = settingsActivity.class;
		else if (titleRes == R.string.fillinuserinfo) target = userInfoActivity.class;
		else if (titleRes == R.string.plugins) target = SelectionActivity.class;
		else if (titleRes == R.string.tipafriend) AppUtils.tipFriend(this);
		// details of the last scanned code
		else new ViewCodeTask(this).run();

		if (target != null)
		{
			startActivity(new Intent(this, target));
		}
	}
}
