/*
 * Fills the splash TextViews found by PluginInitTask and runs on the UI thread after that task
 * posts it. It writes the app name and plugin version. For Developer and Sales roles it adds a
 * role label with the build time. It puts a notice in front when plugins failed to start, and
 * finally sets owner.loaded, which MainActivityStartTask waits for before leaving the splash.
 */
package fi.elratix.upcode;

import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import fi.elratix.plugin.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class SplashInfoUpdater implements Runnable {
    final PluginInitTask initTask;
    final TextView appNameView;
    final TextView versionView;
    final TextView userTypeView;

    SplashInfoUpdater(final PluginInitTask initMe, final TextView                     appNameView,
                      final TextView                     versionView,
                      final TextView                     userTypeView) {
        initTask = initMe;
        this.appNameView = appNameView;
        this.versionView = versionView;
        this.userTypeView = userTypeView;
    }

    @Override
    public void run() {
        Logger.log(false, "mainActivity", "run3");
        appNameView.setText(initTask.owner.getString(R.string.app_name) + " 2.1.7");
        versionView.setText(initTask.owner.getString(R.string.plugin_version_text) + " " + initTask.owner.getString(R.string.plugin_version));
        final UserRole userId = AppUtils.getUserRole();
        if (userId.equals(UserRole.Developer)) {
            String buildDate = "";
            // The build time is the modification time of the classes.dex entry in the installed
            // package file, formatted with the default DateFormat; any failure, including a
            // missing entry, leaves it empty.
            try {
                final ApplicationInfo ai = initTask.owner.getPackageManager().getApplicationInfo(initTask.owner.getPackageName(), 0);
                final ZipFile zf = new ZipFile(ai.sourceDir);
                try {
                    final ZipEntry ze = zf.getEntry("classes.dex");
                    final long time = ze.getTime();
                    buildDate = DateFormat.getInstance().format(new Date(time));
                } finally {
                    zf.close();
                }
            } catch (final Exception e) {}
            userTypeView.setText("PluginUserType:Developer\n" + buildDate);
        } else if (userId.equals(UserRole.Sales)) {
            String buildDate = "";
            try {
                final ApplicationInfo ai = initTask.owner.getPackageManager().getApplicationInfo(initTask.owner.getPackageName(), 0);
                final ZipFile zf = new ZipFile(ai.sourceDir);
                try {
                    final ZipEntry ze = zf.getEntry("classes.dex");
                    final long time = ze.getTime();
                    buildDate = DateFormat.getInstance().format(new Date(time));
                } finally {
                    zf.close();
                }
            } catch (final Exception e) {}
            userTypeView.setText("PluginUserType:Sales\n" + buildDate);
        }
        final int flags = initTask.owner.getApplicationInfo().flags;
        // The notice goes in front of whatever the view already holds, which for roles other than
        // Developer and Sales is its existing text.
        if (!initTask.owner.pluginsInitialized) {
            userTypeView.setText("Plugins disabled\n" + userTypeView.getText());
        }
        // Set last, so the start task cannot leave the splash before the texts are written.
        initTask.owner.loaded = true;
    }
}
