/*
 * Holds one plugin's settings and runtime state: setters store parsed XML values, initPreferences
 * opens the per-plugin database and outbox, and later calls read menus, events, login data,
 * session variables, resources and outbox state through this object. The database and the
 * logged-in account are created lazily and cached; closeDatabases drops both, and update and
 * logOut drop the account, so the next read goes back to the database. Setters parse leniently:
 * unknown booleans become false, bad numbers and colours fall back to defaults, and unmatched enum
 * names keep the default mode.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import fi.elratix.plugin.state.PluginInstallInfo;
import fi.elratix.upcode.AppUtils;

/**
 * The active plugin, built by PluginXmlHandler from the plugin's info.xml. The setter names do not
 * pair with the getters by meaning; each XML element is kept in the field its readers use.
 */
public class PluginItem {
	private static final String TAG = "PluginItem";
	private static final boolean DEBUG = false;

	/**
	 * Both markers end with the opening parenthesis, so replaceValues takes the name as the text
	 * from there to the next ')'.
	 */
	private static final String GET_SESSION = "GET.SESSION(";
	private static final String GET_RESOURCE = "GET.RESOURCE(";

	/**
	 * Used for the database, the files folder and content files; initPreferences only fills it
	 * when the constructor was given null.
	 */
	Context appContext;

	// BaseInformation and Codes, stored in the plugin database row
	int pluginId = -1;
	private String pluginName = "";
	private String version = "";
	/**
	 * Validity as epoch milliseconds; 0 stands for absent or unparsable, and getImageStore only
	 * treats values above 0 as an expiry.
	 */
	long dateString;
	String appVersion = "";
	/**
	 * 1 for the text true, else the parsed integer, else 0; it becomes the list item's sortOrder
	 * in getShortcutInfo.
	 */
	int allCodes;
	/**
	 * Set by setHasOnlineLogin and copied to the list item's enabled flag.
	 */
	boolean useOnlineValues;
	String userName;
	String nameLabel;
	String title = "";
	long lastSyncTime;
	private boolean automatic;
	private boolean installFromCodeRange;
	private boolean hasExternalData;
	private boolean onlineValues;
	/**
	 * Stays Default unless setScanMode gets a PluginMode name, matched ignoring case.
	 */
	private PluginMode scanMode = PluginMode.Default;
	/**
	 * Stays FirstItem unless setScanModeName gets a SendMode name.
	 */
	private SendMode sendMode = SendMode.FirstItem;
	/**
	 * Null when the address has fewer than three fields, and then getLoggedInUserActivePlugin
	 * sends nothing.
	 */
	WebService settings;
	private WebService onlineValuesService;
	/**
	 * Holds the code ranges that isCodeInRange checks against.
	 */
	private PluginListItem codes = new PluginListItem();

	// Look
	private PluginUserInterface ui = new PluginUserInterface();
	private TopTitleStyle topTitle = new TopTitleStyle();
	/**
	 * Null until addTopTitle runs; hasRibbonStyle reports exactly that.
	 */
	private TextBlock logoutStyle;
	public boolean hasTopTitle;
	public boolean hasTopRibbon;
	public boolean hasBottomRibbon;
	/**
	 * Ribbon colours are colour ints from Color.parseColor, 0 when unparsable; the text colours
	 * fall back to the background colour.
	 */
	public int topRibbonColor;
	public int topRibbonTextColor;
	public int topRibbonHeight;
	public int bottomRibbonColor;
	public int bottomRibbonTextColor;
	public int bottomRibbonHeight;
	/**
	 * decode2D and decode1D only ever turn true, through markTopTitleEnabled and
	 * markTopRibbonEnabled; nothing in this class resets them.
	 */
	private boolean decode2D;
	private boolean decode1D;
	private boolean loadImage;
	private boolean loadSplashLogo;

	// Login, sessions and resources
	private LoginInformation login;
	private LoginManager loginManager = new LoginManager();
	private PluginResourceStore sessions = new PluginResourceStore();
	/**
	 * Opened on first use by getDatabase and set back to null by closeDatabases, so the next use
	 * opens it again.
	 */
	private PluginItemDatabaseHandler database;
	/**
	 * Cache for getUserAccountOrCreate; update, logOut and closeDatabases clear it, and
	 * setUserAccount replaces it.
	 */
	private UserAccount account;
	/**
	 * Null until loadExternalData parses a file, and getLastScannedCode returns "" while it is
	 * null.
	 */
	private ExternalDataStore externalData;

	// Menus and start state
	private ArrayList<PluginMenu> menus = new ArrayList<PluginMenu>();
	private ArrayList<PluginEvent> events = new ArrayList<PluginEvent>();
	/**
	 * Set by setMenu or setCurrentMenuId. getCurrentMenuName, getRootMenuLevel, getRootMenuId,
	 * findPreviousLevel and deleteOnlineContent require it; the other menu readers return a
	 * default when it is null.
	 */
	private PluginMenu currentMenu;
	/**
	 * True once setMenu finds a menu; logOut and playSplashIfEnabled set it back to false.
	 */
	private boolean initialized = false;
	/**
	 * Held from setExtras until update consumes it.
	 */
	private Bundle pendingExtras;
	/**
	 * -1 means the start did not come from an outbox item; it is sent back unchanged in
	 * createOutboxIntent.
	 */
	private long outboxItemId = -1;
	/**
	 * Text id of the menu item an outbox launch opens; "", null and "-1" all mean no outbox
	 * launch.
	 */
	private String outboxMenuItemId = "";
	private String scannedCode = "";

	public PluginItem(Context context) {
		appContext = context;
	}

	/**
	 * Only the text true, in any case and with surrounding spaces, counts; null, "1" or "yes" give
	 * false.
	 */
	private static boolean isTrue(String value) {
		return value != null && value.trim().equalsIgnoreCase("true");
	}

	/**
	 * The catch also covers null and unknown formats, so both give defaultColor.
	 */
	private static int parseColor(String color, int defaultColor) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return defaultColor;
		}
	}

	/**
	 * Trims first, so " 5 " gives 5; null throws inside the try and yields the default, as does
	 * "5.0".
	 */
	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Matches the constant name ignoring case and surrounding spaces; null or no match returns the
	 * default, so " firstitem" gives SendMode.FirstItem and "x" gives the default.
	 */
	private static <T extends Enum<T>> T parseEnum(T[] values, String name, T defaultValue) {
		for (T value : values) {
			if (name != null && value.name().equalsIgnoreCase(name.trim())) {
				return value;
			}
		}
		return defaultValue;
	}

	/**
	 * "url|namespace|method[|name:value...]", read the same way as the login web service.
	 */
	private static WebService parseWebService(String text) {
		if (text == null) {
			return null;
		}
		// At least three tokens are needed for url, namespace and method; with fewer no service is
		// built and null is returned.
		String[] tokens = AppUtils.ITEM_SPLITTER.split(text.trim());
		if (tokens.length < 3) {
			return null;
		}
		WebService ws = new WebService(tokens[0], tokens[1], tokens[2], null);
		// addParamsFromLines gets the whole token array, including the first three tokens.
		ws.addParamsFromLines(tokens);
		return ws;
	}

	/**
	 * Creates LoginInformation on first use, so any login setter or getter that goes through here
	 * makes hasSessionObject true; isRibbonActive, getLoginType and getOutboxFlag read login
	 * without creating it.
	 */
	private LoginInformation loginInfo() {
		if (login == null) {
			login = new LoginInformation();
		}
		return login;
	}

	/**
	 * The database name comes from pluginId, so the id must be set before the first call; the
	 * handler is then kept until closeDatabases.
	 */
	private PluginItemDatabaseHandler getDatabase() {
		if (database == null) {
			database = new PluginItemDatabaseHandler(appContext, AppUtils.getPluginDatabaseName(pluginId));
		}
		return database;
	}

	/**
	 * mkdirs runs on each call and also returns false when the folder already exists; its result
	 * is not used.
	 */
	private File getPluginFolder() {
		File folder = new File(appContext.getFilesDir(), PluginHelper.getPluginsFolder() + "/" + pluginId);
		folder.mkdirs();
		return folder;
	}

	/**
	 * The icon is set on both the UI and the top title, so getTopTitleBitmap and the title bar
	 * show the same bitmap.
	 */
	private void setIcon(Bitmap icon) {
		ui.setIcon(icon);
		topTitle.setIcon(icon);
	}

	/*
	 * Identity and the plugin database row
	 */

	public int getPluginId() {
		return pluginId;
	}

	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	/** Version, sent as the plugin version to the services. */
	public String getWebServiceKey() {
		return version;
	}

	public void setWebServiceKey(String version) {
		this.version = version;
	}

	/** Validity, the expiry time in epoch milliseconds; anything else gives 0. */
	public void setDateString(String validity) {
		// null or non-numeric text gives 0; for example " 1000 " gives 1000 and "abc" gives 0.
		try {
			dateString = Long.parseLong(validity.trim());
		} catch (Exception e) {
			dateString = 0;
		}
	}

	/** Plugintype, "public" or "private". */
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String type) {
		appVersion = type;
	}

	public void setAllCodes(String value) {
		// "true" gives 1, "3" gives 3, and "no" or null gives 0.
		allCodes = isTrue(value) ? 1 : parseInt(value, 0);
	}

	/** GenerateStartupIcon: the plugin gets a launcher shortcut (hasshortcut column). */
	public void setHasOnlineLogin(String value) {
		useOnlineValues = isTrue(value);
	}

	/** InstallFromCoderange */
	public void setUseOnlineValues(String value) {
		installFromCodeRange = isTrue(value);
	}

	/** Coderange as stored in the codeRange column. */
	public void setUserName(String codeRange) {
		userName = codeRange;
	}

	public void setCodeRanges(String codeRange) {
		codes.setCodeRanges(codeRange);
	}

	public boolean isCodeInRange(String code) {
		return codes.isCodeInRange(code);
	}

	/** InstallationCode */
	public void setNameLabel(String installationCode) {
		nameLabel = installationCode;
	}

	/** Automatic: the plugin activates itself after install. */
	public void setExpiryFlag(String value) {
		automatic = isTrue(value);
	}

	public boolean isUserFlagSet() {
		return automatic;
	}

	/** PlgAction */
	public void setScanMode(String action) {
		scanMode = parseEnum(PluginMode.values(), action, PluginMode.Default);
	}

	public PluginMode getScanMode() {
		return scanMode;
	}

	/** OutboxSendOrder */
	public void setScanModeName(String order) {
		sendMode = parseEnum(SendMode.values(), order, SendMode.FirstItem);
	}

	public SendMode getSendMode() {
		return sendMode;
	}

	/** Webserviceaddress, the plugin's own web service. */
	public void setLoginSessionId(String address) {
		settings = parseWebService(address);
	}

	/** OnlineValuesWebserviceaddress */
	public void setLoginCredentials(String address) {
		onlineValuesService = parseWebService(address);
	}

	public WebService getAccountCredentials() {
		return onlineValuesService;
	}

	/** ExternalData */
	public void setHasExternalData(String value) {
		hasExternalData = isTrue(value);
	}

	public boolean hasExternalDataFlag() {
		return hasExternalData;
	}

	/** OnlineValues */
	public void setEnabledFlag(String value) {
		onlineValues = isTrue(value);
	}

	public boolean isUserDataLoaded() {
		return onlineValues;
	}

	/** The plugin as a list item, with the values of its database row. */
	public PluginListItem getShortcutInfo() {
		// The constructor's title argument is overwritten at once with userName, the Coderange
		// text, and code ranges are parsed only when that text is not null.
		PluginListItem item = new PluginListItem(nameLabel, pluginId, pluginName, title, getTopTitleBitmap());
		item.title = userName;
		if (userName != null) {
			item.setCodeRanges(userName);
		}
		item.lastUpdate = dateString;
		item.iconUrl = version;
		item.detailUrl = appVersion;
		item.sortOrder = allCodes;
		item.selected = automatic;
		item.enabled = useOnlineValues;
		item.createdTime = lastSyncTime;
		return item;
	}

	/*
	 * Life cycle
	 */

	/** Called when the plugin becomes active: opens its database and starts its outbox. */
	public void initPreferences(Context context) {
		if (appContext == null) {
			appContext = context;
		}
		// The database is opened before the outbox manager is given this item.
		getDatabase();
		OutboxManager.getInstance().init(context, this);
	}

	public void clearLoadedVariables() {
		// Only session variables are cleared; resources stored in the database stay.
		sessions.clearVariables();
	}

	public void closeDatabases() {
		if (database != null) {
			database.closeDatabase();
			// Nulling the field lets getDatabase reopen the database on the next use.
			database = null;
		}
		// The cached account came from the closed database, so it is reread later.
		account = null;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setExtras(Bundle extras) {
		pendingExtras = extras;
	}

	/** Takes the extras of the current start: outbox launch and scanned code. */
	public void update() {
		// The extras are consumed once: pendingExtras is cleared, so a second update without
		// setExtras resets the outbox ids and the scanned code to their defaults.
		Bundle extras = pendingExtras;
		pendingExtras = null;
		account = null;
		outboxItemId = extras == null ? -1 : extras.getLong("outboxitemId", -1);
		outboxMenuItemId = extras == null ? "" : extras.getString("MenuitemIdFromOutbox", "");
		scannedCode = extras == null ? "" : extras.getString("TEXT", "");
	}

	public void restoreFromBundle(Bundle savedInstanceState) {
		// Saved state is treated exactly like start extras, so the outbox ids and scanned code
		// come back from the bundle.
		setExtras(savedInstanceState);
		update();
	}

	/** After the menu closes, a plugin with a splash screen starts through it again. */
	public void playSplashIfEnabled() {
		// Without a splash screen initialized keeps its value.
		if (ui.hasSplashScreen()) {
			initialized = false;
		}
	}

	/*
	 * Look
	 */

	public PluginUserInterface getUiState() {
		return ui;
	}

	public PluginUserInterface getPluginUserInterface() {
		return ui;
	}

	public SplashScreenSettings getUiColorsOrNull() {
		return ui.getSplashScreen();
	}

	/** BackgroundColor */
	public void setUiText(String color) {
		ui.setBackgroundColorFromString(color);
	}

	/** ForegroundColor */
	public void setUiTitle(String color) {
		ui.setForegroundColor(color);
	}

	/** TextColor, also the top title's default text colour. */
	public void setUiTextColorValue(String color) {
		ui.setTextColor(color);
		topTitle.setDefaultTextColor(color);
	}

	/** TextboxColor */
	public void setUiHint(String color) {
		ui.setTextBoxColor(color);
	}

	/** ButtonColor */
	public void setUiTextColor(String color) {
		ui.setButtonColor(color);
	}

	/** UIBaseInformation Image: the plugin image is loaded. */
	public void setNeedsOnlineValues(String value) {
		loadImage = isTrue(value);
	}

	/** SplashScreen Logo: the splash logo is loaded. */
	public void setLoadingFlag(String value) {
		loadSplashLogo = isTrue(value);
	}

	/** SplashScreen Text */
	public void setUiBackground(String text) {
		ui.setSplashText(text);
	}

	/** SplashScreen TimeOut */
	public void setUiPadding(int timeout) {
		ui.setSplashTimeout(timeout);
	}

	public int getUiCount() {
		// Returns the UI text colour; getUiHeight and getHighlightColor both return the foreground
		// colour.
		return ui.getTextColor();
	}

	public int getUiItemHeight(int alpha) {
		return ui.blendForeground(alpha);
	}

	public int getUiHeight() {
		return ui.getForegroundColor();
	}

	public int getHighlightColor() {
		return ui.getForegroundColor();
	}

	public void markTopTitleEnabled() {
		decode2D = true;
	}

	public void markTopRibbonEnabled() {
		decode1D = true;
	}

	public boolean isUserFlagged() {
		return decode2D;
	}

	public boolean isTopRibbonEnabled() {
		return decode1D;
	}

	public void addTopTitle(Context context, String active, String font, String text, String backgroundColor1, String backgroundColor2,
			String logoutActive, String logoutIcon, String logoutOnlineIcon, String logoutTitle, String logoutMessage, String logoutFont, String showIcon) {
		// With an empty or null font textSize stays -1; otherwise the first ColorRules entry sets
		// the size and the text colour, which defaults to 0.
		hasTopTitle = isTrue(active);
		topTitle.setText(text);
		topTitle.setBackgroundColor(backgroundColor1);
		topTitle.setBackgroundColor2(backgroundColor2);
		topTitle.showIcon = isTrue(showIcon);
		topTitle.textSize = -1;
		if (font != null && font.length() > 0) {
			ColorRules rules = new ColorRules();
			rules.parse(font);
			topTitle.textSize = rules.getSize(0);
			topTitle.textColor = rules.getColorOrDefault(0, 0);
		}

		// Each call builds a new TextBlock, so hasRibbonStyle is true after the first addTopTitle
		// even when logoutActive is not true.
		logoutStyle = new TextBlock();
		logoutStyle.enabled = isTrue(logoutActive);
		logoutStyle.setIconFromString(logoutIcon, context);
		logoutStyle.setHiddenFromString(logoutOnlineIcon);
		logoutStyle.setTitle(logoutTitle);
		logoutStyle.setDescription(logoutMessage);
		logoutStyle.setShadowFromString(logoutFont);
	}

	public TopTitleStyle getTopTitleUi() {
		return topTitle;
	}

	public boolean hasRibbonStyle() {
		return logoutStyle != null;
	}

	public TextBlock getRibbonStyle() {
		return logoutStyle;
	}

	public void addTopRibbon(Context context, String active, String backgroundColor1, String backgroundColor2, String visibleItems) {
		hasTopRibbon = isTrue(active);
		// For example colours null and "#00ff00" with count "x" give a colour of 0, a text colour
		// of opaque green and a height of 3; with the second colour missing the text colour equals
		// the first.
		topRibbonColor = parseColor(backgroundColor1, 0);
		topRibbonTextColor = parseColor(backgroundColor2, topRibbonColor);
		topRibbonHeight = parseInt(visibleItems, 3);
	}

	public void addBottomRibbon(Context context, String active, String backgroundColor1, String backgroundColor2, String visibleItems) {
		hasBottomRibbon = isTrue(active);
		bottomRibbonColor = parseColor(backgroundColor1, 0);
		bottomRibbonTextColor = parseColor(backgroundColor2, bottomRibbonColor);
		bottomRibbonHeight = parseInt(visibleItems, 3);
	}

	/** The plugin icon, also shown in the top title. */
	public Bitmap getTopTitleBitmap() {
		return ui.getIcon();
	}

	/** The login screen image. */
	public Bitmap getPluginLogo(Context context) {
		return ui.getLoginScreenImage();
	}

	/** Reads the icon stored in the plugin database row. */
	public void loadPluginIcon() {
		// A null bitmap from the controller leaves the current icon as it is.
		Bitmap icon = PluginController.getInstance().getPluginBitmap(pluginId);
		if (icon != null) {
			setIcon(icon);
		}
	}

	/**
	 * Loads the icon and the images the plugin uses, from the cache or else from the plugin
	 * service. Missing images are only logged.
	 */
	public void loadImages(PluginInstallInfo info) {
		Logger.log(DEBUG, TAG, "loadImages " + pluginId);
		try {
			// The icon is downloaded only when none is loaded; a new icon also updates the
			// plugin's list entry, built by getShortcutInfo.
			if (getTopTitleBitmap() == null) {
				Bitmap icon = ImageLoader.downloadIcon(pluginId);
				if (icon != null) {
					setIcon(icon);
					PluginController.getInstance().updatePluginListItem(getShortcutInfo());
				}
			}
			if (loadImage) {
				// Each image is read from the cache first; on a miss it is fetched from the
				// service and saved before it is set on the UI.
				Bitmap image = ImageLoader.getItemImage(pluginId);
				if (image == null) {
					image = ImageLoader.fetchByteArrayBitmap(pluginId, TAG, ImageType.Image);
					ImageLoader.saveItemImage(image, pluginId);
				}
				ui.setImage(image);
			}
			// The login screen image is loaded only when login is active.
			if (isRibbonActive()) {
				Bitmap image = ImageLoader.getLoginImage(pluginId);
				if (image == null) {
					image = ImageLoader.fetchByteArrayBitmap(pluginId, TAG, ImageType.LoginScreenImage);
					ImageLoader.saveLoginImage(image, pluginId);
				}
				ui.setLoginScreenImage(image);
			}
			if (loadSplashLogo) {
				Bitmap image = ImageLoader.getSplashLogo(pluginId);
				if (image == null) {
					image = ImageLoader.fetchByteArrayBitmap(pluginId, TAG, ImageType.Logo);
					ImageLoader.saveSplashLogo(image, pluginId);
				}
				ui.setSplashLogo(image);
			}
		} catch (Exception e) {
			// The first failure ends the method, so later images are skipped while those already
			// set stay; 6 is the value of Log.ERROR.
			Logger.log(DEBUG, TAG, "loadImages catch " + e.getMessage(), 6);
		}
	}

	/** Shows the online-content ball of a menu item: green when its content file exists. */
	public void loadImageInto(ImageView imageView, long menuItemId, String userAccount, int resourceId) {
		// -1 is passed as the menu id when no menu is current.
		long menuId = currentMenu == null ? -1 : currentMenu.id;
		// The file check runs on a PluginBallThread, and StatusBallHandler brings the result back
		// to the ImageView.
		new PluginBallThread(this, menuItemId, menuId, userAccount, new StatusBallHandler(this, imageView, resourceId)).start();
	}

	boolean hasOnlineContent(long menuItemId, long menuId, Context context, int pluginItemId, String userAccount) {
		// Only the existence of the content file is checked, not its contents.
		return PluginHelper.getOnlineContentFile(context, pluginItemId, menuItemId, menuId, userAccount, "hasOnlineContent").exists();
	}

	/*
	 * Login
	 */

	/** LoginInformation Active: the plugin needs a logged-in user. */
	public void setRibbonText(String active) {
		loginInfo().setRemembered(active);
	}

	public boolean isRibbonActive() {
		// False when no login section was parsed.
		return login != null && login.isRemembered();
	}

	/** LoginInformation Type */
	public void setSessionValue(String type) {
		loginInfo().setLoginType(type);
	}

	public ConnectionState getLoginType() {
		// A plugin without a login section counts as Online.
		return login == null ? ConnectionState.Online : login.getLoginType();
	}

	public ConnectionState getConnectionState() {
		return getLoginType();
	}

	/** LoginInformation Webservice */
	public void setSessionCode(String webService) {
		loginInfo().setAccount(webService);
	}

	/** Messagetxt */
	public void setSessionState(String text) {
		loginInfo().setToken(text);
	}

	public String getRibbonText() {
		return loginInfo().getToken();
	}

	/** Usernametxt */
	public void setSessionToken(String text) {
		loginInfo().setUsername(text);
	}

	public String getSessionState() {
		return loginInfo().getUsername();
	}

	/** Passwordtxt */
	public void setSessionName(String text) {
		loginInfo().setPassword(text);
	}

	public String getUiTextColor() {
		return loginInfo().getPassword();
	}

	/** Buttontxt */
	public void setRibbonColor(String text) {
		loginInfo().setUserLevel(text);
	}

	public String getCodeRangeValue() {
		return loginInfo().getUserLevel();
	}

	/** Errortxt */
	public void setCodeRangeFlag(String text) {
		loginInfo().setUserId(text);
	}

	public boolean hasSessionObject() {
		return login != null;
	}

	/** Show-password box; no element of the plugin XML sets it. */
	public boolean getOutboxFlag() {
		return login != null && login.isValid();
	}

	public void setLoginRequested(boolean requested) {
		loginManager.setUserCanceled(requested);
	}

	public void setCanceled(boolean canceled) {
		loginManager.setUserCanceled(canceled);
	}

	public LoginResult login(String caller, Handler handler, String user, String password, String userId) {
		// The login type and the login web service stored by setSessionCode are passed along with
		// the credentials.
		return loginManager.validUsernameAndPassword(caller, getLoginType(), handler, loginInfo().getAccount(), user, password, userId);
	}

	public void logOut() {
		// Besides the database logout, the cached account and initialized are cleared, so the next
		// start has to set a menu again.
		getDatabase().logoutCurrentUser("logOut");
		account = null;
		initialized = false;
	}

	/**
	 * The logged-in user id in result, "" when nobody is logged in. An offline login of a plugin
	 * whose Validity has passed is refused with ValidityFailed.
	 */
	public ResponseItem getImageStore() {
		ResponseItem user = getDatabase().getLoggedInUser();
		// For example an Offline plugin with dateString 1000 and a current time past it: a
		// logged-in user's result is replaced by "" and the code set to ValidityFailed; a
		// dateString of 0 never expires, and Online logins are not checked.
		if (getLoginType() == ConnectionState.Offline && user.result != null && user.result.length() > 0
				&& dateString > 0 && dateString < System.currentTimeMillis()) {
			user.responseCode = LoginResult.ValidityFailed.getCode();
			user.result = "";
		}
		return user;
	}

	private File getOfflineUserFile() {
		return new File(getPluginFolder(), "offlineusers.xml");
	}

	/** Fetches the offline user list from the login web service while online. */
	public void loadOfflineLoginData(boolean refresh, Handler handler) {
		File file = getOfflineUserFile();
		WebService ws = loginInfo().getAccount();
		// Downloads when asked to refresh or when no file exists yet, and only with a login web
		// service and a connection; otherwise the existing file is used as it is.
		if ((refresh || !file.exists()) && ws != null && PluginController.checkOnline("loadOfflineLoginData")) {
			// Parameters are cleared so none from an earlier call on this service are sent.
			ws.clearParams();
			ResponseItem response = PluginController.getInstance().getWebServices().getSoapResponse(System.currentTimeMillis(), ws, handler, version);
			// An error or an empty reply keeps the old file; a write failure is only logged and
			// may leave a partial file.
			if (!response.hasError() && response.result.length() > 0) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(response.result.getBytes("UTF-8"));
					} finally {
						out.close();
					}
				} catch (Exception e) {
					Logger.log(DEBUG, TAG, "loadOfflineLoginData catch " + e.getMessage(), 6);
				}
			}
		}
	}

	/** Looks the user up in the offline user list; result "id|firstname|lastname" or "". */
	public ResponseItem getPluginLoginFromOffline(String user, String password, File userList) {
		ResponseItem response = new ResponseItem();
		// A null userList means the plugin's own offlineusers.xml.
		File file = userList == null ? getOfflineUserFile() : userList;
		if (file.exists()) {
			try {
				OfflineLoginParser parser = new OfflineLoginParser(user, password);
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				reader.setContentHandler(parser);
				FileInputStream in = new FileInputStream(file);
				try {
					reader.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// Result and code 200 are set only after a complete parse; a missing file or any
				// exception returns the ResponseItem as constructed.
				response.result = parser.result;
				response.responseCode = 200;
			} catch (Exception e) {
				Logger.log(DEBUG, TAG, "getPluginLoginFromOffline catch " + e.getMessage(), 6);
			}
		}
		return response;
	}

	/*
	 * Accounts, sessions and resources
	 */

	/** The logged-in account, or the account of all users when nobody is logged in. */
	public UserAccount getUserAccountOrCreate() {
		if (account == null) {
			account = getDatabase().getLoggedInUserUserAccount();
			// An empty or null name is replaced before caching, so later calls see "ALLUSERS"
			// until the cache is cleared.
			if (account.getName() == null || account.getName().length() == 0) {
				account.name = "ALLUSERS";
			}
		}
		return account;
	}

	public UserAccount getUserAccount(String userId) {
		UserAccount user = getDatabase().getUserUserAccount(userId);
		// An unknown user id gives a new account named by that id, which is not stored.
		if (user == null) {
			user = new UserAccount();
			user.name = userId;
		}
		return user;
	}

	public void setUserAccount(UserAccount user) {
		// The user is stored in the database and becomes the cached account.
		getDatabase().updateOrAddLoggedInUser(user);
		account = user;
	}

	public void setAccountStatus(UserAccount user) {
		getDatabase().updateUserAccountResourceVersion(user);
	}

	public void setAccountValue(String variable, String value) {
		getDatabase().updateOrAddResource(variable, value);
	}

	/** Stores the resources of an OnlineValues reply for the user. */
	public void setMenuItemList(ArrayList resources, UserAccount user) {
		getDatabase().insertOrReplaceResources(resources, user);
	}

	public void setSessionValuePair(String variable, String value) {
		sessions.addSessionVariables(variable, value);
	}

	public void setResourceValue(String variable, String value) {
		sessions.putVariables(variable, value);
	}

	public String getSessionValue(String variable) {
		// Linear search by exact name returning the first match; a missing name gives "", so
		// replaceValues removes its marker.
		for (PluginVariable var : sessions.getVariables()) {
			if (var.name.equals(variable)) {
				return var.value;
			}
		}
		return "";
	}

	public LinkedHashSet getExternalDataSet() {
		return sessions.getVariables();
	}

	public LinkedHashSet getOutboxSet() {
		return getDatabase().getAllResources();
	}

	/** Puts session values in place of GET.SESSION(name) and resources in place of GET.RESOURCE(name). */
	public String replaceGetResources(String text) {
		if (text == null) {
			return "";
		}
		// Session markers are replaced before resource markers, so a session value containing a
		// resource marker is resolved in the second pass.
		String result = replaceValues(text, GET_SESSION);
		return replaceValues(result, GET_RESOURCE);
	}

	private String replaceValues(String text, String marker) {
		// Each marker through the next ')' is replaced by its value; for example "Hi
		// GET.SESSION(user)!" with user set to Ann gives "Hi Ann!". A marker with no ')' after it
		// ends the loop and the rest of the text is left as is.
		StringBuilder result = new StringBuilder(text);
		int start = result.indexOf(marker);
		while (start >= 0) {
			int end = result.indexOf(")", start);
			if (end < 0) {
				break;
			}
			String name = result.substring(start + marker.length(), end);
			// The marker is compared by content to pick the source: session variables or the
			// database resources.
			String value = marker.equals(GET_SESSION) ? getSessionValue(name) : getDatabase().getResourceItem(name);
			result.replace(start, end + 1, value);
			// The search resumes after the inserted value, so a value that contains the same
			// marker is not expanded again.
			start = result.indexOf(marker, start + value.length());
		}
		return result.toString();
	}

	public String resolveText(String text) {
		return replaceGetResources(text);
	}

	/** Writes the value to the SET.SESSION(name) or SET.RESOURCE(name) the output names. */
	public String applySessionOrResource(String output, String value) {
		return PluginController.getInstance().setSessionOrResource(output, value);
	}

	public void storeTextResult(String output, String value) {
		applySessionOrResource(output, value);
	}

	public void setOnlineMenuStatus(String output, String status) {
		applySessionOrResource(output, status);
	}

	public void setTaskState(String output, String status) {
		applySessionOrResource(output, status);
	}

	public boolean isExternalDataFilePresent() {
		return onlineValues;
	}

	public File getOnlineValuesFile() {
		return new File(getPluginFolder(), "onlinevalues.xml");
	}

	/** Fetches the online values while online; offline they are read from the saved file. */
	public void loadOnlineValuesData(Handler handler) {
		// The account is resolved first, so the online and the offline path use the same user.
		UserAccount user = getUserAccountOrCreate();
		if (PluginController.checkOnline("loadOnlineValuesData")) {
			PluginController.getInstance().updateOnlineValuesForAccount(System.currentTimeMillis(), user, handler);
		} else {
			PluginController.getInstance().loadOnlineValuesFromFile(user);
		}
		// The handler gets a progress of 100 after either path returns.
		handler.sendMessage(handler.obtainMessage(ProgressMessage.OnlineValuesProgressChange.getCode(), 100, 0));
	}

	/**
	 * Fetches the plugin's ExternalData description once per user and keeps it in a file; its
	 * code ranges pick the ExtDataScanmenu and its files are recorded for the user.
	 */
	public void loadExternalData(long timestamp, Handler handler) throws Exception {
		UserAccount user = getUserAccountOrCreate();
		File file = new File(getPluginFolder(), "externaldata.xml");
		// Downloads when this user has not got the data yet or the file is gone, and only while
		// online; the file lies in the plugin folder, one path for all users.
		if ((!user.isExternalDataDownloaded() || !file.exists()) && PluginController.checkOnline("loadExternalData")) {
			ResponseItem response = PluginController.getInstance().getWebServices().callWebService(timestamp, PluginCommand.getExternalDataXml, "", new ArrayList<String>(), handler, version);
			if (!response.hasError() && response.result.length() > 0) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(response.result.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				// Both the cached account and the database row are marked, so later calls skip the
				// download while the file exists.
				user.markExternalDataDownloaded();
				getDatabase().setExternalDataDownloaded(true, user.getName());
			}
		}
		// Parsing runs whenever a file exists, whether just downloaded or not; parse and IO errors
		// reach the caller through the throws clause.
		if (file.exists()) {
			ExternalDataParser parser = new ExternalDataParser(pluginId, user.getName());
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(parser);
			FileInputStream in = new FileInputStream(file);
			try {
				reader.parse(new InputSource(in));
			} finally {
				in.close();
			}
			externalData = parser.dataStore;
			if (externalData != null) {
				getDatabase().setExternalDataFileInfo(externalData.getFiles(), user.getName());
				for (ExternalDataFile dataFile : externalData.getFiles()) {
					// One progress message of 100 is sent per file, with the file as the message
					// object.
					handler.sendMessage(handler.obtainMessage(ProgressMessage.ExternalDataFileProgressChange.getCode(), 100, 0, dataFile));
				}
			}
		}
	}

	/** The code this start was given, when it lies in the external data code ranges. */
	public String getLastScannedCode() {
		// Example: a start with TEXT "123" returns "123" only when external data is loaded and 123
		// lies in its code ranges; otherwise "".
		if (externalData != null && scannedCode.length() > 0) {
			PluginListItem ranges = new PluginListItem();
			ranges.codeRanges = externalData.codeRanges;
			if (ranges.isCodeInRange(scannedCode)) {
				return scannedCode;
			}
		}
		return "";
	}

	/** Resolves the resources of a web view content; external files are used where they lie. */
	public String downloadExternalFile(String content) {
		String text = replaceGetResources(content);
		// When the resolved text equals the id of one of the user's external files that has a
		// path, that path is returned instead of the text.
		for (Object o : getDatabase().getExternalDataFileInfo(getUserAccountOrCreate().getName(), pluginId)) {
			ExternalDataFile dataFile = (ExternalDataFile) o;
			if (dataFile.getId().equals(text) && dataFile.getPath() != null) {
				return dataFile.getPath();
			}
		}
		return text;
	}

	/** Asks the plugin's web service for the logged-in user's plugins; the reply goes to the handler. */
	public void getLoggedInUserActivePlugin(String caller, String serverUrl, Handler handler, String servicePath, String userId, String sessionId, String languageCode) {
		// Without a plugin web service nothing is sent and the handler gets no message.
		if (settings != null) {
			settings.clearParams();
			settings.addParam("userid", userId);
			settings.addParam("sessionid", sessionId);
			settings.addParam("language", languageCode);
			ResponseItem response = PluginController.getInstance().getWebServices().getSoapResponse(System.currentTimeMillis(), settings, handler, version);
			// The reply's response code becomes msg.what and its result the message object.
			handler.sendMessage(handler.obtainMessage(response.responseCode, response.result));
		}
	}

	/*
	 * Menus
	 */

	public void clearMenus() {
		menus.clear();
		currentMenu = null;
	}

	public void replaceMenu(PluginMenu menu) {
		// Removes every menu with the same id, walking backwards so removals do not shift entries
		// not yet visited, then appends the new one; currentMenu is not changed.
		for (int i = menus.size() - 1; i >= 0; i--) {
			if (menus.get(i).id == menu.id) {
				menus.remove(i);
			}
		}
		menus.add(menu);
	}

	public void addEvent(PluginEvent event) {
		events.add(event);
	}

	public PluginEvent findEventById(long eventId) {
		// The first event with the id wins; null when none matches.
		for (PluginEvent event : events) {
			if (event.getId() == eventId) {
				return event;
			}
		}
		return null;
	}

	public boolean hasMenu(MenuType type) {
		for (PluginMenu menu : menus) {
			if (menu.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/** Makes the menu of the type current; the plugin then counts as started. */
	public boolean setMenu(MenuType type, String caller) {
		Logger.log(DEBUG, TAG, "setMenu " + type + " caller " + caller);
		// The first menu of the given type becomes current; with no match currentMenu keeps its
		// value.
		for (PluginMenu menu : menus) {
			if (menu.getType() == type) {
				currentMenu = menu;
				initialized = true;
				return true;
			}
		}
		return false;
	}

	public boolean trySetCurrentMenu(MenuType type, String caller) {
		return setMenu(type, caller);
	}

	public boolean hasMenuTypeWithTag(MenuType type, String caller) {
		return setMenu(type, caller);
	}

	/**
	 * Unlike setMenu, this does not set initialized.
	 */
	public boolean setCurrentMenuId(long menuId) {
		for (PluginMenu menu : menus) {
			if (menu.id == menuId) {
				currentMenu = menu;
				return true;
			}
		}
		return false;
	}

	public PluginMenu getCurrentMenu() {
		return currentMenu;
	}

	public PluginMenu getGridSettings() {
		return currentMenu;
	}

	public String getCurrentMenuName() {
		return currentMenu.getTitle();
	}

	public MenuLevel getRootMenuLevel() {
		return currentMenu.rootLevel;
	}

	public long getRootMenuId() {
		return currentMenu.getRootLevelId();
	}

	public MenuLevel findPreviousLevel(MenuLevel level) {
		return currentMenu.findPreviousLevel(level);
	}

	public PluginMenuItem getMenuItem(long menuItemId) {
		return currentMenu == null ? null : currentMenu.findMenuItem(menuItemId);
	}

	public ArrayList getCurrentMenuItems() {
		return currentMenu == null ? new ArrayList() : currentMenu.getMenuItems();
	}

	public void addMenuItems(String source, ArrayList items) {
		if (currentMenu != null) {
			currentMenu.addOrReplaceMenuItems(source, items);
		}
	}

	public int getMenuItemCountCurrent() {
		return getCurrentMenuItems().size();
	}

	/** Removes the items an online menu created under the given id and returns their count. */
	public int getMenuItemCount(long createdBy) {
		return currentMenu == null ? 0 : currentMenu.removeMenuItems(createdBy);
	}

	public void updateMenuItemFlag(long menuId, long menuItemId, boolean value) {
		if (currentMenu != null) {
			currentMenu.updateMenuItemStatus(menuItemId, value);
		}
	}

	public boolean deleteOnlineContent(PluginMenuItem item, MenuLevel level) {
		// Needs a current menu; the account name is part of the file location, so each user has
		// its own content file.
		File file = PluginHelper.getOnlineContentFile(appContext, pluginId, item.getItemId(), currentMenu.id,
				getUserAccountOrCreate().getName(), "deleteOnlineContent");
		// Items are removed from the menu even when the delete fails; the return value is only the
		// delete result.
		currentMenu.removeMenuItems(item.getItemId());
		return file.delete();
	}

	/** The item an outbox launch opens, or null to run the menu's own event. */
	public PluginMenuItem getCurrentMenuEntry() {
		// A non-numeric id is logged and gives null, the same as no outbox launch.
		if (isOutboxLaunch()) {
			try {
				return getMenuItem(Long.parseLong(outboxMenuItemId));
			} catch (NumberFormatException e) {
				Logger.log(DEBUG, TAG, "getCurrentMenuEntry " + outboxMenuItemId);
			}
		}
		return null;
	}

	public boolean isOutboxLaunch() {
		return outboxMenuItemId != null && outboxMenuItemId.length() > 0 && !outboxMenuItemId.equals("-1");
	}

	public boolean hasExpiryTime() {
		return isOutboxLaunch();
	}

	public void cancelOutboxLaunch() {
		outboxMenuItemId = "";
	}

	public Intent createOutboxIntent(String status) {
		Intent intent = new Intent();
		// Carries -1 when the start did not come from an outbox item.
		intent.putExtra("outboxitemId", outboxItemId);
		intent.putExtra("status", status);
		return intent;
	}

	/*
	 * Outbox
	 */

	public OutboxStatus getOutboxFirstItem() {
		// All outbox calls below go to the OutboxManager singleton, which initPreferences set up
		// with this item.
		return OutboxManager.getInstance().getItemById(outboxItemId);
	}

	public void addOutboxListener(OutboxListener listener) {
		OutboxManager.getInstance().registerListener(listener);
	}

	public void removeOutboxListener(OutboxListener listener) {
		OutboxManager.getInstance().removeListener(listener);
	}

	public int getOutboxItemTotal() {
		return OutboxManager.getInstance().getPendingCount();
	}

	public int getOutboxItemCount(String caller) {
		return OutboxManager.getInstance().countByName(caller);
	}

	public long getExpiryTime(String caller) {
		return OutboxManager.getInstance().findIdByName(caller);
	}

	public ArrayList getOutboxItems(String caller) {
		return OutboxManager.getInstance().getItemsByName(caller);
	}

	public ArrayList getOutboxByKey(String caller) {
		return OutboxManager.getInstance().getItemsByKey(caller);
	}

	public long getOutboxTimestamp() {
		return OutboxManager.getInstance().getLastTimestamp();
	}

	public boolean isOkToSend() {
		return OutboxManager.getInstance().hasFailedItems();
	}

	public boolean isSending() {
		return OutboxManager.getInstance().isSending();
	}

	public void showOutbox(Activity activity) {
		OutboxManager.getInstance().setActivity(activity);
	}

	/** Pauses sending while an event or an outbox dialog is open. */
	public void setOutboxValue(String caller) {
		OutboxManager.getInstance().deleteItem(caller);
	}

	/** Resumes sending. */
	public void setOutboxName(String caller) {
		OutboxManager.getInstance().removeItemsByName(caller);
	}

	public void refreshOutbox(String caller) {
		OutboxManager.getInstance().removeItemsByName(caller);
	}

	public void trySendOutboxItem(OutboxItem item, String caller) {
		OutboxManager.getInstance().updateItem(item, caller);
	}

	public void updateOutboxItem(long timestamp, OutboxStatus status, String caller) {
		OutboxManager.getInstance().setItemStatusById(timestamp, status, caller);
	}

	public void updateItemStatusByTimestamp(long timestamp, OutboxStatus status, String caller) {
		OutboxManager.getInstance().setItemStatusById(timestamp, status, caller);
	}

	public void updateItemStatus(OutboxItem item, OutboxStatus status, String caller) {
		OutboxManager.getInstance().setItemStatus(item, status, caller);
	}

	public void showMenuTask(PluginTask task, Activity activity, String userId) {
		OutboxManager.getInstance().sendTaskToOutbox(task, activity, userId);
	}

	public void addOutboxItem(WebService target, int maxSendCount, String manualOutbox, String content, String userId) {
		OutboxManager.getInstance().enqueueOnlineValue(target, maxSendCount, manualOutbox, content, userId);
	}
}
