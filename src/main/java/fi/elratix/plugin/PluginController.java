/*
 * Connects the app's screens to its downloadable plugins. It fetches plugin definitions from web
 * services, parses their XML and stores each one as a file under the app's private plugins folder,
 * with a row in a plugin database. It keeps a single active plugin and reads or changes that
 * plugin's menus, outbox, session values and user account for callers. initialize must run first:
 * it stores the context and activity, opens the database, registers a connectivity receiver and
 * sets the static online flag that the download paths check through checkOnline.
 * startPluginActivation wraps a request in a PluginInstallInfo for pluginStateHandler, and the
 * public install, reinstall, activation and cancel methods take the same info object.
 * runWebServiceTask runs one task of the active plugin, either fetching an online menu or content
 * into a cache file or calling a plain web service, and many public getters return a fixed default
 * when no plugin is active.
 */
package fi.elratix.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.UserRole;
import fi.elratix.plugin.state.PluginInstallInfo;
import fi.elratix.plugin.state.PluginState;
import fi.elratix.plugin.state.PluginStateHandler;
import fi.elratix.plugin.view.ProgressDialogHandler;

public class PluginController {
    private static final String TAG = "PluginController";
    /**
     * Passed as the first argument of every Logger call in this class.
     */
    private static final boolean DEBUG = false;

    /**
     * Static, so every caller shares one value; it stays empty until the instance method
     * setServerUrl writes it, and getServerUrl reads it.
     */
    private static String serverUrl = "";

    /**
     * Name of the private SharedPreferences file where setActivePlugin stores or removes the
     * "activePlugin" id.
     */
    public final static String PREFS_NAME = "UpCodePluginPrefs";

    public final static String NO_PLUGIN = "NO_PLUGIN";
    public final static String NO_PLUGINS_AVAILABLE = "NO_PLUGINS_AVAILABLE";
    public final static String NO_PLUGIN_UPDATE = "NO_PLUGIN_UPDATE";
    public final static String PLUGIN_FORCE_REMOVE = "PLUGIN_FORCE_REMOVE";
    /**
     * Character limit used by addDots; longer texts are cut so that, with the three dots added,
     * they are exactly this long.
     */
    private final static int MAX_TEXT_LENGTH = 40;

    /**
     * Shared network-state holder; initialize notifies it once with the online state it finds at
     * start-up.
     */
    static InternetManager networkState = new InternetManager();
    /**
     * Cached connectivity flag, written only by updateNetworkState and returned by checkOnline; it
     * is false until the first update, so every path that calls checkOnline treats the device as
     * offline before initialize has run.
     */
    private static boolean online = false;
    /**
     * The one instance, created lazily by getInstance.
     */
    private static PluginController me = null;

    /**
     * Application context stored by initialize; preferences, plugin files, database paths and
     * receiver registration all go through it, so methods that use it need initialize to have run.
     */
    private Context c = null;
    /**
     * Activity passed to initialize; it starts the ShortcutActivity intents and goes into the
     * PluginInstallInfo objects built here.
     */
    Activity a = null;
    /**
     * Web-service helper, created on the first getWebServices call and reused afterwards.
     */
    SoapHandler ws = null;
    /**
     * Set only when initialize registers the receiver, so unregisterNetworkReceiver does nothing
     * before that.
     */
    IntentFilter networkFilter = null;
    /**
     * The plugin currently in use, or null for none; it is assigned only inside setActivePlugin,
     * which also closes the previous plugin's resources.
     */
    private PluginItem activePlugin = null;
    /**
     * Receives connectivity broadcasts once initialize registers it with networkFilter.
     */
    private BroadcastReceiver networkStateReceiver = new NetworkChangeReceiver(this);
    public PluginStateHandler pluginStateHandler = new PluginStateHandler();
    /**
     * Plugin database handler, created by initialize or lazily by getPluginCount; many methods
     * skip their work while it is null, but deletePluginFiles, findPluginByCode and
     * hasPluginCodeRange call it directly and so need it set.
     */
    PluginDatabaseHandler db = null;

    /**
     * Static handler passed to the web-service calls whose methods take no handler argument of
     * their own.
     */
    static Handler handler = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private PluginController() {
    }

    /**
     * Closes a stream and ignores null; an IOException is printed rather than thrown, so it can
     * sit in finally blocks and also run on a stream that is already closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves a plugin's temporary definition into place: it copies <id>_temp_info.xml from the
     * plugins folder to <id>/info.xml, creating the folder, and then deletes the temporary file.
     * Every failure is only logged, so callers must check for the result file themselves, as
     * reinstallPluginFromTemp does.
     */
    private void copyTempFileToPlugin(PluginListItem _item, Context c) {
        Logger.d(DEBUG, TAG, "copyTempFileToPlugin:  " + _item.itemId);

        try {
            // For item 42 the source is <filesDir>/<plugins folder>/42_temp_info.xml and the
            // target is <filesDir>/<plugins folder>/42/info.xml.
            String strInFileName = c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + _item.itemId + "_temp_info.xml";
            File inFile = new File(strInFileName);
            String strOutFileName = c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + _item.itemId + "/" + "info.xml";
            String strOutputPath = c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + _item.itemId;

            File dir = new File(strOutputPath);
            // The plugin folder may have just been removed by deletePluginFiles, so it is created
            // again before the target file is opened.
            dir.mkdirs();
            File outFile = new File(strOutFileName);

            // A missing temporary file throws FileNotFoundException here; the outer catch logs it,
            // nothing is copied and nothing is deleted.
            InputStream in = new FileInputStream(inFile);
            OutputStream out = null;
            try {
                out = new FileOutputStream(outFile);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies up to 1024 bytes per pass until read signals the end of the file with -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } finally {
                // Also closes both streams when the copy throws part way through.
                closeQuietly(in);
                closeQuietly(out);
            }
            // Reached only after a complete copy, because any exception above jumps to the catch;
            // so the temporary file is kept whenever the copy fails.
            Logger.d(DEBUG, TAG, "copyTempFileToPlugin source file delete:  " + inFile.delete());
        } catch (Exception e) {
            Logger.e(DEBUG, TAG, "copyTempFileToPlugin error " + e.getMessage(), 6);
        }
    }

    /**
     * Builds the "input" parameter for online menu and content requests. The _code prefix (callers
     * pass the callback's event name) comes first, then one Task element, then a closing Event
     * tag, so the prefix must hold the opening Event tag. For task 7 named List the tail is <Task
     * taskid="7" name="List" action="…" webservice="…" input="…" ></Task></Event>.
     */
    private String createTaskXml(PluginTask _task, String _code, Context c) {
        Logger.d(DEBUG, TAG, "createTaskXml");
        String taskXml = "";
        taskXml += _code;
        taskXml += "<Task ";
        taskXml += "taskid=\"" + _task.getId() + "\" ";
        taskXml += "name=\"" + _task.getName() + "\" ";
        taskXml += "action=\"" + _task.getTaskType2() + "\" ";
        taskXml += "webservice=\"" + _task.getDescription() + "\" ";
        Logger.d(DEBUG, TAG, "createEventXml - task input string: " + _task.getInputsText());
        // The inputs pass through replaceGetResources first, which returns "-1" when no plugin is
        // active.
        taskXml += "input=\"" + replaceGetResources(_task.getInputsText()) + "\" ";
        taskXml += "></Task>";
        taskXml += "</Event>";
        return taskXml;
    }

    /**
     * Stamps the plugin with the current time as lastSyncTime and inserts or updates its database
     * row. It returns true even when db is null, so callers cannot tell that nothing was stored.
     */
    private boolean saveNewPlugin(PluginItem _pluginItem) {
        Logger.d(DEBUG, TAG, "saveNewPlugin " + _pluginItem.getPluginId() + " just add to database");

        if (db == null) {
            Logger.e(DEBUG, TAG, "saveNewPluginToDb but db is null!!! ", 6);
        } else {
            _pluginItem.lastSyncTime = System.currentTimeMillis();
            db.insertOrUpdateItem(_pluginItem);
        }

        return true;
    }

    /**
     * Switches the active plugin. The current plugin's loaded variables and databases are released
     * first, then the new one is adopted when its user flag is set or when _warning forces it;
     * otherwise the controller ends up with no active plugin. The chosen id is stored in, or
     * removed from, the preferences file, and the scan mode follows the result.
     */
    private void setActivePlugin(PluginItem _newPlugin, String _caller, boolean _warning) {
        try {
            Logger.d(DEBUG, TAG, "setActivePlugin, caller " + _caller);

            Logger.d(DEBUG, TAG, (_newPlugin == null ? "WE TRY TO SET NULL PLUGIN TO ACTIVE, SO CLOSE ACTIVEPLUGIN" : "setActivePlugin : " + _newPlugin.getPluginId() + " " + _newPlugin.getPluginName()));

            // The old plugin is closed before any replacement, so deactivatePlugin and every
            // switch free its databases even when the new plugin is rejected.
            if (activePlugin != null) {
                activePlugin.clearLoadedVariables();
                activePlugin.closeDatabases();
            }
            SharedPreferences sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();

            // Example: activateNewPlugin passes _warning true, so a plugin without the user flag
            // is still adopted; the install methods pass false but call this only when the flag is
            // set. A null plugin or an unset flag without _warning clears the active plugin.
            if (_newPlugin != null && (_newPlugin.isUserFlagSet() || _warning)) {
                Logger.d(DEBUG, TAG, "SET ACTIVE PLUGIN TO " + _newPlugin.getPluginId() + " automaticActivation:" + _newPlugin.isUserFlagSet());
                activePlugin = _newPlugin;

                // Preferences are initialised with the stored context before the id is written, so
                // the plugin is usable as soon as it becomes active.
                activePlugin.initPreferences(c);

                editor.putInt("activePlugin", activePlugin.getPluginId());
            } else {
                Logger.d(DEBUG, TAG, "SET ACTIVE PLUGIN TO NULL because new plugin is null");
                activePlugin = null;
                editor.remove("activePlugin");
            }
            // commit writes synchronously, so the stored id matches activePlugin when this method
            // returns, in both branches.
            editor.commit();
            // the controller's copy of the active plugin's scan mode
            AppUtils.scanMode.setPlugin(activePlugin != null && activePlugin.getScanMode() == PluginMode.CodeScan ? PluginScreen.CodeParser : PluginScreen.ScanMenu);
        } catch (Exception ex) {
            // A failure is only logged; activePlugin keeps whatever value it had reached when the
            // exception was thrown.
            Logger.e(DEBUG, TAG, "setActivePlugin catch " + ex.getMessage(), 6);
        }
        Logger.d(DEBUG, TAG, (activePlugin == null ? "setActivePlugin activeplugin is now null" : "setActivePlugin activeplugin is now " + activePlugin.getPluginName() + " id:" + activePlugin.getPluginId()));
    }

    /**
     * Downloads and installs a plugin definition for a code. While online, a code starting with
     * "plg:" in any case goes to installPluginFromInstallationCode and any other code goes to
     * installPlugin; a response code of 200 or 0 counts as success. The XML is parsed with
     * PluginXmlHandler and written to the plugin's info.xml. It returns the parsed plugin, or null
     * when offline, when the code is empty, when the download fails or when parsing fails.
     */
    private PluginItem downloadAndReturnPluginItem(long timestamp, String code, PluginInstallInfo installationInfo, boolean isFromShopMenu) throws PluginException {

        Logger.d(DEBUG, TAG, "downloadAndReturnPluginItem: code " + installationInfo.getScannedCode());

        PluginXmlHandler pluginXMlHandler = null;
        PluginItem downloadedPlugin = null;
        if (PluginController.checkOnline("PluginController, downloadAndReturnPluginItem")) {
            Logger.d(DEBUG, TAG, "code is: " + code);

            String xmlValue = "";
            if (code != null && code.length() > 0) {
                ResponseItem item = null;
                // Example: "PLG:ABC12" lower-cases to "plg:abc12" and takes this branch; "ABC12"
                // takes the installPlugin branch.
                if (code.toLowerCase(AppUtils.locale).startsWith("plg:")) { // PLG
                    Logger.d(DEBUG, TAG, "downloadAndReturnPluginItem (PluginWSType.installPluginFromInstallationCode): code " + code);
                    item = getWebServices().callWebService(timestamp, PluginCommand.installPluginFromInstallationCode, code, new ArrayList<String>(), handler, "");
                    if (item != null) {
                        Logger.d(DEBUG, TAG, "Got item, item.responseCode: " + item.responseCode);
                        Logger.d(DEBUG, TAG, "Got item, item.result: " + item.result);
                        Logger.d(DEBUG, TAG, "Got item, item.errorString: " + item.errorString);
                    } else
                        Logger.e(DEBUG, TAG, "Got item, item is null", 6);

                    // A null item or any code other than 200 and 0 shows a toast and leaves
                    // xmlValue empty, so the parse below is skipped and null is returned.
                    if (item == null || (item.responseCode != 200 && item.responseCode != 0))
                        pluginStateHandler.notifyUiMessage("Error downloading plugin", FeedbackType.Toast, installationInfo);
                    else
                        xmlValue = item.result;
                    Logger.d(DEBUG, TAG, "downloadAndReturnPluginItem ResponseItem responseCode: " + (item != null ? String.valueOf(item.responseCode) : "none"));
                } else {
                    Logger.d(DEBUG, TAG, "downloadAndReturnPluginItem (PluginWSType.installPlugin): code " + code);
                    item = getWebServices().callWebService(timestamp, PluginCommand.installPlugin, code, new ArrayList<String>(), handler, "");

                    // Here a failed response only leaves xmlValue empty; no UI message is sent in
                    // this branch.
                    if (item.responseCode == 200 || item.responseCode == 0)
                        xmlValue = item.result;
                    Logger.d(DEBUG, TAG, "downloadAndReturnPluginItem ResponseItem responseCode: " + item.responseCode);
                }
            } else
                pluginStateHandler.notifyUiMessage("Error in plugin code", FeedbackType.Toast, installationInfo);

            // An empty response means no plugin, so downloadedPlugin stays null.
            if (xmlValue.length() > 0) { // we got xml
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // isFromShopMenu is handed to the handler, which builds the PluginItem from
                    // the parsed elements.
                    pluginXMlHandler = new PluginXmlHandler(c, isFromShopMenu);

                    xr.setContentHandler(pluginXMlHandler);

                    Reader reader = new StringReader(xmlValue);
                    InputSource sourceStream = new InputSource(reader);
                    sourceStream.setEncoding("UTF-8");
                    xr.parse(sourceStream);

                    // The file is written only after the parse has finished without an exception,
                    // so a malformed document never replaces the stored info.xml.
                    writePluginXmlToFile(xmlValue, pluginXMlHandler.plugin, c, false);
                    Logger.d(DEBUG, TAG, "REAL FILE WRITTEN for plugin: " + pluginXMlHandler.plugin.getPluginId());
                    downloadedPlugin = pluginXMlHandler.plugin;
                } catch (SAXException se) {
                    // Parse failures are only logged, together with the last element names the
                    // handler reached, which locates where the document broke; the method then
                    // returns null.
                    Logger.e(DEBUG, TAG, "downloadAndReturnPluginItem SAX Error " + se.getMessage(), 6);
                    if (pluginXMlHandler != null && pluginXMlHandler.elementName != null) {
                        Logger.d(DEBUG, TAG, "catch startElement lastLocalName:" + pluginXMlHandler.elementName);
                        if (pluginXMlHandler.currentElement != null)
                            Logger.d(DEBUG, TAG, "catch endElement lastLocalName:" + pluginXMlHandler.currentElement);
                    }
                } catch (Exception e) {
                    Logger.e(DEBUG, TAG, "downloadAndReturnPluginItem Unspecified Error 3 " + e.getMessage(), 6);
                    if (pluginXMlHandler != null && pluginXMlHandler.elementName != null) {
                        Logger.d(DEBUG, TAG, "catch startElement lastLocalName:" + pluginXMlHandler.elementName);
                        if (pluginXMlHandler.currentElement != null)
                            Logger.d(DEBUG, TAG, "catch endElement lastLocalName:" + pluginXMlHandler.currentElement);
                    }
                }
            }
        } else {
            pluginStateHandler.notifyUiMessage("Offline!", FeedbackType.Toast, installationInfo);
            Logger.e(DEBUG, TAG, "downloadAndReturnPluginItem - we are offline!", 6);
        }
        return downloadedPlugin;
    }

    /**
     * Downloads a plugin definition for an installation code into a temporary file without
     * touching the installed copy. Only "plg:" codes are accepted; other codes, a null response,
     * an empty result and parse errors all give false. The method returns true once the XML has
     * parsed and the write has been attempted; writePluginXmlToFile reports no failure of its own.
     */
    private boolean downloadPluginItemTemp(long timestamp, Context c, String code, Handler handler) throws PluginException {

        Logger.d(DEBUG, TAG, "downloadPluginItemTemp: code " + code);

        PluginXmlHandler pluginXMlHandler = null;
        if (PluginController.checkOnline("PluginController, downloadPluginItemTemp")) {

            String xmlValue = "";

            // Unlike downloadAndReturnPluginItem there is no installPlugin fallback here: a plain
            // code is rejected at once.
            if (code.toLowerCase(AppUtils.locale).startsWith("plg:")) { // PLG
                Logger.d(DEBUG, TAG, "downloadPluginItemTemp (PluginWSType.installPluginFromInstallationCode): code " + code);

                ResponseItem item = getWebServices().callWebService(timestamp, PluginCommand.installPluginFromInstallationCode, code, new ArrayList<String>(), handler, "");
                if (item == null) {
                    Logger.e(DEBUG, TAG, "downloadPluginItemTemp ResponseItem is null", 6);
                    return false;
                }

                if (item.result == null)
                    Logger.e(DEBUG, TAG, "downloadPluginItemTemp ResponseItem result is null", 6);
                // A null result is logged but still assigned; the null check below then skips
                // parsing and the method returns false.
                xmlValue = item.result;
            } else {
                Logger.e(DEBUG, TAG, "downloadPluginItemTemp WRONG TYPE OF PLG CODE: " + code, 6);
                return false;
            }

            if (xmlValue != null && xmlValue.length() > 0) { // we got xml
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    pluginXMlHandler = new PluginXmlHandler(c, false);

                    xr.setContentHandler(pluginXMlHandler);
                    new InputSource(xmlValue).setEncoding("UTF-8");

                    Reader reader = new StringReader(xmlValue);
                    InputSource sourceStream = new InputSource(reader);
                    sourceStream.setEncoding("UTF-8");
                    xr.parse(sourceStream);

                    // With _isTempfile true the file is <id>_temp_info.xml directly in the plugins
                    // folder, outside the plugin's own folder, so it survives deletePluginFiles
                    // during a reinstall.
                    writePluginXmlToFile(xmlValue, pluginXMlHandler.plugin, c, true);
                    Logger.d(DEBUG, TAG, "TEMP FILE WRITTEN for plugin: " + pluginXMlHandler.plugin.getPluginId());
                    return true;
                } catch (SAXException se) {
                    Logger.e(DEBUG, TAG, "downloadPluginItemTemp SAX Error " + se.getMessage(), 6);
                    if (pluginXMlHandler != null && pluginXMlHandler.elementName != null) {
                        Logger.d(DEBUG, TAG, "catch startElement lastLocalName:" + pluginXMlHandler.elementName);
                        if (pluginXMlHandler.currentElement != null)
                            Logger.d(DEBUG, TAG, "catch endElement lastLocalName:" + pluginXMlHandler.currentElement);
                    }
                } catch (Exception e) {
                    Logger.e(DEBUG, TAG, "downloadPluginItemTemp Unspecified Error 3 " + e.getMessage(), 6);
                    if (pluginXMlHandler != null && pluginXMlHandler.elementName != null) {
                        Logger.d(DEBUG, TAG, "catch startElement lastLocalName:" + pluginXMlHandler.elementName);
                        if (pluginXMlHandler.currentElement != null)
                            Logger.d(DEBUG, TAG, "catch endElement lastLocalName:" + pluginXMlHandler.currentElement);
                    }
                }
            }
        } else {
            Logger.e(DEBUG, TAG, "downloadPluginItemTemp - we are offline!", 6);
        }
        return false;
    }

    // Keeps the alpha of every pixel and replaces its colour with the plugin's foreground colour.
    public static Bitmap tintBitmap(Bitmap bitmap, PluginUserInterface _pUI) {
        // Works on a mutable copy in the same pixel configuration, so the caller's bitmap is left
        // unchanged.
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        int[] allpixels = new int[mutableBitmap.getHeight() * mutableBitmap
                .getWidth()];

        // Pixels are read row by row from the source bitmap, whose size equals the copy's, into
        // one array of width × height entries.
        bitmap.getPixels(allpixels, 0, mutableBitmap.getWidth(), 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());

        final int width = mutableBitmap.getWidth();
        final int height = mutableBitmap.getHeight();

        int tintColorPlugin = _pUI.getForegroundColor();

        // Splits the foreground colour into channels; for 0xFF3366CC this gives red 0x33 (51),
        // green 0x66 (102) and blue 0xCC (204). The colour's own alpha is not used.
        float redColor = ((tintColorPlugin & 0x00FF0000) >> 16);
        float greenColor = ((tintColorPlugin & 0x0000FF00) >> 8);
        float blueColor = ((tintColorPlugin & 0x000000FF) >> 0);

        int nextPixel = 0;
        for (int i = 0; i < width * height; i++) {
            int color = allpixels[i];
            // The shift is arithmetic, so an alpha of 0x80 becomes -128 here; shifting it back
            // left by 24 still yields 0x80000000, because the sign-extended upper bits fall off.
            float alpha = (float) ((color & 0xFF000000) >> 24);
            // Example: a source pixel 0x80FFFFFF with the colour above becomes 0x803366CC, keeping
            // half transparency but taking the plugin colour.
            nextPixel = (int) alpha << 24 | (int) redColor << 16
                    | (int) greenColor << 8 | (int) blueColor << 0;
            allpixels[i] = nextPixel;

        }

        // The finished array is written back into the copy, which is returned.
        mutableBitmap.setPixels(allpixels, 0, mutableBitmap.getWidth(), 0, 0,
                mutableBitmap.getWidth(), mutableBitmap.getHeight());

        return mutableBitmap;
    }

    /**
     * Picks the plugin database name from the current user role: Developer gives PC_Database_dev,
     * Sales gives PC_Database_sales, and any other role, including null, gives PC_Database.
     */
    private String getDatabaseName() {

        UserRole userRole = AppUtils.getUserRole();
        String dbName = "PC_Database";
        if (userRole == UserRole.Developer) {
            dbName = "PC_Database_dev";
        } else if (userRole == UserRole.Sales) {
            dbName = "PC_Database_sales";
        }

        return dbName;
    }

    /**
     * Replaces the cached online menu file with the given XML. Any old file is deleted first, then
     * the string's bytes are written with the platform default charset. Write errors are printed
     * and not reported, so the cache file may be missing afterwards.
     */
    private void saveOnlineMenuToFile(String xml, Context c, File onlineMenuFile) {


        // Deleting first means a failed write leaves no stale copy of the old menu behind.
        if (onlineMenuFile.exists()) {
            boolean test = onlineMenuFile.delete();
            Logger.d(DEBUG, TAG, "Old onlinemenu file exists, delete " + test);
        }

        Logger.d(DEBUG, TAG, "save onlinemenu xml to file, Content : " + xml);
        try {

            // Create file
            OutputStream myOutWriter =
                    new BufferedOutputStream(new FileOutputStream(
                            onlineMenuFile
                                    ,
                            false));// true appends, false will clear first
            try {
                myOutWriter.write(xml.getBytes());
                myOutWriter.flush();
            } finally {
                myOutWriter.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes plugin XML either to a temporary file or to the plugin's real info.xml. For plugin 42
     * the temporary target is <plugins folder>/42_temp_info.xml and the real one is <plugins
     * folder>/42/info.xml, whose folder is created when missing. A null plugin or null data
     * returns without writing.
     */
    private void writePluginXmlToFile(String xmlData, PluginItem _newPlugin, Context c, boolean _isTempfile) {
        Logger.d(DEBUG, TAG, "START writePluginXMLtoFile WRITE PLUGIN XML TO FILE");
        if (_newPlugin == null || xmlData == null) {
            Logger.e(DEBUG, TAG, "writePluginXMLtoFile plugin or xmldata null", 6);
            return;
        } else {
            String strOutFileName = "";

            if (_isTempfile) {
                Logger.d(DEBUG, TAG, "writePluginXMLtoFile temp file");
                strOutFileName = c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + _newPlugin.getPluginId() + "_temp_info.xml";
            } else {
                Logger.d(DEBUG, TAG, "writePluginXMLtoFile real file");
                File mplug = new File(c.getFilesDir(), "/" + PluginHelper.getPluginsFolder() + "/" + _newPlugin.getPluginId());

                // The plugin's folder must exist before the file stream can be opened inside it.
                if (!mplug.exists()) {
                    Logger.d(DEBUG, TAG, "writePluginXMLtoFile Folder " + mplug.getAbsolutePath() + " created");
                    mplug.mkdirs();
                }
                strOutFileName = c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + _newPlugin.getPluginId() + "/info.xml";
            }

            //Delete old file
            try {
                // The old file is deleted before the new one is written, so if writing then fails
                // the plugin has no stored definition at all.
                if (strOutFileName.length() > 0) {
                    File f = new File(strOutFileName);
                    boolean dr = f.delete();
                    if (dr)
                        Logger.d(DEBUG, TAG, "file: " + strOutFileName + " deleted");
                }
            } catch (Exception e) {
            }
            //Write new file
            try {
                // Create file
                if (strOutFileName.length() > 0) {
                    OutputStream myOutWriter =
                            new BufferedOutputStream(new FileOutputStream(
                                    strOutFileName
                                    ,
                                    false));// true appends, false will clear first
                    try {
                        // getBytes() encodes with the platform default charset, so the stored
                        // bytes follow that charset, not the UTF-8 hint used when parsing.
                        myOutWriter.write(xmlData.getBytes());
                        myOutWriter.flush();
                    } finally {
                        myOutWriter.close();
                    }

                    Logger.d(DEBUG, TAG, "file: " + strOutFileName + " written " + xmlData.getBytes().length + " bytes");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns an empty set instead of null when the database is not open, so callers can always
     * iterate the result.
     */
    private LinkedHashSet getInstalledPluginsFromDb(String caller) {
        if (db == null) {
            Logger.e(DEBUG, TAG, "getInstalledPluginsListItemsFromDatabase-db is null!!!", 6);
            return new LinkedHashSet<PluginListItem>();
        } else {
            return db.getPluginListItems(caller);
        }
    }

    /**
     * Creates the instance on first use; every later call returns the same object.
     */
    public static PluginController getInstance() {
        if (me == null) {
            me = new PluginController();
        }
        return me;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Returns the cached flag without asking the system; the flag changes only through
     * updateNetworkState, and the caller name is used for logging alone.
     */
    public static boolean checkOnline(String _caller) {
        Logger.d(DEBUG, TAG, "getOnlineState, caller: " + _caller + " online: " + online);
        return online;
    }

    /**
     * Loads an installed plugin from disk. The plugins folder is scanned for a subfolder whose
     * name equals the id, ignoring case, and that folder's info.xml is parsed. The plugin icon is
     * loaded only when the database is open. It returns null for id -1, an unreadable folder, no
     * matching folder, a missing file or a failed parse.
     */
    private PluginItem getPluginItemFromFile(int _pluginId, Context c) {
        Logger.d(DEBUG, TAG, "getPluginItemFromFile id:" + _pluginId);
        Logger.d(DEBUG, TAG, "getPluginItemFromFile test 1");
        PluginItem newPlug = null;
        // -1 is the "no plugin" value that getActivePluginId also returns, so it is never looked
        // up.
        if (_pluginId == -1) {
            Logger.d(DEBUG, TAG, "Can't be plugin -1");
        } else {
            Logger.d(DEBUG, TAG, "getPluginItemFromFile test 2");

            if (c == null)
                Logger.d(DEBUG, TAG, "getPluginItemFromFile test context is null");

            File mplug = new File(c.getFilesDir(), "/" + PluginHelper.getPluginsFolder() + "/");
            Logger.d(DEBUG, TAG, "getPluginItemFromFile got dir");
            File[] files = mplug.listFiles();

            // listFiles returns null when the plugins folder does not exist or cannot be read.
            if (files == null) {
                Logger.d(DEBUG, TAG, "files is null return null");
                return null;
            }

            File infoFile = null;
            loop:
            for (File f : files) {
                Logger.d(DEBUG, TAG, "getPluginItemFromFile - We have file: " + f.getAbsolutePath());
                if (f.isDirectory()) {
                    Logger.d(DEBUG, TAG, "getPluginItemFromFile - We have directory: " + f.getName());
                    // Example: id 42 matches a folder named "42"; the labelled break stops at the
                    // first match.
                    if (f.getName().equalsIgnoreCase(String.valueOf(_pluginId))) {
                        infoFile = new File(f.getAbsolutePath() + "/info.xml");
                        Logger.d(DEBUG, TAG, "found folder " + f.getName() + " and using file: " + infoFile.getAbsolutePath());
                        break loop;
                    }
                }
            }

            if (infoFile != null && infoFile.exists()) {
                Logger.d(DEBUG, TAG, "file exists --- parse plugin file --- ");
                newPlug = parsePluginFile(infoFile, c);

                if (newPlug != null) {
                    if (newPlug.getTopTitleBitmap() == null)
                        Logger.d(DEBUG, TAG, "after parsePluginFile Plugin has no icon at this point");
                }
            } else
                Logger.d(DEBUG, TAG, "Can't find plugin file for plugin id: " + _pluginId);
        }

        // The icon step depends on the database, so without db the plugin is returned without its
        // icon.
        if (newPlug != null && db != null)
            newPlug.loadPluginIcon();
        else {
            Logger.d(DEBUG, TAG, "getPluginItemFromFile failed to get icon from database");
            if (newPlug == null)
                Logger.d(DEBUG, TAG, "getPluginItemFromFile newPlug is null");
            if (db == null)
                Logger.d(DEBUG, TAG, "getPluginItemFromFile db is null");

        }

        return newPlug;
    }

    public static InternetManager getNetworkState() {
        return networkState;
    }

    /**
     * Parses a cached online content file with OnlineContentParser. The file stream is wrapped in
     * ProgressFilterInputStream, which receives the file length so that pdh can report progress
     * while reading. It returns true when the parser found an online menu or online values, and
     * false on any exception, after which the caller deletes the file.
     */
    private boolean activePluginParseOnlineContent(RunItem runItem, Activity a, File onlineMenuFile, ProgressDialogHandler pdh) {
        Logger.d(DEBUG, TAG, "activePluginParseOnlineContent");

        boolean gotitem = false;
        FileInputStream fis = null;
        try {
            XMLReader xr = null;
            InputSource inSource;
            fis = new FileInputStream(onlineMenuFile);

            inSource = new InputSource(fis);
            inSource.setEncoding("UTF-8");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            xr = sp.getXMLReader();
            OnlineContentParser oop = new OnlineContentParser("PluginController-activePluginParseOnlineMenu2", runItem, a.getBaseContext(), pdh);
            xr.setContentHandler(oop);
            // inSource.getByteStream() is the same fis opened above, so the progress wrapper reads
            // the file itself.
            ProgressFilterInputStream pIns = new ProgressFilterInputStream(inSource.getByteStream(), pdh, onlineMenuFile.length(), "activePluginParseOnlineContent parse from file", a);
            Reader reader = new InputStreamReader(pIns, "UTF-8");
            InputSource sourceStream = new InputSource(reader);
            sourceStream.setEncoding("UTF-8");
            Long st = System.currentTimeMillis();
            xr.parse(sourceStream);
            reader.close();
            pIns.close();
            fis.close();

            long parseLength = System.currentTimeMillis() - st;
            Logger.d(DEBUG, TAG, "OnlineContent parsing took " + parseLength + " ms");

            // Either kind of result counts: content files may carry a menu, online values, or
            // both.
            if (oop.gotOnlineMenu || oop.gotOnlineValues) {
                gotitem = true;
                Logger.d(DEBUG, TAG, "we got onlinemenu from filesystem");
            }
        } catch (Exception ex) {
            gotitem = false;
            Logger.d(DEBUG, TAG, "activePluginParseOnlineMenu2 exception " + ex.getMessage() + " return false");
        } finally {
            closeQuietly(fis);
        }
        Logger.d(DEBUG, TAG, "activePluginParseOnlineContent returns " + gotitem);
        return gotitem;
    }

    /**
     * Applies an online-values XML string to the active plugin. OnlineValuesParser, bound to the
     * plugin's id, is used as both content and error handler; the parsed version is stored in the
     * account, and the account is then passed to the plugin with setAccountStatus. It returns that
     * version, or 0 when no plugin is active or the parse throws.
     */
    private long handleOnlineValues(String xmlData, ProgressDialogHandler pdh, UserAccount _ua) {
        long version = 0;
        Logger.d(DEBUG, TAG, "HandleOnlineValues parsing started");
        long st = System.currentTimeMillis();

        if (activePlugin != null) {
            try {
                XMLReader xr = null;
                InputSource inSource;
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                xr = sp.getXMLReader();
                OnlineValuesParser oop = new OnlineValuesParser(_ua, pdh, activePlugin.getPluginId());
                xr.setContentHandler(oop);
                xr.setErrorHandler(oop);
                inSource = new InputSource(new StringReader(xmlData));
                inSource.setEncoding("UTF-8");
                xr.parse(inSource);
                version = oop.version;

                // Storing the version here means updateOnlineValuesForAccount and the
                // GetOnlineValuesTask branch send it as clientTimestamp on the next request.
                _ua.onlineValuesVersion = version;
                if (_ua.name == null) {
                    Logger.d(DEBUG, TAG, "USERID IS NULL THIS IS AN ERRRROOOOORRR");
                }
                activePlugin.setAccountStatus(_ua);
            } catch (Exception ex) {
                Logger.d(DEBUG, TAG, "HandleOnlineValues e:" + ex.getMessage());
            }

            Logger.d(DEBUG, TAG, "HandleOnlineValues parsing finished : " + (System.currentTimeMillis() - st));
        }
        return version;
    }

    /**
     * Parses a cached online menu file with OnlineMenuParser, keyed by the task id, menu item id,
     * flags and menu id, and reports progress through ProgressFilterInputStream like
     * activePluginParseOnlineContent. It returns true only when the parser saw an online menu; any
     * exception gives false, and the callers then delete the file.
     */
    private boolean activePluginParseOnlineMenu2(PluginTask task, long timestamp, long eventStart, Activity a, String eventName, long menuItemId, long menuItemFlags, long menuId, File onlineMenuFile, ProgressDialogHandler progressDialogHandler) {

        boolean gotitem = false;
        FileInputStream fis = null;
        try {
            XMLReader xr = null;
            InputSource inSource;
            fis = new FileInputStream(onlineMenuFile);

            inSource = new InputSource(fis);
            inSource.setEncoding("UTF-8");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            xr = sp.getXMLReader();
            OnlineMenuParser oop = new OnlineMenuParser("PluginController-activePluginParseOnlineMenu2", task.getId(), timestamp, eventStart, a.getBaseContext(), menuItemId, menuItemFlags, menuId, progressDialogHandler);
            xr.setContentHandler(oop);

            ProgressFilterInputStream pIns = new ProgressFilterInputStream(inSource.getByteStream(), progressDialogHandler, onlineMenuFile.length(), "activePluginParseOnlineMenu2 parse from file", a);
            Reader reader = new InputStreamReader(pIns, "UTF-8");
            InputSource sourceStream = new InputSource(reader);
            sourceStream.setEncoding("UTF-8");
            Long st = System.currentTimeMillis();
            xr.parse(sourceStream);
            reader.close();
            pIns.close();
            fis.close();

            long parseLength = System.currentTimeMillis() - st;
            Logger.d(DEBUG, TAG, "myOnlineMenu2 parsing took " + parseLength + " ms");

            // Unlike the content parser, only a menu counts here; online values alone do not make
            // the parse a success.
            if (oop.gotOnlineMenu) {
                gotitem = true;
                Logger.d(DEBUG, TAG, "we got onlinemenu from filesystem");
            }
        } catch (Exception ex) {
            gotitem = false;
            Logger.d(DEBUG, TAG, "activePluginParseOnlineMenu2 exception " + ex.getMessage());
        } finally {
            closeQuietly(fis);
        }
        Logger.d(DEBUG, TAG, "return false");
        return gotitem;
    }

    /**
     * Reads connectivity from ConnectivityManager and stores it in the static online flag. A
     * missing or unconnected active network means offline. It is static and package-visible, so it
     * can run without an instance.
     */
    static boolean updateNetworkState(Context c, String caller) {
        boolean online = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        Logger.d(DEBUG, TAG, "isOnline, caller: " + caller);

        // getActiveNetworkInfo is null when there is no network at all, which is treated the same
        // as a disconnected one.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            // offline
        } else {
            online = true;
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);


            // getNetworkType is only read when READ_PHONE_STATE is granted, because newer Android
            // versions require that permission for it; the value is used solely for logging.
            int permissionCheck = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Logger.d(DEBUG, TAG, "Current network type" + tm.getNetworkType());
            }
        }
        Logger.d(DEBUG, TAG, "isOnline - " + online);
        // The local variable shadows the field, so the class name is needed to write the shared
        // flag.
        PluginController.online = online;


        return online;
    }

    /**
     * Parses a stored info.xml into a PluginItem with PluginXmlHandler. It returns null when the
     * file is missing or parsing throws; failures are reported through Logger.report, and the
     * stream is always closed.
     */
    private PluginItem parsePluginFile(File _xmlFile, Context c) {
        Logger.d(DEBUG, TAG, "parsePluginFile return PluginItem");
        PluginItem plugin = null;
        if (_xmlFile.exists()) {
            FileInputStream fis = null;
            try {

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                PluginXmlHandler pluginXmlHandler = new PluginXmlHandler(c, false);

                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(pluginXmlHandler);
                fis = new FileInputStream(_xmlFile);
                InputSource inSource = new InputSource(fis);
                inSource.setEncoding("UTF-8");
                xr.parse(inSource);

                plugin = pluginXmlHandler.plugin;

            } catch (Exception e) {
                Logger.report(DEBUG, TAG, "parsePluginFile - exception : " + e.getMessage(), 6, true);
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }
        } else {
            Logger.e(DEBUG, TAG, "File does not exist return null", 6);
        }
        return plugin;
    }

    private static String readStream(InputStream is) throws UnsupportedEncodingException {
        String result = "";
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Removes an installed plugin ahead of a reinstall: its files, database and row are deleted,
     * and for an enabled plugin ShortcutActivity is asked to delete the home-screen shortcut. It
     * downloads nothing, and it needs initialize to have set the activity.
     */
    public void reinstallPlugin(PluginInstallInfo installationInfo) throws PluginException {
        Logger.d(DEBUG, TAG, "startPluginActivation START REINSTALL");

        PluginListItem item = installationInfo.getPluginItem();

        Logger.d(DEBUG, TAG, "startPluginActivation GOT TEMP FILE, using plugin  " + item.itemId);
        deletePluginFiles(item.itemId);

        if (item.enabled) {
            Logger.d(DEBUG, TAG, "delete shortcut");
            Intent shortcutIntent = new Intent(a, ShortcutActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("pluginId", item.itemId);
            extras.putString("name", PluginHelper.urlDecode(item.name));
            // The "delete" extra tells ShortcutActivity to remove the shortcut; createShortcut
            // sends the same extras without it to add one.
            extras.putBoolean("delete", true);
            shortcutIntent.putExtras(extras);
            a.startActivity(shortcutIntent);
        }
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete cannot remove a
     * non-empty directory. A path that does not exist is not a directory, and its delete simply
     * returns false.
     */
    void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            for (File child : directory.listFiles())
                deleteRecursively(child);
        }

        directory.delete();
    }

    /**
     * Removes every trace of a plugin. When it is the active plugin, pluginStateHandler closes it
     * first so its database is no longer open; then the plugin's own database file, its folder and
     * its row in the plugin database are deleted. An exception is printed and the remaining steps
     * are skipped.
     */
    public void deletePluginFiles(int pluginId) {
        Logger.d(DEBUG, TAG, "delete plugin folder " + pluginId + " Recursive");
        try {
            if (activePlugin != null && activePlugin.getPluginId() == pluginId) {
                Logger.d(DEBUG, TAG, "delete plugin is current active plugin, so close database");
                PluginInstallInfo pii = new PluginInstallInfo(MessageType.Delete, "", activePlugin.getShortcutInfo(), a, "deleteplugin");
                pluginStateHandler.cancelOrClose(pii);
            }

            // The per-plugin database name comes from AppUtils and is separate from the shared
            // plugin database returned by getDatabaseName.
            File dfile = c.getDatabasePath(AppUtils.getPluginDatabaseName(pluginId));
            boolean result = dfile.delete();
            Logger.d(DEBUG, TAG, "Delete database from path: " + dfile.getAbsolutePath() + ", result: " + result);

            File mplug = new File(c.getFilesDir(), "/" + PluginHelper.getPluginsFolder() + "/" + pluginId);
            deleteRecursively(mplug);
            Logger.d(DEBUG, TAG, "deleted folder " + mplug.getAbsolutePath());
            db.deletePlugin(pluginId);
            Logger.d(DEBUG, TAG, "deleted plugin " + pluginId + " from database");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null to setActivePlugin, which closes the current plugin and removes the stored id;
     * it always returns true.
     */
    public boolean deactivatePlugin() {
        Logger.d(DEBUG, TAG, "SET plugin to null, close outbox, db, etc");
        setActivePlugin(null,
                " and doActivePluginDeactivation call", false);
        return true;
    }

    /**
     * Despite its name it sets nothing: it only asks the active plugin whether it has a menu of
     * this type, and gives false when no plugin is active.
     */
    public boolean setMenuType(MenuType type, String caller) {
        if (activePlugin != null)
            return activePlugin.hasMenuTypeWithTag(type, caller);
        else {
            Logger.d(DEBUG, TAG, "Can't set menu type, activePlugin is null");
            return false;
        }
    }

    /**
     * Does nothing while the database is not open.
     */
    public void updateDatabaseEntry(PluginInstallInfo pluginInstallationInfo) {
        if (db != null)
            db.activatePlugin(pluginInstallationInfo);
    }

    /**
     * Downloads the plugin again with its stored code and saves the result to the database without
     * activating it. It returns true only when a plugin was downloaded and parsed; offline or
     * failed downloads give false.
     */
    public boolean checkUpdate(PluginInstallInfo installationInfo) throws PluginException {
        if (PluginController.checkOnline("PluginController, checkUpdate")) {

            PluginItem myNewplugin = downloadAndReturnPluginItem(System.currentTimeMillis(), installationInfo.getPluginItem().code, installationInfo, true);

            if (myNewplugin != null) {
                saveNewPlugin(myNewplugin);
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * An instance method, but it writes the static field, so the value is shared by all callers of
     * getServerUrl.
     */
    public void setServerUrl(String _serverUrl) {
        PluginController.serverUrl = _serverUrl;
    }

    /**
     * Returns null when offline instead of attempting the download.
     */
    public Bitmap downloadBitmapIcon(int _pluginId) {
        if (PluginController.checkOnline("PluginController, downloadBitmapIcon"))
            return ImageLoader.downloadIcon(_pluginId);
        else {
            Logger.d(DEBUG, TAG, "downloadBitmapIcon offline");
            return null;
        }
    }

    /**
     * Asks ShortcutActivity to add a shortcut for the active plugin, but only when that plugin
     * uses online values and the install came from the plugin shop, a reinstall or a scanned code.
     */
    public void createShortcut(PluginInstallInfo installationInfo) {
        if (activePlugin != null && activePlugin.useOnlineValues && (installationInfo.getType() == MessageType.PluginShop || installationInfo.getType() == MessageType.Reinstall || installationInfo.getType() == MessageType.ScannedCodeInstall)) {
            Logger.d(DEBUG, TAG, "saveNewPlugin new shortcut");
            Intent shortcutIntent = new Intent(a, ShortcutActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("pluginId", activePlugin.getPluginId());
            extras.putString("name", PluginHelper.urlDecode(activePlugin.getPluginName()));
            shortcutIntent.putExtras(extras);
            a.startActivity(shortcutIntent);
        }
    }

    /**
     * Entry point for installs and activations. When the controller has not been initialised, the
     * activity is used as both context and activity; exceptions from initialize propagate to the
     * caller. The code and selected item are wrapped in a PluginInstallInfo and handed to
     * pluginStateHandler.install.
     */
    public void startPluginActivation(MessageType type, String installationCode, PluginListItem fromUserSelectedItem, Activity a, String caller, Handler handler) throws Exception {
        Logger.d(DEBUG, TAG, "startPluginActivation, caller " + caller);
        if (this.a == null || c == null) {
            Logger.d(DEBUG, TAG, "do init");
            initialize(a, a);
            Logger.d(DEBUG, TAG, "done init");
        }

        // These branches only log; a request with neither an item nor a code still goes on to the
        // state handler.
        if (fromUserSelectedItem != null) {
            Logger.d(DEBUG, TAG, "startPluginActivation " + fromUserSelectedItem.name + " id:" + fromUserSelectedItem.itemId);
        } else if (installationCode == null){
            Logger.d(DEBUG, TAG, "startPluginActivation error case");
        }
        else
            Logger.d(DEBUG, TAG, "startPluginActivation scannedCode: " + installationCode);

        PluginInstallInfo installInfo = new PluginInstallInfo(type, installationCode, fromUserSelectedItem, a, caller);
        pluginStateHandler.install(installInfo);

    }

    /**
     * Does nothing when no plugin is active.
     */
    public void displayIcon(ImageView imageView, long menuId, String imageId, int itemId) {
        if (activePlugin != null)
            activePlugin.loadImageInto(imageView, menuId, imageId, itemId);
    }

    /**
     * Each call starts a new unmanaged thread running PluginActivator for the task id; nothing
     * here keeps or joins it.
     */
    public void startBackgroundTask(int pluginTaskId, Handler handler) {
        Thread thread = new Thread(new PluginActivator(this, pluginTaskId, handler));
        thread.start();
    }

    /**
     * Does nothing when no plugin is active; the active plugin's web-service key is sent with the
     * call, and the returned ResponseItem is not kept here.
     */
    public void scanExternalData(long timestamp, String code, Handler handler) throws PluginException {
        if (activePlugin != null) {
            getWebServices().callWebService(timestamp, PluginCommand.externalDataPluginScan, code, new ArrayList<String>(), handler, activePlugin.getWebServiceKey());
        }
    }

    /**
     * Offline, no icon is loaded and the view keeps what it shows.
     */
    public void loadListIcon(ImageView _view, PluginListItem item) {
        if (PluginController.checkOnline("PluginController, tryToLoadIconForPluginListItemAndSaveToDb"))
            ImageLoader.loadItemImage(_view, item);
        else
            Logger.d(DEBUG, TAG, "tryToLoadIconForPluginListItem offline");

    }

    /**
     * The one getter that throws rather than return a default when no plugin is active.
     */
    public PluginItem getActivePlugin() throws PluginException {
        if (activePlugin == null) {
            throw new PluginException("PluginItem is null");
        } else
            return activePlugin;
    }

    public void updatePluginListItem(PluginListItem _item) {
        if (db != null) {
            db.saveIconToDb(_item);
        }
    }

    /**
     * -1 means no active plugin; getPluginItemFromFile rejects the same value.
     */
    public int getActivePluginId() {
        if (activePlugin == null)
            return -1;
        else
            return activePlugin.getPluginId();
    }

    public void setActivePluginValues(long _menuId, long _menuItemId, boolean _value) {
        if (activePlugin != null)
            activePlugin.updateMenuItemFlag(_menuId, _menuItemId, _value);
    }

    /**
     * Starts from a default style; when no plugin is active the resulting NullPointerException is
     * caught and that default is returned.
     */
    public TopTitleStyle getActivePluginTitleUI() {
        TopTitleStyle tS = new TopTitleStyle();
        try {
            tS = activePlugin.getTopTitleUi();
        } catch (Exception e) {
            Logger.d(DEBUG, TAG, "getActivePluginTopTitleUI catch " + e.getMessage());
        }
        return tS;
    }

    /**
     * Refreshes the account's online values from the server. It runs only while online and when
     * the active plugin has account credentials; the request's parameters are replaced by a single
     * clientTimestamp holding the last stored version, 0 on the first call. A non-null result goes
     * through handleOnlineValues, which stores the new version.
     */
    public void updateOnlineValuesForAccount(long timestamp, UserAccount ua, Handler handler) {
        if (PluginController.checkOnline("updateOnlineValuesForAccount")) {
            if (activePlugin == null || activePlugin.getAccountCredentials() == null)
                return;

            WebService plwsc = activePlugin.getAccountCredentials();
            plwsc.clearParams();

            plwsc.addParam("clientTimestamp", String.valueOf(ua.onlineValuesVersion));

            if (plwsc.isValid()) {
                String result = this.getWebServices().getSoapResponse(timestamp, plwsc, handler, this.activePlugin.getWebServiceKey()).result;
                if (result != null)
                    handleOnlineValues(result, null, ua);
            }
        }
    }

    /**
     * Returns a default PluginUserInterface when no plugin is active or reading its state throws.
     */
    public PluginUserInterface getActivePluginUserInterface(String caller) {
        PluginUserInterface pUI = new PluginUserInterface();
        try {
            if (activePlugin != null)
                pUI = activePlugin.getUiState();
        } catch (Exception e) {
            Logger.d(DEBUG, TAG, caller + " getActivePluginUserInterface catch " + e.getMessage());
            pUI = new PluginUserInterface();
        }

        return pUI;
    }

    /**
     * Ignores null XML, which the task branches of runWebServiceTask can pass when a request
     * returns no result.
     */
    public void applyOnlineValues(String _xmlString, UserAccount _ua) {
        if (activePlugin != null && _xmlString != null) {
            this.handleOnlineValues(_xmlString, null, _ua);
        }
    }

    /**
     * Returns a new empty list rather than null when no plugin is active.
     */
    public ArrayList getActivePluginItems() {
        if (activePlugin != null)
            return activePlugin.getCurrentMenuItems();
        else
            return new ArrayList<>();
    }

    public void setAccount(UserAccount _ua) {

        if (activePlugin != null) {
            activePlugin.setUserAccount(_ua);
        } else {
            Logger.d(DEBUG, TAG, "activePlugin null");
        }
    }

    public void setPluginVariable(String _key, String _value) {
        if (activePlugin != null)
            activePlugin.setAccountValue(_key, _value);
    }

    /**
     * Returns 50 when no plugin is active.
     */
    public int getMenuItemCount() {
        if (activePlugin != null) {
            return activePlugin.getMenuItemCountCurrent();
        } else
            return 50;
    }

    public Bitmap getPluginBitmap(int _pluginId) {
        if (db != null) {
            return db.getIconForPlugin(_pluginId);
        }
        return null;
    }

    /**
     * Returns the last activated plugin recorded in the database, or null when the database is not
     * open.
     */
    public PluginListItem getPluginListItem() {
        if (db != null) {
            PluginListItem lastActivated = db.getLastActivatedPlugin();
            return lastActivated;
        } else
            return null;
    }

    public UserAccount getActivePluginUser() {
        if (activePlugin != null) {
            return activePlugin.getUserAccountOrCreate();
        } else
            return null;
    }

    /**
     * Reports the active plugin's isRibbonActive value, or false when none is active.
     */
    public boolean hasActivePluginOutbox() {
        if (activePlugin != null)
            return activePlugin.isRibbonActive();
        else
            return false;
    }

    /**
     * Returns the active plugin's expiry time, or -1 when none is active.
     */
    public long getActivePluginTimestamp(String caller) {
        if (activePlugin != null) {
            return activePlugin.getExpiryTime("PluginController + " + caller);
        } else
            return -1;
    }

    /**
     * Unregisters the connectivity receiver once initialize has registered it. networkFilter is
     * not cleared afterwards, so a second call reaches unregisterReceiver again, whose exception
     * for an unregistered receiver is caught and logged.
     */
    public void unregisterNetworkReceiver() {
        if (networkFilter != null && c != null && networkStateReceiver != null) {
            Logger.d(DEBUG, TAG, "unregister networkStateReceiver");
            try {
                c.unregisterReceiver(this.networkStateReceiver);
                Logger.d(DEBUG, TAG, "unregister networkStateReceiver done");

            } catch (Exception ex) {
                Logger.d(DEBUG, TAG, "unregister networkStateReceiver" + ex.getMessage());
            }
        }
    }

    /**
     * Returns the active plugin's outbox item count, or -1 when none is active; getOutboxCount
     * below uses 0 for the same case.
     */
    public int getActivePluginInt(String caller) {
        if (activePlugin != null) {
            return activePlugin.getOutboxItemCount("PluginController + " + caller);
        } else
            return -1;
    }

    /**
     * Opens the database with the given context when initialize has not done so, so the count
     * works before initialisation.
     */
    public int getPluginCount(Context c) {
        if (db == null)
            db = new PluginDatabaseHandler(c, getDatabaseName());
        return db.getPluginCount();
    }

    public SoapHandler getWebServices() {
        if (ws == null)
            ws = new SoapHandler();
        return ws;
    }

    public int getOutboxCount() {
        if (activePlugin != null)
            return activePlugin.getOutboxItemTotal();
        else {
            Logger.e(DEBUG, TAG, "getOutboxItemsForActivePlugin - activePlugin null ", 6);
            return 0;
        }
    }

    public ArrayList getOutboxItems(String caller) {
        if (activePlugin != null)
            return activePlugin.getOutboxItems("PluginController + " + caller);
        else {
            Logger.e(DEBUG, TAG, "getOutboxItemsForActivePlugin - activePlugin null ", 6);
            return new ArrayList<>();
        }
    }

    /**
     * Checks whether the code lies in the active plugin's code range; false when none is active.
     */
    public boolean isActivePluginEnabled(String value) {
        if (activePlugin != null)
            return activePlugin.isCodeInRange(value);
        else
            return false;
    }

    /**
     * Runs the active plugin's offline login check with the two values; returns null when no
     * plugin is active, unlike getOfflineUserItem, which returns an empty item.
     */
    public ResponseItem runActivePluginTask(String command, String value) {
        ResponseItem item = null;
        if (activePlugin != null)
            item = activePlugin.getPluginLoginFromOffline(command, value, null);

        return item;
    }

    /**
     * Runs one task of the active plugin and returns its response. OnlineMenuTask and
     * OnlineMenuTask2 fetch online menus, OnlineContentTask fetches online content to a cache
     * file, and the remaining types turn the task's inputs into web-service parameters. After a
     * cached file parses successfully, responseCode is set to 12345 and result is emptied;
     * failures come back through errorString. Without an active plugin an empty ResponseItem is
     * returned.
     */
    public ResponseItem runWebServiceTask(long timestamp, RunItem runItem, Activity a2, ProgressDialogHandler pdh) {

        Logger.d(DEBUG, TAG, "activePluginDoWebServiceTask start");
        String xmlValue = "";
        boolean gotitem = false;

        // The menu parameters are read before the active-plugin check, so they are evaluated even
        // when no plugin is active.
        ArrayList<PluginVariable> paramList = runItem.item.getMenuParams(a2);
        ResponseItem ri = new ResponseItem();

        if (activePlugin != null) {
            if (runItem.item.getTaskType() == TaskType.OnlineMenuTask) {
                Logger.d(DEBUG, TAG, "OnlineMenuTask");

                // Old parameters are cleared so the request carries only the freshly built task
                // XML, prefixed with the callback's event name.
                runItem.item.getCommand().clearParams();
                String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                runItem.item.getCommand().addParam("input", xml);

                String xdoc = PluginHelper.findValueOrDefault(paramList, "XDoc", "false");
                String timeout = PluginHelper.findValueOrDefault(paramList, "Timeout", "-1");
                // Example: a Timeout parameter of "30" gives 30; a missing or non-numeric value
                // such as "abc" leaves -1.
                int timeOutInt = -1;
                try {
                    timeOutInt = Integer.parseInt(timeout);
                } catch (Exception e) {
                    // timeout stays -1
                    Logger.d(DEBUG, TAG, "Timeout parameter catch " + e.getMessage());
                }
                // With XDoc "true" (any case) the SOAP helper both fetches and parses the menu
                // itself, with a timestamp of -1; otherwise the response is fetched here and
                // parsed below.
                if (xdoc.equalsIgnoreCase("true")) {
                    ri = getWebServices().getSoapResponseAndParse(
                            -1,
                            runItem.item.getCommand(),
                            timeOutInt,
                            pdh,
                            runItem.item,
                            runItem.callback.eventStart,
                            runItem.callback.eventEnd,
                            a2,
                            runItem.callback.eventName,
                            runItem.callback.menuItemId,
                            runItem.callback.menuItemFlags,
                            runItem.callback.menuId,
                            runItem.callback.runCode,
                            runItem.callback.userAccount,
                            activePlugin
                    );
                } else {
                    Logger.d(DEBUG, TAG, "GET SOAP RESPONSE OLD WAY");
                    ri = getWebServices().getSoapResponse(
                            timestamp,
                            runItem.item.getCommand(),
                            pdh,
                            activePlugin.getWebServiceKey()
                    );
                    OnlineMenuParser omp;
                    try {
                        XMLReader xr = null;
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        xr = sp.getXMLReader();

                        omp = new OnlineMenuParser("PluginController-activePluginDoWebServiceTask GET ONLINEMENU OLD WAY",
                                runItem.item.getId(),
                                runItem.callback.eventStart,
                                runItem.callback.eventEnd, a2.getBaseContext(),
                                runItem.callback.menuItemId,
                                runItem.callback.menuItemFlags,
                                runItem.callback.menuId, pdh);
                        xr.setContentHandler(omp);

                        // A null result makes the StringReader throw inside this try, so it comes
                        // back as an "ERROR" response.
                        xmlValue = ri.result;

                        Reader reader = new StringReader(xmlValue);
                        InputSource sourceStream = new InputSource(reader);
                        sourceStream.setEncoding("UTF-8");
                        xr.parse(sourceStream);
                    } catch (Exception e) {
                        Logger.d(DEBUG, TAG, "e " + e.getMessage());
                        ri.errorString = "ERROR " + e.getMessage();
                        return ri;
                    }
                    if (omp.gotOnlineMenu) {
                        Logger.d(DEBUG, TAG, "Parsing ended and we got onlinemenu");
                        // Records on the active plugin, under the task's input parameter text,
                        // that this task has produced its menu.
                        activePlugin.setTaskState(runItem.item.getInputParamsText(), "gotmenu");
                    } else {
                        Logger.d(DEBUG, TAG, "Error in onlinemenu");
                        ri.errorString = "ERROR got no onlinemenu";
                    }
                }

            } else if (runItem.item.getTaskType() == TaskType.OnlineMenuTask2) {

                // OnlineMenuTask2 caches the menu in a file per plugin and run item. With XDoc
                // "true": an existing file is reused unless Refresh is "true", in which case it is
                // deleted and downloaded again; a missing file is downloaded while online, and
                // offline returns responseCode -1. The file is then parsed, and a failed parse
                // deletes it so the next run downloads a new copy.
                String xdoc = PluginHelper.findValueOrDefault(paramList, "XDoc", "false");
                String refresh = PluginHelper.findValueOrDefault(paramList, "Refresh", "false");
                if (xdoc.equalsIgnoreCase("true")) {
                    File onlineMenuFile = PluginHelper.getOnlineContentFileFor(a2, activePlugin.getPluginId(), runItem, "pluginController-onlinemenutask2");
                    Logger.d(DEBUG, TAG, "OnlineMenuTask2");
                    // hasOnlineMenuFile also tries to delete a path that exists but is not a
                    // regular file and reports it as missing.
                    if (hasOnlineMenuFile(onlineMenuFile, pdh)) {
                        // Refresh is compared case-sensitively while XDoc is not: Refresh "True"
                        // keeps the cached file.
                        if (refresh.equals("true")) {
                            boolean deleteSuccess = onlineMenuFile.delete();
                            Logger.d(DEBUG, TAG, "onlinemenu2 refresh true, file deleted: " + deleteSuccess);
                            Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so load and parse");
                            if (pdh != null) {
                                pdh.sendMessage(pdh.obtainMessage(ProgressMessage.sendingProgress.getCode(), "OnlineMenu2, Loading file..."));
                            }

                            runItem.item.getCommand().clearParams();
                            String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                            runItem.item.getCommand().addParam("input", xml);
                            ri = getWebServices().getSoapResponseToFile(timestamp, onlineMenuFile, runItem.item.getCommand(), -1, pdh);
                        }
                    } else {
                        if (checkOnline("OnlineMenuTask2 run")) {
                            Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so download");
                            Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so load and parse 2");
                            if (pdh != null) {
                                pdh.sendMessage(pdh.obtainMessage(ProgressMessage.sendingProgress.getCode(), "OnlineMenu2, Loading file..."));
                            }

                            runItem.item.getCommand().clearParams();
                            String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                            runItem.item.getCommand().addParam("input", xml);
                            Logger.d(DEBUG, TAG, "OnlineMenuTask2- get soapResponse");
                            ri = getWebServices().getSoapResponseToFile(timestamp, onlineMenuFile, runItem.item.getCommand(), -1, pdh);
                            Logger.d(DEBUG, TAG, "OnlineMenuTask2- got soapResponse");
                        } else {
                            ri.errorString = "Online state needed";
                            ri.responseCode = -1;
                            return ri;
                        }
                    }
                    // The parse result decides success; the download's own ResponseItem is
                    // replaced below.
                    gotitem = activePluginParseOnlineMenu2(runItem.item, runItem.callback.eventStart, runItem.callback.eventEnd, a2, runItem.callback.eventName, runItem.callback.menuItemId, runItem.callback.menuItemFlags, runItem.callback.menuId, onlineMenuFile, pdh);

                    if (!gotitem) {
                        ri.errorString = "Corrupted file, try again";
                        Logger.d(DEBUG, TAG, "parsing fails, delete file");
                        boolean deleteSuccess = onlineMenuFile.delete();
                        return ri;
                    } else {
                        // Marks the menu item's flag on the active plugin once its menu is
                        // available.
                        PluginController.getInstance().setActivePluginValues(runItem.callback.menuId, runItem.callback.menuItemId, true);
                        ri.responseCode = 12345;
                        ri.errorString = "";
                        ri.result = "";
                        Logger.d(DEBUG, TAG, "parsing ok, got onlinemenu from file");
                    }

                } else {
                    // Without XDoc the request is built first, the cache file is parsed when
                    // present and Refresh is not "true", and only when that yields no menu and the
                    // device is online is a fresh SOAP response fetched and parsed in memory.
                    Logger.d(DEBUG, TAG, "ONLINEMENU2 GET SOAP RESPONSE OLD WAY");

                    runItem.item.getCommand().clearParams();
                    String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                    runItem.item.getCommand().addParam("input", xml);
                    File onlineMenuFile2 = PluginHelper.getOnlineContentFileFor(a2, activePlugin.getPluginId(), runItem, "pluginController-onlinemenutask2 old way");

                    if (hasOnlineMenuFile(onlineMenuFile2, pdh)) {
                        if (!refresh.equals("true")) {
                            Logger.d(DEBUG, TAG, "we found file, now parse it");
                            gotitem = activePluginParseOnlineMenu2(runItem.item, runItem.callback.eventStart, runItem.callback.eventEnd, a2, runItem.callback.eventName, runItem.callback.menuItemId, runItem.callback.menuItemFlags, runItem.callback.menuId, onlineMenuFile2, pdh);
                            Logger.d(DEBUG, TAG, "done, return: " + gotitem);
                        } else {
                            boolean delSuccess = onlineMenuFile2.delete();
                            Logger.d(DEBUG, TAG, "onlinemenu2 refresh true, file deleted: " + delSuccess);
                        }
                    }
                    // When the cached file parsed, no request is made and ri is still the empty
                    // item created at the start of the method.
                    if (!gotitem && checkOnline("OnlineMenuTask2 run oldway")) {
                        Logger.trace(DEBUG, TAG, "getSoapResponse");
                        ri = getWebServices().getSoapResponse(timestamp, runItem.item.getCommand(), pdh, activePlugin.getWebServiceKey());
                        Logger.trace(DEBUG, TAG, "PluginController - activePluginDoWebServiceTask - Action: " + runItem.item.getTaskType2() + " id: " + runItem.item.getId() + " item.result:\n" + ri.result);
                    }
                    // The response is parsed only for code 200 or 0 with a non-empty result and no
                    // error.
                    if ((ri.responseCode == 200 || ri.responseCode == 0) && (ri.result.length() > 0 && !ri.hasError())) {
                        Logger.d(DEBUG, TAG, "we have parsed item, task type: " + runItem.item.getTaskType().toString());
                        XMLReader xr;
                        OnlineMenuParser oop;
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            xr = sp.getXMLReader();

                            oop = new OnlineMenuParser("PluginController-activePluginParseOnlineMenu2 OLD WAY",
                                    runItem.item.getId(),
                                    runItem.callback.eventStart,
                                    runItem.callback.eventEnd, a2.getBaseContext(),
                                    runItem.callback.menuItemId,
                                    runItem.callback.menuItemFlags,
                                    runItem.callback.menuId, pdh);
                            xr.setContentHandler(oop);
                            xmlValue = ri.result;
                            Reader reader = new StringReader(xmlValue);
                            InputSource sourceStream = new InputSource(reader);
                            sourceStream.setEncoding("UTF-8");
                            xr.parse(sourceStream);
                            if (oop.gotOnlineMenu) {
                                if (runItem.item.getTaskType() == TaskType.OnlineMenuTask2) {
                                    // Only a response that parsed into a menu is saved, so the
                                    // next call can read it from the file without a request.
                                    saveOnlineMenuToFile(ri.result, a2.getBaseContext(), onlineMenuFile2);
                                    Logger.d(DEBUG, TAG, "wrote online menu to file");
                                    PluginController.getInstance().setActivePluginValues(runItem.callback.menuId, runItem.callback.menuItemId, true);
                                }
                                Logger.d(DEBUG, TAG, "Parsing ended and we got onlinemenu");

                                if (oop.skippedItems.length() > 0) {
                                    String additionalTxt = "Not accepted menuitems: " + oop.skippedItems;
                                    // runOnUiThread is used because the toast must be shown on the
                                    // activity's UI thread.
                                    a2.runOnUiThread(new ControllerToastRunnable(this, a2, additionalTxt));
                                }

                            } else {
                                Logger.d(DEBUG, TAG, "Error in onlinemenu");
                                ri.errorString = "ERROR got no onlinemenu";
                            }
                            Logger.d(DEBUG, TAG, "Parsing ended");
                            // This branch always returns here, so the code after it is reached
                            // only when no response was parsed.
                            return ri;
                        } catch (SAXException se) {
                            Logger.e(DEBUG, TAG, "SAX Error " + se.getMessage(), 6);
                            ri.errorString = "sax error";
                            return ri;
                        } catch (IOException ioe) {
                            Logger.e(DEBUG, TAG, "Input Error " + ioe.getMessage(), 6);
                            ri.errorString = "sax error";
                            return ri;
                        } catch (Exception e) {
                            Logger.e(DEBUG, TAG, "Unspecified Error " + e.getMessage(), 6);
                            ri.errorString = "sax error";
                            return ri;
                        }
                    }
                    // Reached after a cache hit and also when the response failed the check above;
                    // in both cases responseCode becomes 12345 and result is emptied.
                    ri.responseCode = 12345;
                    ri.result = "";
                    Logger.d(DEBUG, TAG, "parsing ok, got onlinemenu2 from file, oldway");
                }
            } else if (runItem.item.getTaskType() == TaskType.OnlineContentTask) {

                // OnlineContentTask uses the same cache scheme without the XDoc switch. Refresh is
                // read only when a file already exists, and a missing file is requested without an
                // online check.
                File onlineMenuFile = PluginHelper.getOnlineContentFileFor(a2, activePlugin.getPluginId(), runItem, "plugincontroller-onlinecontent task");

                Logger.d(DEBUG, TAG, "OnlineMenuTask2");
                if (hasOnlineMenuFile(onlineMenuFile, pdh)) {
                    String refreshStr = PluginHelper.findValueOrDefault(paramList, "Refresh", "false");
                    if (refreshStr.equals("true")) {
                        boolean deleteSuccess = onlineMenuFile.delete();
                        Logger.d(DEBUG, TAG, "onlinemenu2 refresh true, file deleted: " + deleteSuccess);
                        Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so load and parse 3");
                        if (pdh != null) {
                            pdh.sendMessage(pdh.obtainMessage(ProgressMessage.sendingProgress.getCode(), "OnlineMenu2, Loading file..."));
                        }

                        runItem.item.getCommand().clearParams();
                        String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                        runItem.item.getCommand().addParam("input", xml);
                        ri = getWebServices().getSoapResponseToFile(timestamp, onlineMenuFile, runItem.item.getCommand(), -1, pdh);
                    }
                } else {
                    Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so download");
                    Logger.d(DEBUG, TAG, "OnlineMenuTask2-we don't have file so load and parse 4");
                    if (pdh != null) {
                        pdh.sendMessage(pdh.obtainMessage(ProgressMessage.sendingProgress.getCode(), "OnlineMenu2, Loading file..."));
                    }

                    runItem.item.getCommand().clearParams();
                    String xml = createTaskXml(runItem.item, runItem.callback.eventName, a2.getBaseContext());
                    runItem.item.getCommand().addParam("input", xml);

                    ri = getWebServices().getSoapResponseToFile(timestamp, onlineMenuFile, runItem.item.getCommand(), -1, pdh);
                }

                gotitem = activePluginParseOnlineContent(runItem, a2, onlineMenuFile, pdh);
                // A failed parse deletes the file so that a damaged download is not reused.
                if (!gotitem) {
                    ri.errorString = "Corrupted file, try again";
                    Logger.d(DEBUG, TAG, "parsing fails, delete file");
                    boolean deleteSuccess = onlineMenuFile.delete();
                    return ri;
                } else {
                    ri.responseCode = 12345;
                    ri.errorString = "";
                    ri.result = "";
                    Logger.d(DEBUG, TAG, "parsing ok, got onlinecontent from file");
                }

            } else {
                // For the remaining task types, the input text, after resource replacement, is
                // split into items and each item into a name and a value, which become the
                // command's parameters.
                if (runItem.item.getInputsText().length() > 0) {
                    Logger.d(DEBUG, TAG, "getresources task.getInputString() for task.getInputString():" + runItem.item.getInputsText());
                    String[] strArrray = AppUtils.ITEM_SPLITTER.split(replaceGetResources(runItem.item.getInputsText()));
                    if (runItem.item.getCommand() == null)
                        Logger.d(DEBUG, TAG, "task " + runItem.item.getId() + " has null ws???");
                    else {
                        runItem.item.getCommand().logDetails();
                        runItem.item.getCommand().clearParams();

                        for (String str : strArrray) {
                            String[] strArray2 = AppUtils.PAIR_SPLITTER.split(str);
                            // An item with no pair separator becomes a parameter with an empty
                            // value; when an item splits into more than two parts, only the first
                            // two are used.
                            if (strArray2.length > 1)
                                runItem.item.getCommand().addParam(strArray2[0], strArray2[1]);
                            else if (strArray2.length == 1) {
                                runItem.item.getCommand().addParam(strArray2[0], "");
                            }
                        }
                    }
                }

                // WsTask sends the parameters built above and returns the raw response at the end
                // of the method.
                if (runItem.item.getTaskType() == TaskType.WsTask) {
                    ri = getWebServices().getSoapResponse(timestamp, runItem.item.getCommand(), pdh, activePlugin.getWebServiceKey());

                    Logger.d(DEBUG, TAG, "set wstask result: " + ri.result);

                } else if (runItem.item.getTaskType() == TaskType.GetOnlineValuesTask) {
                    //update online values

                    if (runItem.item.getCommand() != null && runItem.item.getCommand().isValid()) {
                        runItem.item.getCommand().clearParams();
                        runItem.item.getCommand().addParam("clientTimestamp", String.valueOf(runItem.callback.userAccount.getOnlineValuesVersion()));
                    } else {
                        Logger.d(DEBUG, TAG, "GetOnlineValuesTask Webservice fails");
                    }

                    ri = getWebServices().getSoapResponse(timestamp, runItem.item.getCommand(), pdh, activePlugin.getWebServiceKey());
                    Logger.d(DEBUG, TAG, "GetOnlineValuesTask result: " + ri.result);
                    PluginController.getInstance().applyOnlineValues(ri.result, runItem.callback.userAccount);
                    return ri;
                } else if (runItem.item.getTaskType() == TaskType.UpdateOnlineValueTask) {
                    //update online values
                    ArrayList<PluginVariable> params = runItem.item.getInputsList(a2);
                    String variable = PluginHelper.findValueOrDefault(params, "variable", "");
                    String value = PluginHelper.findValueOrDefault(params, "value", "");
                    String type = PluginHelper.findValueOrDefault(params, "type", "session");

                    runItem.item.getCommand().clearParams();
                    runItem.item.getCommand().addParam("variable", variable);
                    runItem.item.getCommand().addParam("value", value);
                    runItem.item.getCommand().addParam("userid", runItem.callback.userAccount.getName());
                    runItem.item.getCommand().addParam("type", type);
                    runItem.item.getCommand().addParam("clientTimestamp", String.valueOf(runItem.callback.userAccount.getOnlineValuesVersion()));
                    long currenttime = new Date().getTime();
                    // Adds the device's time-zone offset to the UTC time; for example, at UTC+2
                    // the value sent is 7,200,000 ms larger than getTime().
                    long sendTimeStamp = currenttime + TimeZone.getDefault().getOffset(currenttime);
                    runItem.item.getCommand().addParam("sendTimeStamp", String.valueOf(sendTimeStamp));

                    ri = getWebServices().getSoapResponse(timestamp, runItem.item.getCommand(), pdh, activePlugin.getWebServiceKey());
                    // The reply is applied like fetched online values, so the account version is
                    // updated from it.
                    PluginController.getInstance().applyOnlineValues(ri.result, runItem.callback.userAccount);
                    return ri;
                } else if (runItem.item.getTaskType() == TaskType.Test4Task) {
                    ri = getWebServices().getSoapResponse(timestamp, runItem.item.getCommand(), pdh, activePlugin.getWebServiceKey());

                    Logger.d(DEBUG, TAG, "set wstask result: " + ri.result);
                }
            }
        }
        // Other task types that match no branch return the empty item created at the start.
        return ri;
    }

    /**
     * Despite the name it returns the handler's current state, not the handler.
     */
    public PluginState getPluginStateHandler() {
        Logger.d(DEBUG, TAG, "pluginStateHandler - Current pluginState : " + pluginStateHandler.getCurrentState());
        return pluginStateHandler.getCurrentState();
    }

    /**
     * Reports Online when no plugin is active.
     */
    public ConnectionState getConnectionState() {
        if (activePlugin != null)
            return activePlugin.getConnectionState();
        else
            return ConnectionState.Online;
    }

    /**
     * Returns "-1" when no plugin is active.
     */
    public String getActivePluginValue(String value) {
        if (activePlugin != null)
            return activePlugin.getSessionValue(value);
        else
            return "-1";
    }

    public boolean isActivePluginMenuAvailable(MenuType type) {
        if (activePlugin != null)
            return activePlugin.hasMenu(type);
        else return false;
    }

    public boolean hasActivePlugin() {
        if (activePlugin != null)
            return true;
        else
            return false;
    }

    /**
     * Null or empty session names are ignored.
     */
    public void setSessionValue(String sessionName, String sessionValue) {
        if (activePlugin != null && sessionName != null && sessionName.length() > 0)
            activePlugin.setSessionValuePair(sessionName, sessionValue);
    }

    /**
     * Returns the icon of the first item, in the set's iteration order, whose code range contains
     * the value or whose code equals it; null when none matches.
     */
    public Bitmap findIconForCode(Context c, String value, LinkedHashSet pluginListItems) {
        for (Enumeration<PluginListItem> e = Collections.enumeration(pluginListItems); e.hasMoreElements(); ) {
            PluginListItem pl = e.nextElement();
            if (pl.isCodeInRange(value) || (pl.code.equals(value)))
                return pl.icon;
        }

        return null;
    }

    /**
     * Handles SET.SESSION(name) and SET.RESOURCE(name) commands in a text. Resource references are
     * replaced first, then each command's name is stored with the sessionName argument as its
     * value. It returns the replaced text, or "-1" when no plugin is active, when the text is
     * empty or when a command lacks its closing parenthesis.
     */
    public String setSessionOrResource(String txt, String sessionName) {
        String sessionValue = "-1";

        Logger.d(DEBUG, TAG, "activePluginSetSessionOrResource txt " + txt + " and value <" + sessionName + ">");

        String tmptxt = replaceGetResources(txt);
        Logger.d(DEBUG, TAG, "activePluginSetSessionOrResource txt " + tmptxt + " and txt after getresources <" + tmptxt + ">");

        if (activePlugin != null && tmptxt != null && tmptxt.length() > 0) {
            try {
                String set;
                if (tmptxt.contains("SET.SESSION(")) {
                    set = tmptxt.substring(
                            tmptxt.indexOf("SET.SESSION("), tmptxt.length());

                    // 12 is the length of "SET.SESSION("; for "SET.SESSION(user)" and sessionName
                    // "bob", sessionValue becomes "user" and the pair user=bob is stored. Without
                    // a ")" indexOf gives -1, the substring call throws and the method returns
                    // "-1".
                    sessionValue = set.substring(12, set.indexOf(")"));
                    activePlugin.setSessionValuePair(sessionValue, sessionName);
                }

                if (tmptxt.contains("SET.RESOURCE(")) {
                    set = tmptxt.substring(
                            tmptxt.indexOf("SET.RESOURCE("), tmptxt.length());

                    // 13 is the length of "SET.RESOURCE("; both commands may appear in the same
                    // text and both are applied.
                    sessionValue = set.substring(13, set.indexOf(")"));
                    activePlugin.setResourceValue(sessionValue, sessionName);
                }

                return tmptxt;
            } catch (IndexOutOfBoundsException ioobe) {
                Logger.e(DEBUG, TAG, "activePluginSetSessionOrResource catch " + ioobe.getMessage(), 6);
                return "-1";
            }
        } else {
            return "-1";
        }
    }

    /**
     * Prepares the controller, and the order matters: AppUtils is initialised, the application
     * context and the activity are stored, a handler initialiser is posted to the UI thread, the
     * plugin database is opened, the connectivity receiver is registered, and finally the current
     * network state is read and announced. Any exception propagates to the caller.
     */
    public void initialize(Context c, Activity a) throws Exception {

        AppUtils.getInstance().init(a);

        // The application context is kept for files, preferences, databases and the receiver, so
        // these outlive the activity.
        this.c = c.getApplicationContext();
        this.a = a;

        if(a == null)
            Logger.d(DEBUG, TAG, "a is null");

        if(this.c == null)
            Logger.d(DEBUG, TAG, "c is null");

        Logger.d(DEBUG, TAG, "1");

        // runOnUiThread runs the initialiser at once when already on the UI thread and otherwise
        // queues it there.
        a.runOnUiThread(new EmptyHandlerInitializer(PluginController.this));

        Logger.d(DEBUG, TAG, "2");

        this.db = new PluginDatabaseHandler(this.c, getDatabaseName());

        Logger.d(DEBUG, TAG, "3");

        Logger.d(DEBUG, TAG, "register networkStateReceiver");

        networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Logger.d(DEBUG, TAG, "4");
        // The receiver is registered before the state is read, so a change after this point is
        // still delivered.
        this.c.registerReceiver(networkStateReceiver, networkFilter);
        Logger.d(DEBUG, TAG, "5");
        Logger.d(DEBUG, TAG, "register networkStateReceiver done");
        Logger.d(DEBUG, TAG, "6");
        // Seeds the static online flag and tells networkState the starting state.
        if (PluginController.updateNetworkState(this.c, "PluginController,PluginController")) {
            Logger.d(DEBUG, TAG, "we are online (  try to send outbox data if active plugin )");
            PluginController.networkState.notifyOnlineStateChange(true);
        } else {
            Logger.d(DEBUG, TAG, "we are offline");
            PluginController.networkState.notifyOnlineStateChange(false);
        }
        Logger.d(DEBUG, TAG, "7");
    }

    /**
     * True only for an existing regular file. A path that exists but is not a file is deleted
     * where possible and reported as missing, so callers download a new copy.
     */
    public boolean hasOnlineMenuFile(File onlineMenuFile, ProgressDialogHandler pdh) {
        if (onlineMenuFile.exists()) {
            Logger.d(DEBUG, TAG, "activePluginhasOnlineMenuFile File exists (" + onlineMenuFile.getPath() + ") and size is: " + onlineMenuFile.length());
            if (!onlineMenuFile.isFile()) {
                Logger.d(DEBUG, TAG, "File exists but is not file, try to delete");
                boolean deleteSuccess = onlineMenuFile.delete();
                return false;
            }
            return true;
        } else {
            Logger.d(DEBUG, TAG, "activePluginhasOnlineMenuFile File don't exist");
            return false;
        }
    }

    public void setActivePluginItems(ArrayList _menuItems, UserAccount _ua) {
        if (activePlugin != null)
            activePlugin.setMenuItemList(_menuItems, _ua);
    }

    /**
     * Returns "-1" instead of the text when no plugin is active.
     */
    public String replaceGetResources(String text) {
        Logger.d(DEBUG, TAG, "activePluginreplaceGetResources txt : <" + text + ">");
        if (activePlugin != null)
            return activePlugin.replaceGetResources(text);
        else {
            return "-1";
        }
    }

    /**
     * Activates an already installed plugin from its info.xml. It is adopted when its user flag is
     * set or the install came from the plugin list, and _warning true makes setActivePlugin accept
     * it in the second case. A missing file or an unset flag outside a list install gives false.
     */
    public boolean activateNewPlugin(PluginInstallInfo installationInfo) {

        PluginItem myNewplugin = getPluginItemFromFile(installationInfo.getPluginItemId(), c);

        if (myNewplugin != null && (myNewplugin.isUserFlagSet() || installationInfo.isPluginListInstall())) {
            Logger.d(DEBUG, TAG, "we have plugin and it's automatic activation or userclicked");
            setActivePlugin(myNewplugin,
                    "PluginController-doNewStates  myNewplugin.automaticActivation() true", true);
            return true;
        } else {
            Logger.d(DEBUG, TAG, "Plugin from file was null");
            return false;
        }
    }

    public void setPluginDisplayMode(PluginEvent displayMode, boolean hadOutbox) {
        if (activePlugin != null) {

            PluginMenu pM = activePlugin.getCurrentMenu();
            if (pM != null) {
                pM.setMenuEvent(displayMode, hadOutbox);

            }
        }
    }

    public void setActivePluginName(String itemString) {
        if (activePlugin != null)
            activePlugin.setNameLabel(itemString);
    }

    /**
     * Reports whether the state handler's current state can be cancelled.
     */
    public boolean isPluginInstallStateReady() {
        Logger.d(DEBUG, TAG, "isPluginInstallStateReady");
        return pluginStateHandler.isCurrentCancellable();
    }

    public void setActivePluginList(String menuTitle, ArrayList resultMenuItems) {
        if (activePlugin != null)
            this.activePlugin.addMenuItems(menuTitle, resultMenuItems);
    }

    /**
     * Fetches the public plugin list from the server and parses it with PublicPluginsParser, which
     * receives the installed items. A server error or a parse failure gives an empty list rather
     * than null.
     */
    public ArrayList loadAvailablePlugins(long timeStamp, Context c, LinkedHashSet pluginListItems, Handler handler) throws PluginException {
        ArrayList mListAvailablePlugins;

        Logger.d(DEBUG, TAG, "loadAvailablePluginsFromServer ");
        ResponseItem results = getWebServices().callWebService(timeStamp, PluginCommand.getPublicPlugins, null, new ArrayList<String>(), handler, "");
        if (!results.hasError()) {
            try {
                Logger.d(DEBUG, TAG, "loadAvailablePluginsFromServer pluginListItems: " + pluginListItems.size());
                PublicPluginsParser xmlHandler = new PublicPluginsParser(pluginListItems);
                Xml.parse(results.result, xmlHandler);
                mListAvailablePlugins = xmlHandler.plugins;
            } catch (Exception e) {
                Logger.e(DEBUG, TAG, "loadAvailablePluginsFromServer " + e.getMessage(), 6);
                mListAvailablePlugins = new ArrayList<PluginListItem>();
            }

        } else {

            Logger.e(DEBUG, TAG, "loadAvailablePluginsFromServer responseCode " + results.responseCode, 6);
            mListAvailablePlugins = new ArrayList<PluginListItem>();
        }
        return mListAvailablePlugins;
    }

    public void notifyPluginState(long menuId, long menuItemId, PluginEvent menuevent) {
        if (activePlugin != null) {
            PluginMenu pM = activePlugin.getCurrentMenu();
            if (pM != null)
                pM.addEventForMenuItem(menuId, menuItemId, menuevent);
        }
    }

    /**
     * Loads online values from the active plugin's stored file, when the plugin has external data
     * and the file exists. The parsing matches handleOnlineValues, but the account is handed over
     * with setUserAccount and parse errors leave the account untouched.
     */
    public void loadOnlineValuesFromFile(UserAccount _ua) {
        if (activePlugin != null && activePlugin.isExternalDataFilePresent()) {
            Logger.d(DEBUG, TAG, "loadOnlineValuesForAccount - Plugin has online resources");
            File resourceFile = activePlugin.getOnlineValuesFile();
            if (resourceFile.exists()) {
                Logger.d(DEBUG, TAG, "loadOnlineValuesForAccount - Plugin has online resources and file exists");
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(resourceFile);
                    InputSource inSource = new InputSource(fis);
                    inSource.setEncoding("UTF-8");

                    XMLReader xr;

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    xr = sp.getXMLReader();

                    OnlineValuesParser oop = new OnlineValuesParser(_ua, null, activePlugin.getPluginId());

                    xr.setContentHandler(oop);
                    xr.setErrorHandler(oop);

                    xr.parse(inSource);
                    _ua.onlineValuesVersion = oop.version;

                    activePlugin.setUserAccount(_ua);

                    Logger.d(DEBUG, TAG, "loadOnlineValuesForAccount - We loaded online resource file and updated user account");

                } catch (Exception ex) {
                    Logger.d(DEBUG, TAG, "HandleOnlineValues e:" + ex.getMessage());
                } finally {
                    closeQuietly(fis);
                }
            }
        }
    }

    /**
     * Cancels or closes the current activation through pluginStateHandler, passing the active
     * plugin's shortcut info, or null when none is active.
     */
    public void cancelPluginActivation(MessageType type) {

        PluginListItem item = null;
        if (hasActivePlugin()) {
            try {
                item = PluginController.getInstance().getActivePlugin().getShortcutInfo();

            } catch (PluginException e) {
                Logger.d(DEBUG, TAG, "cancelOrClosePluginActivation catch " + e.getMessage());
            }
        }

        PluginInstallInfo installationInfo = new PluginInstallInfo(type, "", item, a, "cancelOrClosePluginActivation");
        pluginStateHandler.cancelOrClose(installationInfo);
    }

    public void setActivePluginSetting(String value) {
        if (activePlugin != null)
            activePlugin.setHasExternalData(value);
    }

    /**
     * Finds the installed plugin whose code range contains the code. No match gives null and one
     * match gives that plugin. Among several matches the first with detailUrl "public" wins, then
     * the first with "private", ignoring case; otherwise null. Example: matches with detailUrl
     * "private" and "PUBLIC" return the second.
     */
    public PluginListItem findPluginByCode(String _code, Context ctx) {

        Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, with code" +
                _code);

        ArrayList<PluginListItem> foundItems = new ArrayList<PluginListItem>();

        for (Enumeration<PluginListItem> e = Collections.enumeration(db.getPluginListItems("checkAllPluginsCodeRanges")); e.hasMoreElements(); ) {
            PluginListItem pL = e.nextElement();
            Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, check PluginListItem: " +
                    pL.name);
            if (pL.isCodeInRange(_code)) {
                foundItems.add(pL);
                Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, found PluginListItem: " +
                        pL.name);
            }
        }

        if (foundItems.size() == 0) {
            Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, return null");
            return null;
        } else if (foundItems.size() == 1) {
            Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, return found item " +
                    foundItems.get(0).name);
            return foundItems.get(0);
        } else {
            Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, try to find public then return found item, foundItems: " +
                    foundItems.size());
            for (PluginListItem pii : foundItems) {
                if (pii.detailUrl.equalsIgnoreCase("public"))
                    return pii;
            }

            // look for just private plugins
            for (PluginListItem pii : foundItems) {
                if (pii.detailUrl.equalsIgnoreCase("private"))
                    return pii;
            }
            Logger.d(DEBUG, TAG, "checkAllPluginsCodeRanges, not found : error");
            return null;
        }
    }

    /**
     * Asks the server for the current version of the plugin behind an installation code and
     * reports an update when the answer is non-empty and differs from the installed version.
     * Example: installed "1.2" and server "1.3" give true, while an empty answer gives false.
     * Server errors and exceptions also give false.
     */
    public boolean checkPluginUpdate(long timeStamp, String _xmlFileInString, String _pluginVersion) {

        boolean weHaveUpdate = false;

        Logger.d(DEBUG, TAG, "checkIfUpdateForPluginFromInstallationCode, code: " + _xmlFileInString + " version:" + _pluginVersion);
        try {
            ResponseItem ri = getWebServices().callWebService(timeStamp, PluginCommand.getPluginVersionFromInstallationCode, _xmlFileInString, new ArrayList<String>(), handler, _pluginVersion);
            if (!ri.hasError()) {
                String result = ri.result;
                Logger.d(DEBUG, TAG, "checkIfUpdateForPluginFromInstallationCode " + result);

                if (result.length() > 0 && ((result.equals(_pluginVersion)) == false)) {
                    weHaveUpdate = true;
                    Logger.d(DEBUG, TAG, "checkIfUpdateForPluginBasedOnInstallationCode WE HAVE AN UPDATE!");
                }
            } else {
                Logger.e(DEBUG, TAG, "checkIfUpdateForPluginBasedOnInstallationCode server error " + ri.responseCode, 6);
            }
        } catch (Exception ex) {

            Logger.e(DEBUG, TAG, "checkIfUpdateForPluginBasedOnInstallationCode " + ex.getMessage(), 6);
        }

        Logger.d(DEBUG, TAG, "weHaveUpdate : " + " " + weHaveUpdate);

        return weHaveUpdate;
    }

    public LinkedHashSet getInstalledPlugins(String caller) {
        return getInstalledPluginsFromDb(caller);
    }

    /**
     * Returns true at the first installed plugin whose code range contains the value.
     */
    public boolean hasPluginCodeRange(String value) {
        LinkedHashSet pluginListItems = new LinkedHashSet();

        for (Enumeration<PluginListItem> e = Collections.enumeration(db.getPluginListItems("checkPluginCodeRangeForCode")); e.hasMoreElements(); ) {
            PluginListItem pL = e.nextElement();
            if (pL.isCodeInRange(value))
                return true;
        }

        return false;
    }

    /**
     * Downloads and saves the plugin for the installation info's stored code, and activates it
     * only when its user flag is set. It returns true whenever a plugin was saved, whether or not
     * it became active.
     */
    public boolean installPluginFromInstallationCode(PluginInstallInfo installationInfo) throws PluginException {
        Logger.d(DEBUG, TAG, "doNewStates downloadAndReturnPluginItem based on installationcode " + installationInfo.getPluginItem().code);

        if (PluginController.checkOnline("PluginController, checkUpdate")) {
            PluginItem myNewplugin = downloadAndReturnPluginItem(System.currentTimeMillis(), installationInfo.getPluginItem().code, installationInfo, true);
            if (myNewplugin == null)
                return false;
            saveNewPlugin(myNewplugin);
            if (myNewplugin.isUserFlagSet())
                setActivePlugin(myNewplugin,
                        "PluginController-doNewStates  myNewplugin.automaticActivation() true", false);
            return true;
        } else
            return false;
    }

    /**
     * Like installPluginFromInstallationCode, but uses the scanned value. It also replaces the
     * info's plugin item with the downloaded plugin's shortcut info, so later steps refer to the
     * plugin that was actually installed.
     */
    public boolean installPluginFromScannedCode(PluginInstallInfo installationInfo, String value) throws PluginException {
        Logger.d(DEBUG, TAG, "doNewStates downloadAndReturnPluginItem based on scannedcode " + value);

        if (PluginController.checkOnline("PluginController, checkUpdate")) {

            PluginItem myNewplugin = downloadAndReturnPluginItem(System.currentTimeMillis(), value, installationInfo, true);

            if (myNewplugin != null) {
                Logger.d(DEBUG, TAG, "save plugin: " + myNewplugin.getPluginId());
                saveNewPlugin(myNewplugin);
                // Must follow the successful download, since only then is the new plugin's
                // shortcut info known.
                installationInfo.setPluginItem(myNewplugin.getShortcutInfo());
                if (myNewplugin.isUserFlagSet())
                    setActivePlugin(myNewplugin,
                            "PluginController-doNewStates  myNewplugin.automaticActivation() true", false);
            } else {
                Logger.d(DEBUG, TAG, "our downloaded plugin is null, maybe private and install from code range");
                return false;
            }
            return true;
        } else
            return false;
    }

    /**
     * Reinstalls a plugin in a fixed order: the new definition is downloaded to a temporary file
     * first, so a failed download leaves the installed plugin untouched. Then the old files,
     * database and row are deleted, an enabled plugin's shortcut is removed, and the temporary
     * file is copied into the new plugin folder. Success means the new info.xml exists; the
     * plugin's database row is not written again here.
     */
    public boolean reinstallPluginFromTemp(PluginInstallInfo installationInfo) throws PluginException {
        Logger.d(DEBUG, TAG, "startPluginActivation START REINSTALL");

        PluginListItem item = installationInfo.getPluginItem();

        if (downloadPluginItemTemp(System.currentTimeMillis(), c, item.code, handler)) {

            // Both branches only log; deletePluginFiles itself closes the plugin when it is the
            // active one.
            if ((activePlugin != null) && (activePlugin.getPluginId() == item.itemId)) {
                Logger.d(DEBUG, TAG, "WE REINSTALL ACTIVE PLUGIN");
            } else {
                Logger.d(DEBUG, TAG, "WE REINSTALL OTHER THAN ACTIVE PLUGIN");
            }

            Logger.d(DEBUG, TAG, "startPluginActivation GOT TEMP FILE, using plugin  " + item.itemId);
            deletePluginFiles(item.itemId);

            if (item.enabled) {
                Logger.d(DEBUG, TAG, "delete shortcut");
                Intent shortcutIntent = new Intent(a, ShortcutActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("pluginId", item.itemId);
                extras.putString("name", PluginHelper.urlDecode(item.name));
                extras.putBoolean("delete", true);
                shortcutIntent.putExtras(extras);
                a.startActivity(shortcutIntent);
            }

            Logger.d(DEBUG, TAG, "startPluginActivation DELETED PLUGIN");

            copyTempFileToPlugin(item, c);

            Logger.d(DEBUG, TAG, "startPluginActivation COPIED PLUGIN FILE FROM TEMP");
            return new File(c.getFilesDir() + "/" + PluginHelper.getPluginsFolder() + "/" + item.itemId + "/info.xml").exists();
        }

        return false;
    }

    /**
     * Returns the active plugin's menu item count for the timestamp, or 0 when none is active.
     */
    public int getPluginStatus(long timestamp) {
        if (activePlugin != null)
            return activePlugin.getMenuItemCount(timestamp);
        else
            return 0;
    }

    /**
     * Sends the text both to the debug log and to PluginHelper's file log.
     */
    public void writeLog(String text) {
        Logger.d(DEBUG, TAG, text);
        PluginHelper.logToSd(text);
    }

    /**
     * Returns an empty ResponseItem instead of null when no plugin is active.
     */
    public ResponseItem getOfflineUserItem(String userName, String password) {
        if (activePlugin != null)
            return activePlugin.getPluginLoginFromOffline(userName, password, null);
        else
            return new ResponseItem();
    }

    // Shortens a menu text to MAX_TEXT_LENGTH characters, ending it with dots
    public String addDots(String text) {
        // Example: a 45-character text becomes its first 37 characters plus "...", 40 characters
        // in all; null or texts of up to 40 characters are returned unchanged.
        if (text != null && text.length() > MAX_TEXT_LENGTH)
            return text.substring(0, MAX_TEXT_LENGTH - 3) + "...";
        return text;
    }

    public int getGridItemBaseHeight() {
        // Converts a fixed 40 dp to pixels with the context stored by initialize.
        return PluginHelper.dpToPx(40, c);
    }
}
