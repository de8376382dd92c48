/*
 * Pins a launcher shortcut that starts the main activity with a plugin, or removes it when the
 * delete extra is true, then finishes. Add and delete both build the shortcut id from the plugin
 * id, so they act on the same shortcut.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import java.util.Collections;

/**
 * Adds or removes the launcher shortcut that starts the app with a plugin (extra PLUGINTOSTART),
 * then finishes. Extras: pluginId, name, delete.
 */
public class ShortcutActivity extends Activity {
	private static final String TAG = "ShortcutActivity";
	private static final boolean DEBUG = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing pluginId gives -1, so the id becomes "plugin-1" and the start intent
			// carries -1.
			int pluginId = extras.getInt("pluginId", -1);
			String name = extras.getString("name");
			String shortcutId = "plugin" + pluginId;
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

			if (extras.getBoolean("delete", false)) {
				Logger.log(DEBUG, TAG, "remove shortcut " + shortcutId);
				shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutId));
				// Disabling as well as removing also covers a shortcut the user has already
				// pinned, which removeDynamicShortcuts leaves on the launcher.
				shortcutManager.disableShortcuts(Collections.singletonList(shortcutId));
			} else {
				Intent start = new Intent(Intent.ACTION_MAIN);
				start.setClassName(this, "fi.elratix.upcode.mainActivity");
				start.putExtra("PLUGINTOSTART", pluginId);

				// An empty or missing name falls back to the id as label; for example, plugin 7 is
				// labelled "plugin7".
				ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, shortcutId)
						.setShortLabel(name == null || name.length() == 0 ? shortcutId : name)
						.setIntent(start);
				// Without a plugin bitmap the shortcut is built with no icon of its own.
				Bitmap icon = PluginController.getInstance().getPluginBitmap(pluginId);
				if (icon != null) {
					builder.setIcon(Icon.createWithBitmap(icon));
				}
				// Where the launcher can't pin shortcuts, nothing is added and the user sees no
				// message.
				if (shortcutManager.isRequestPinShortcutSupported()) {
					Logger.log(DEBUG, TAG, "add shortcut " + shortcutId);
					shortcutManager.requestPinShortcut(builder.build(), null);
				}
			}
		}
		finish();
	}
}
