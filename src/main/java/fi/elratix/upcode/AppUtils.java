package fi.elratix.upcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MenuType;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginIntent;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginLauncher;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.plugin.PluginListener;
import fi.elratix.plugin.PluginScreen;
import fi.elratix.plugin.ActionType;
import fi.elratix.plugin.view.ProgressDialogHandler;
import fi.elratix.plugin.view.SelectionActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The app's static controller (the code also calls it UpCodeController and AppGlobals): app state,
 * the separators of the plugin data formats, and the routing of decoded codes.
 */
public class AppUtils
{
	private static final String TAG = "UpCodeController";
	private static final boolean DEBUG = false;

	/**
	 * '|' separates the items of a list ("url|ns|method", "user|pw", "key:value|key:value") and
	 * ':' the two halves of a pair ("variable:x", "{1:inputtext:name}", "20:#FF0000").
	 */
	public static final Pattern ITEM_SPLITTER = Pattern.compile("\\|");
	public static final Pattern PAIR_SPLITTER = Pattern.compile(":");
	/**
	 * Language texts ("en::Hello##fi::Hei") run through every plugin text, inputs included, so
	 * they must not use '|' or ':'; a text without them is its own default.
	 */
	public static final Pattern LANGUAGE_SEPARATOR = Pattern.compile("##");
	public static final Pattern LANGUAGE_CODE_SEPARATOR = Pattern.compile("::");
	/**
	 * A line break in a menu text: the literal "\n" the plugin texts use, or a real one.
	 */
	public static final Pattern lineBreakPattern = Pattern.compile("\\\\n|\\r?\\n");

	public static Locale locale = Locale.US;

	private static final int ICON_SIZE_DP = 48;
	private static final String HISTORY_FILE = "history";
	private static final String PRODUCT_URL = "http://www.acme.example/1d/product.asp";

	private static AppUtils instance = null;
	private static File appFolder = null;
	private static UserRole userRole = UserRole.Product;

	public static DecodeMode decodeMode = DecodeMode.Decode2D;
	public static UpCodeDecodeInformation decodeInformation = new UpCodeDecodeInformation();
	/**
	 * The last code, as scanned: a URL, a product code or plain text.
	 */
	public static String codeUrl = "";
	public static PluginHolder scanMode = new PluginHolder(PluginScreen.ScanMenu, false);
	/**
	 * The running decode routing or plugin activation; an unstarted thread joins at once.
	 */
	public static Thread activationThread = new Thread();
	public static String eanServer = "";
	public static boolean afEnabled = true;
	public static boolean messageOnStart = false;
	public static boolean sendUserInfo = false;
	public static boolean verification = false;

	// Sent in the os info of every SOAP call
	public static String nationality = "";
	public static String platform = "";
	public static String clientId = "";

	// Personal info, as entered in userInfoActivity
	public static String forename = "", surname = "", streetAddress = "", postcode = "", city = "", state = "",
			country = "", phone = "", email = "", misc = "", dateOfBirth = "";
	public static int sex = 0;

	public static AppUtils getInstance()
	{
		if (instance == null)
		{
			instance = new AppUtils();
		}
		return instance;
	}

	/**
	 * Takes the app folder and the device facts from the activity; safe to call again.
	 */
	public void init(Activity a)
	{
		if (a == null) return;
		appFolder = a.getApplicationContext().getFilesDir();
		nationality = Locale.getDefault().getCountry();
		platform = String.valueOf(Build.VERSION.SDK_INT);
		clientId = BuildConfig.VERSION_NAME;
	}

	public void initializePlugins(Context c, Activity a) throws Exception
	{
		PluginController.getInstance().initialize(c, a);
	}

	/**
	 * Readies the controller state an activity relies on: folders and the stored settings.
	 */
	public static void prepare(Activity activity)
	{
		getInstance().init(activity);
		loadSettings(activity);
	}

	public static void loadSettings(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		eanServer = settings.getString("PREF_EAN_SERVER", "");
		afEnabled = settings.getBoolean("PREF_EAN_AF", true);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// flags, sizes, folders, roles

	public static boolean isDebugMode()
	{
		return BuildConfig.DEBUG;
	}

	public static boolean isErrorLogEnabled()
	{
		return isDebugMode();
	}

	public static boolean isSdLoggingEnabled()
	{
		return isDebugMode();
	}

	/**
	 * The long press on a plugin's title opens the debug screen.
	 */
	public static boolean isTitleLongClickEnabled()
	{
		return true;
	}

	public static int getScreenWidth()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Icon size in pixels, as asked from the plugin server.
	 */
	public static int getIconSize()
	{
		return (int) (ICON_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getImageSize()
	{
		return getScreenWidth();
	}

	/**
	 * Icon size in dp, for the menu grid.
	 */
	public static int getPluginIconSize()
	{
		return ICON_SIZE_DP;
	}

	public static int getDrawableWidth()
	{
		return getScreenWidth();
	}

	public static int getDrawableHeight()
	{
		return getIconSize();
	}

	public static int getBackgroundColor()
	{
		return Color.BLACK;
	}

	/**
	 * The folder that holds the plugins' files and cached images.
	 */
	public static File getAppFolder()
	{
		return appFolder;
	}

	public static String getStorageFileName(int pluginId)
	{
		return "PluginOutbox_" + pluginId;
	}

	public static String getPluginDatabaseName(int pluginId)
	{
		return "PluginDatabase_" + pluginId;
	}

	public static UserRole getUserRole()
	{
		return userRole;
	}

	public static String getVersionName(Context context)
	{
		try
		{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (name != null) return name;
		}
		catch (Exception e)
		{
		}
		return BuildConfig.VERSION_NAME;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// code helpers

	public static boolean isNumeric(String s)
	{
		return s != null && s.matches("-?\\d+");
	}

	/**
	 * Codes of the app's own ranges: 'M' and a 6-character range, then the rest.
	 */
	public static boolean isRangeCode(String code)
	{
		return code != null && code.length() >= 7 && code.charAt(0) == 'M';
	}

	public static boolean isInRange(String low, String high, String value)
	{
		return compareCodes(value, low) <= 0 && compareCodes(high, value) <= 0;
	}

	public static void checkOtherCode(String code)
	{
		Logger.log(DEBUG, TAG, "checkOtherCode, not a range code: " + code);
	}

	/**
	 * A single code of a plugin's range matches every code that starts with it.
	 */
	public static boolean matchesCode(String start, String code)
	{
		return start != null && code != null && code.startsWith(start);
	}

	/**
	 * Zero or less when a is at or above b; numbers compare by value, other codes as text.
	 */
	public static int compareCodes(String a, String b)
	{
		if (isNumeric(a) && isNumeric(b))
		{
			return new BigInteger(b).compareTo(new BigInteger(a));
		}
		return b.compareTo(a);
	}

	/**
	 * A scanned code given as a link ("http://host/M0000401234") yields its last part.
	 */
	public static String parseProfCode(String code)
	{
		if (code == null) return "";
		int slash = code.lastIndexOf('/');
		if (isUrl(code) && slash >= 0 && slash < code.length() - 1)
		{
			return code.substring(slash + 1);
		}
		return code;
	}

	/**
	 * One-line display form of Data Matrix and QR contents.
	 */
	public static String formatData(String data)
	{
		return data == null ? "" : data.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}

	/**
	 * The decoder's code types: 0 Data Matrix, 1 QR, 2 EAN-13, 3 EAN-8.
	 */
	public static CodeType getCodeType(int codeType)
	{
		switch (codeType)
		{
			case 0: return CodeType.Datamatrix;
			case 1: return CodeType.QRCode;
			case 2: return CodeType.EAN13;
			case 3: return CodeType.EAN8;
			default: return CodeType.None;
		}
	}

	static boolean isUrl(String code)
	{
		String lower = code.toLowerCase(locale);
		return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
	}

	///////////////////////////////////////////////////////////////////////////////////
	// plugin control

	public static void activatePlugin(int pluginId, Handler handler)
	{
		PluginController.getInstance().startBackgroundTask(pluginId, handler);
	}

	public static void startPluginActivation(MessageType type, String code, PluginListItem item, Activity activity, String caller, Handler handler)
	{
		activationThread = new PluginActivationThread(type, code, item, activity, caller, handler);
		activationThread.start();
	}

	/**
	 * Waits for a running activation, then closes the active plugin.
	 */
	public static void deactivatePlugin(MessageType type, String caller)
	{
		new Thread(new StopRunningTask(caller, type)).start();
	}

	public static void deactivate(MessageType type)
	{
		new Thread(new DeactivatePluginTask(type)).start();
	}

	public static void attachActivity(PluginListener listener)
	{
		PluginController.getInstance().pluginStateHandler.registerListener(listener);
	}

	public static void detachActivity(PluginListener listener)
	{
		PluginController.getInstance().pluginStateHandler.unregisterListener(listener);
	}

	public static ArrayList<PluginListItem> loadAvailablePluginsFromServer(Context context, LinkedHashSet installed, Handler handler)
	{
		try
		{
			return PluginController.getInstance().loadAvailablePlugins(System.currentTimeMillis(), context, installed, handler);
		}
		catch (Exception e)
		{
			Logger.error(DEBUG, TAG, "loadAvailablePluginsFromServer catch " + e.getMessage(), 6);
			return new ArrayList<PluginListItem>();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// decoded codes

	public static void handleDecodeResult(String code, UpCodeDecodeInformation information, BaseActivity activity, boolean dismissOnFail, ProgressDialogHandler handler, CameraActivityNew cameraActivity)
	{
		activationThread = new ActivationThread(code, information, activity, dismissOnFail, handler, cameraActivity);
		activationThread.start();
	}

	/**
	 * Routes a decoded code: plugin codes to the plugin list, which installs or activates their
	 * plugin; with the CodeParser screen ActivationThread shows the code; with an active plugin
	 * its splash comes first; product codes to the product page, others to processCodeUrl.
	 */
	static void upCodeDecodeReady(final String code, final UpCodeDecodeInformation information, final BaseActivity activity, boolean dismissOnFail, ProgressDialogHandler handler)
	{
		Logger.log(DEBUG, TAG, "upCodeDecodeReady " + code);
		codeUrl = code;
		decodeInformation = information;
		final boolean install = code.toLowerCase(locale).startsWith("plg:");
		final Intent intent;
		if (install || PluginController.getInstance().hasPluginCodeRange(code))
		{
			intent = new Intent(activity, SelectionActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("install", install);
		}
		else if (scanMode.getPlugin() == PluginScreen.CodeParser)
		{
			return;
		}
		else if (PluginController.getInstance().hasActivePlugin())
		{
			intent = new Intent(activity, splashScreenViewActivity.class);
		}
		else
		{
			intent = null;
		}
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (intent != null)
				{
					activity.startActivity(intent);
				}
				else if (information.codeType == 2 || information.codeType == 3)
				{
					processProductCode(activity, code, information.country, information.product, information.manufacturer, getCodeType(information.codeType), false);
				}
				else
				{
					processCodeUrl(activity, code, false, getCodeType(information.codeType), scanMode, 0);
				}
			}
		});
	}

	/**
	 * Opens a code: inside the active plugin's range in its scan menu, an EAN code on its product
	 * page, a link in the browser, other text in TextViewActivity. A delay runs it on the
	 * activity's timer, which then ends it.
	 */
	public static boolean processCodeUrl(final BaseActivity activity, final String url, final boolean finish, final CodeType type, final PluginHolder mode, int delay)
	{
		if (url == null || url.length() == 0) return false;
		if (delay > 0 && activity.timer != null)
		{
			activity.timer.schedule(new TimerTask()
			{
				public void run()
				{
					processCodeUrl(activity, url, finish, type, mode, 0);
					activity.stopTimer();
				}
			}, delay);
			return true;
		}
		Logger.log(DEBUG, TAG, "processCodeUrl " + url + " type " + type);
		if (PluginController.getInstance().isActivePluginEnabled(url))
		{
			Bundle b = new Bundle();
			b.putString("TEXT", url);
			PluginLauncher.start(activity, MenuType.Scanmenu, b);
		}
		else if (type == CodeType.EAN8 || type == CodeType.EAN13)
		{
			processProductCode(activity, url, decodeInformation.country, decodeInformation.product, decodeInformation.manufacturer, type, false);
		}
		else if (isUrl(url))
		{
			openInBrowser(activity, url);
		}
		else
		{
			viewCode(url, activity);
		}
		if (finish) activity.finish();
		return true;
	}

	/**
	 * Looks the product up on the EAN server chosen in settings.
	 */
	public static void processProductCode(BaseActivity activity, String code, String country, String product, String manufacturer, CodeType type, boolean finish)
	{
		openInBrowser(activity, PRODUCT_URL + "?provider=" + encode(eanServer) + "&code=" + encode(code) + "&country=" + encode(country)
				+ "&product=" + encode(product) + "&manufacturer=" + encode(manufacturer));
		if (finish) activity.finish();
	}

	private static String encode(String s)
	{
		return s == null ? "" : Uri.encode(s);
	}

	public static void viewCode(String code, BaseActivity activity)
	{
		Intent intent = new Intent(activity, TextViewActivity.class);
		intent.putExtra("TEXT", code);
		activity.startActivity(intent);
	}

	/**
	 * Records a decoded code for the history: type, date and code appended to a file.
	 */
	public static void recordDecodeResult(Activity activity, int type, String code, String date)
	{
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(activity.getFilesDir(), HISTORY_FILE), true));
			out.writeInt(type);
			out.writeUTF(date);
			out.writeUTF(code);
			out.close();
		}
		catch (IOException e)
		{
			Logger.error(DEBUG, TAG, "recordDecodeResult catch " + e.getMessage(), 6);
		}
	}

	/**
	 * The recorded codes, newest first; the date shows in the price column.
	 */
	public static Vector loadHistory(Activity activity)
	{
		Vector items = new Vector();
		File file = new File(activity.getFilesDir(), HISTORY_FILE);
		if (!file.exists()) return items;
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				while (true)
				{
					int type = in.readInt();
					String date = in.readUTF();
					items.add(0, new HistoryItem(type, date, in.readUTF()));
				}
			}
			catch (EOFException e)
			{
			}
			in.close();
		}
		catch (IOException e)
		{
			Logger.error(DEBUG, TAG, "loadHistory catch " + e.getMessage(), 6);
		}
		return items;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// user actions

	/**
	 * Back on the camera closes the active plugin, asking first while its outbox holds items,
	 * or else the app.
	 */
	public static boolean handleBackKey(final CameraActivityNew activity)
	{
		if (!PluginController.getInstance().hasActivePlugin())
		{
			activity.finish();
			return true;
		}
		try
		{
			PluginItem plugin = PluginController.getInstance().getActivePlugin();
			if (PluginController.getInstance().getActivePluginInt("handleBackKey") > 0)
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							deactivatePlugin(MessageType.Other, "closeApplicationOrPlugin");
						}
						dialog.dismiss();
					}
				};
				activity.runOnUiThread(new OutboxWarningDialogTask(activity, plugin, activity.getString(R.string.yes), listener, activity.getString(R.string.no)));
				return true;
			}
		}
		catch (Exception e)
		{
			Logger.error(DEBUG, TAG, "handleBackKey catch " + e.getMessage(), 6);
		}
		deactivatePlugin(MessageType.Other, "closeApplicationOrPlugin");
		return true;
	}

	public static void openInBrowser(Activity activity, String url)
	{
		String target = url.toLowerCase(locale).startsWith("www.") ? "http://" + url : url;
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
		}
		catch (Exception e)
		{
			Logger.error(DEBUG, TAG, "openInBrowser catch " + e.getMessage(), 6);
		}
	}

	public static void call(Activity activity, String number)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
		catch (Exception e)
		{
			Logger.error(DEBUG, TAG, "call catch " + e.getMessage(), 6);
		}
	}

	public static void tipFriend(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.tipfriend));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.tipafriend)));
	}

	/**
	 * The user's answer to sending the personal info; the form closes with it.
	 */
	public static void setSendUserInfo(boolean send, Activity activity)
	{
		sendUserInfo = send;
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREF_SEND_USERINFO", send).commit();
		if (activity instanceof userInfoActivity) activity.finish();
	}

	public static void setVerification(boolean verified, BaseActivity activity)
	{
		Logger.log(DEBUG, TAG, "setVerification " + verified);
		verification = verified;
	}

	/**
	 * Runs a confirmed action: key names it as a PluginIntent does (call, sms, www, upcode) and
	 * value is its data.
	 */
	public static void performAction(String key, String value, BaseActivity activity)
	{
		ActionType action = new PluginIntent(key, "", value, "").getAction();
		if (action == ActionType.CALL)
		{
			call(activity, value);
		}
		else if (action == ActionType.SMS)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", value);
			activity.startActivity(intent);
		}
		else if (action == ActionType.WWW)
		{
			openInBrowser(activity, value);
		}
		else if (action == ActionType.UPCODE)
		{
			processCodeUrl(activity, value, false, getCodeType(decodeInformation.codeType), scanMode, 0);
		}
		else
		{
			Logger.log(DEBUG, TAG, "performAction, nothing to do for " + key);
		}
	}
}
