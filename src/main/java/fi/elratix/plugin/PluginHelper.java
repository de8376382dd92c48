/*
 * Static helpers for the plugin code. They build storage paths per role, plugin and account, and
 * choose removable, external or internal storage. They read values from PluginVariable lists by
 * name, ignoring case, and parse brace- and splitter-delimited text into IndexVariable or
 * PluginVariable lists. They also URL-encode and decode, run an RC4 keystream over bytes into an
 * array or a stream, and convert units and colors. Path helpers take their root folder from
 * AppUtils.getUserRole(), so the same ids lead to different folders for different roles. The class
 * keeps no mutable state.
 */
package fi.elratix.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.UserRole;

public class PluginHelper
    {
    private static final String TAG = "Helper";
    /**
     * DEBUG is passed as the first argument to every Logger.log call in this class; the Log.e and
     * Log.i calls do not consult it.
     */
    private static final boolean DEBUG = false;

    public static String urlEncode(String txt)
	{
	    // Form-encodes as UTF-8 through URLEncoder, so a space becomes "+" and "a&b" becomes
	    // "a%26b"; null input and any caught exception both yield the empty string.
	    String encoded = "";
	    try
		{
		if(txt == null)
		    {
		    Log.e(TAG, "urlEncode txt null");
		    return encoded;
		    }
		encoded = URLEncoder.encode(txt, "UTF-8");
		return encoded;
		}

	    catch(UnsupportedEncodingException e)
		{
		Log.e(TAG, "error decoding " + e.getMessage());
		}
	    catch(Exception e)
		{
		Log.e(TAG, "urlEncode general error" + e.getMessage());
		}
	    return encoded;
	}
    
	public static File getOnlineContentFile(Context context, int pluginItemId,
	    long menuItemId, long menuId, String userAccount, String caller)
	{
	// A menuId of -1 is only logged; the path is still built with "-1" as a folder name.
	if(menuId == -1)
	    Logger.log(DEBUG, TAG, "menuId is -1!!!!!");
	// Path is filesDir/<plugins folder for the
	// role>/<pluginItemId>/<userAccount>/<menuId>/<menuItemId>. Example: pluginItemId 5, account
	// "u", menuId 3 and menuItemId 7 in the product role give
	// .../plugins/5/u/3/7/OnlineContent.xml.
	File folder = new File(context.getFilesDir(), "/" + 
		PluginHelper.getPluginsFolder()	
	    + "/" + pluginItemId + "/" + userAccount + "/" + menuId + "/" + menuItemId);
	// The mkdirs result is ignored, so a folder that could not be created shows up only when the
	// caller opens the file.
	if(!folder.exists())
	    folder.mkdirs();
	    
	// Only a path is returned; OnlineContent.xml itself is not created here, and the caller
	// argument only feeds the log line.
	File file = new File(folder, "OnlineContent.xml");
	Logger.log(DEBUG, TAG, "OnlineContentFile " + file.getAbsolutePath() + "caller: " + caller);
	return file;
	}
    
    public static File getOnlineContentFileFor(Context context, int pluginItemId, RunItem runItem, String caller)
	{
	// Takes menuItemId, menuId and the account name from runItem.callback, so runItem, its
	// callback and userAccount must be non-null.
	PluginRunInfo runInfo = runItem.callback;
	return getOnlineContentFile(context, pluginItemId, runInfo.menuItemId, runInfo.menuId, runInfo.userAccount.name, caller);
	}
    
    /** RC4 transform of the given data with the given key. */
    public static byte[] rc4Transform(byte[] data, String key)
    {
    byte[] result = null; 
    // s starts as the identity 0..256 and d receives the key's char codes; slot 256 of each array
    // is never reached, since every index below is taken mod 256.
    int[] s = new int[257]; 
    int[] d = new int[257]; 
    int temp = 0;
    for(int w = 0;w < s.length;w ++) 
	{ 
	s[w] = w; 
	} 
   if(key.length() > 0) 
    { 
    // The key repeats to fill 256 slots, e.g. key "ab" gives 97, 98, 97, 98, ...; an empty key
    // skips this and leaves d all zero.
    for(int w = 0, g = 0;w < s.length - 1;w ++) 
	{ 
	if(g == key.length()) 
	    { 
	    g = 0; 
	    } 
	d[w] = key.charAt(g ++); 
	} 
    }
    // Each of the 256 steps adds s[w] and d[w] to the running index g mod 256 and swaps s[w] with
    // s[g], leaving a key-dependent permutation of 0..255.
    for(int w = 0,g = 0;w < s.length - 1;w ++) 
    { 
    temp = s[w]; 
    g = (g + s[w] + d[w]) % 256; 
    s[w] = s[g]; 
    s[g] = (char) temp; 
    } 
    result = new byte[data.length]; 
    byte order = 0;
    // Output phase: g steps 1, 2, ..., 255, 0, ..., h accumulates s[g], the two entries swap, and
    // s[(s[g] + s[h]) mod 256] is XORed with the input byte. Only XOR touches the data, so running
    // the result through again with the same key restores the input; the output always has
    // data.length bytes.
    for(int w = 0,g = 0,h = 0;w < data.length;w ++) 
	{ 
	g ++; 
	g %= 256; 
	temp = s[g]; 
	h = (h + s[g]) % 256; 
	s[g] = s[h]; 
	s[h] = (char) temp; 
	order  = (byte) ((byte) s[(s[g] + s[h]) % 256] ^ data[w]);
	result[w] = order;
	} 
    return result; 
    } 
    
    /**
     * Puts alpha into the top byte by appending six hex zeros and adding the result to color.
     * Example: alpha 128 gives "80000000", i.e. 0x80000000, so 0x00FF0000 becomes 0x80FF0000.
     * Because it adds rather than masks, color should have zero alpha bits and alpha should lie in
     * 0..255; alpha 0 leaves color unchanged.
     */
    public static int withAlpha(int color, int alpha)
	{
	String alphaString = Integer.toHexString(alpha);
	alphaString = alphaString + "000000";
	// parsed as long, alpha values from 0x80 up do not fit a signed int
	int alphaBits = (int) Long.parseLong(alphaString, 16);
	color += alphaBits;
	return color;
	}

    public static int dpToPx(float dp, Context context)
	{
	Resources r = context.getResources();
	// Adding 0.5 before truncating rounds positive values to nearest: 3dp at density 1.5 gives 4.5
	// + 0.5 = 5px.
	int px = (int) (dp*r.getDisplayMetrics().density + 0.5f);
	return px;
	}

    public static int spToPx(float sp, Context context)
	{
	Resources r = context.getResources();
	// Uses scaledDensity, which follows the user's font scale, and truncates without rounding: 3sp
	// at 1.5 gives 4px.
	int px = (int) ((sp) * r.getDisplayMetrics().scaledDensity);
	return px;
	}

    public static String findValue(ArrayList<PluginVariable> vars, String toFind)
	{
	// Returns the raw value of the first variable whose name matches toFind ignoring case, or the
	// empty string when none does.
	return findValueOrDefault(vars, toFind, "");
	}

    public static String findValueOrDefault(ArrayList<PluginVariable> vars, String toFind, String def)
	{
	// The first match wins when names repeat; vars must not be null and each name must be
	// non-null.
	for(PluginVariable var : vars)
	    {
	    if(var.name.equalsIgnoreCase(toFind) == true)
		{
		return var.value;
		}
	    }
	return def;
	}

    public static String findDecodedValue(ArrayList<PluginVariable> vars, String toFind)
	{
	return findDecodedValueOrDefault(vars, toFind, "");
	}

    public static String findDecodedValueOrDefault(ArrayList<PluginVariable> vars, String toFind, String def)
	{
	for(PluginVariable var : vars)
	    {
	    if(var.name.equalsIgnoreCase(toFind) == true)
		{
		// The match overwrites def and the result then goes through urlDecode, so unlike
		// findValueOrDefault the fallback is decoded too, and a null def becomes the empty string.
		def = var.value;
		break;
		}
	    }
	return urlDecode(def);
	}

    public static int findIntValue(ArrayList<PluginVariable> vars, String toFind, int def)
	{
	for(PluginVariable var : vars)
	    {
	    if(var.name.equalsIgnoreCase(toFind) == true)
		{
		try
		    {
		    // A matching value that does not parse yields 0, not def; def comes back only when no
		    // name matches. Example: "12" gives 12 and "x" gives 0.
		    def = Integer.parseInt(var.value);
		    }
		catch(NumberFormatException e)
		    {
		    def = 0;
		    }
		break;
		}
	    }
	return def;
	}

    public static String urlDecode(String txt)
	{
	String decoded = "";
	try
	    {
	    // Null gives the empty string; a malformed escape such as "%zz" makes URLDecoder throw
	    // IllegalArgumentException, which is not caught here.
	    if(txt != null)
		decoded = URLDecoder.decode(txt, "UTF-8");
	    }
	catch(UnsupportedEncodingException e)
	    {
	    Log.e(TAG, "error decoding " + txt);
	    }
	return decoded;
	}

    public static File getPreferredSdCardFile(Context context, String folderPath, String filename, int pluginItemId, String userAccount)
	throws PluginException
	{
	// Storage root is chosen in order: /storage/extSdCard if it exists and is writable, else the
	// app's external files dir when external storage is mounted, else the internal files dir.
	// Under it comes buildPluginPath plus folderPath, created if missing, and the returned File is
	// only a path to filename. A null or empty filename throws PluginException, and folderPath
	// must be non-null.
	if((filename == null) || (filename.length() == 0))
	    throw new PluginException("getFilePreferSdCard fileName is null");

	Logger.log(DEBUG, TAG, "getFilePreferSdCard. FilePath: " + folderPath + "\n" +
	    "filename: " + filename + "\n" +
	    "pluginitemid: " + pluginItemId + "\n" +
	    "userId: " + userAccount);
	File file = null;
	// The separator is prepended only here, so "img" becomes "/img" while an empty folderPath adds
	// no folder level and no double separator.
	if(folderPath.length() > 0)
	    folderPath = File.separator + folderPath;
	/*Checking for a mounted sd card is not enough, there may be an external sd card.
	Only "/storage/extSdCard" is checked for it. */
	
	Logger.log(DEBUG, TAG, "getExternalStorageState: " + Environment.getExternalStorageState());
	if((new File(File.separator + "storage" + File.separator + "extSdCard" + File.separator)).exists() == true && 
	(new File(File.separator + "storage" + File.separator + "extSdCard" + File.separator)).canWrite() == true)
	    {
	    File folder = new File(File.separator + "storage" + File.separator + "extSdCard" + File.separator + 
		    PluginHelper.buildPluginPath(pluginItemId, userAccount) + folderPath);
	    if(folder.exists() == false)
		folder.mkdirs();
	    file = new File(File.separator + "storage" + File.separator + "extSdCard" + File.separator + 
		PluginHelper.buildPluginPath(pluginItemId, userAccount) + folderPath + File.separator + filename);
	    }
	else
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true)
		{
		//sd card
		//This is private external storage, which gets removed with the package
		File dir = context.getExternalFilesDir(PluginHelper.buildPluginPath(pluginItemId, userAccount) + folderPath);
		Logger.log(DEBUG, TAG, "We have folder " + dir.getAbsolutePath());
		if(dir.exists() == false)
		    {
		    Logger.log(DEBUG, TAG, "Folder don't exist, create it");
		    dir.mkdirs();
		    }
		file = new File(dir, File.separator + filename);
		Logger.log(DEBUG, TAG, "And We have file " + file.getAbsolutePath());
		Logger.log(DEBUG, TAG, "And file exists? :  " + file.exists());
		}
	    else
		{
		//no sd card, internal files folder
		File dir = new File(context.getFilesDir() + File.separator + 
		    PluginHelper.buildPluginPath(pluginItemId, userAccount) + folderPath);
		if(dir.exists() == false)
		    {
		    dir.mkdirs();
		    }
		file = new File(context.getFilesDir() + File.separator + 
		    PluginHelper.buildPluginPath(pluginItemId, userAccount) + folderPath + File.separator + filename);
		}
	Logger.log(DEBUG, TAG, "getFilePreferSdCard return file " + file.getAbsolutePath() + " is directory: " + file.isDirectory());
	return file;
	}

    public static int invalidId()
	{
	// Same value that getOnlineContentFile warns about when it arrives as menuId.
	return -1;
	}

    /** Free memory of the Java heap, not of the whole device. */
    public static long getFreeMemory()
	{
	long free = Runtime.getRuntime().freeMemory();
	return free;
	}

    public static String getPluginsFolder()
	{
	Logger.log(DEBUG, TAG, "getPluginsFolder");
	// Maps Developer to plugins_d and Sales to plugins_s; every other role, including null, falls
	// back to plugins.
	UserRole role = AppUtils.getUserRole();
	String folder = "plugins";
	if(role == UserRole.Developer)
	    {
	    folder = "plugins_d";
	    }
	else
	    if(role == UserRole.Sales)
		{
		folder = "plugins_s";
		}
	Logger.log(DEBUG, TAG, "getPluginsFolder done  " + folder);
	return folder;
	}

    public static String buildPluginPath(int pluginItemId, String userAccount)
	{
	// Gives <root>/<pluginItemId>/<userAccount>, e.g. Sales, 12 and "a" give plugins_s/12/a. Only
	// Product, Developer and Sales are handled; any other role yields the empty string, which
	// unlike getPluginsFolder puts callers' files straight under their storage root.
	String path = "";
	UserRole role = AppUtils.getUserRole();
	if(role == UserRole.Product)
	    {
	    path = "plugins" + File.separator + pluginItemId + 
		File.separator + userAccount;
	    }
	else
	    if(role == UserRole.Developer)
		{
		path = "plugins_d" + File.separator + pluginItemId + 
		    File.separator + userAccount;
		}
	    else
		if(role == UserRole.Sales)
		    {
		    path = "plugins_s" + File.separator + pluginItemId + 
			File.separator + userAccount;
		    }
		else
		    Logger.log(DEBUG, TAG, "Unknown user type");
	return path;
	}

    /** Appends a line to logi.txt in the plugins folder of the external storage, if the file exists. */
    public static void logToSd(String logi)
	{
	if(AppUtils.isSdLoggingEnabled() == true)
	    {
	    Logger.log(DEBUG, TAG, "logToSD: " + logi);
	    File storageDir = Environment.getExternalStorageDirectory();
	    if(storageDir.exists() == true)
		{
		File folder = new File(storageDir.getAbsolutePath() + "/" + PluginHelper.getPluginsFolder());
		if(folder.exists() == false)
		    {
		    folder.mkdirs();
		    }
		File logFile = new File(folder, "logi.txt");
		Date date = new Date();
		long time = date.getTime();
		try
		    {
		    // The log file is only appended to, never created, so nothing is written until
		    // logi.txt exists, although the folder is created. Each line is epoch millis, a colon
		    // and the text.
		    if(logFile.exists() == true)
			{
			FileWriter writer = new FileWriter(logFile, true);
			writer.append(time + ":" + logi + "\n");
			writer.flush();
			writer.close();
			}
		    else
			Logger.log(DEBUG, TAG, "logToSD: " + logFile.getAbsolutePath() + " don't exist");
		    }
		catch(FileNotFoundException e)
		    {
		    e.printStackTrace();
		    }
		catch(IOException e)
		    {
		    e.printStackTrace();
		    }
		}
	    else
		Logger.log(DEBUG, TAG, "logToSD: " + storageDir.getAbsolutePath() + " don't exist");
	    }
	}

    /** Collects the {...} items of the text into the list and returns the text outside them. */
    public static String parseItems(ArrayList<IndexVariable> list, String text, Context context)
	{
	// Worked example: "ab{x}cd{y}ef" adds items x and y and returns "abcdef"; text before the
	// first brace seeds result, and text between and after items is appended as the loop advances.
	String result = "";
	int open = text.indexOf("{");
	String rest = text;
	if(open == -1)
	    {
	    result = text;
	    // this will be it, string was without {}'s
	    }
	else
	    {
	    // When text starts with "{", nothing precedes it and result stays empty.
	    if(open > 0)
		{
		result = text.substring(0, open);
		rest = text;
		}
	    }
	while(open >= 0)
	    {
	    // On the first pass open indexes text, which rest still equals. An unclosed brace appends
	    // everything from it to the end verbatim and stops. Braces do not nest: "{a{b}c}" yields
	    // item "a{b" and leaves "c}" in the result.
	    int close = rest.indexOf("}", open);
	    if(close == -1)
		{
		result += rest.substring(open);
		break;
		}
	    String item = rest.substring(open + 1, close);
	    // rest keeps only the text after the closing brace, so open from the next search is again
	    // an index into rest.
	    rest = rest.substring(close + 1, rest.length());
	    String[] parts;
	    parts = AppUtils.PAIR_SPLITTER.split(item);
	    // Items of one to four parts are kept, and a lone part must be non-empty. Any other count
	    // is logged and skipped. The third and fourth parts go through PluginController's
	    // replaceGetResources, which parseItemList does not do.
	    if((parts.length == 1) && (parts[0].length() > 0))
		{
		IndexVariable variable = new IndexVariable(parts[0].trim(), "", "", "");
		list.add(variable);
		}
	    else
		{
		if(parts.length == 2)
		    {
		    IndexVariable variable = new IndexVariable(parts[0].trim(), parts[1].trim(), "", "");
		    list.add(variable);
		    }
		else
		    {
		    if(parts.length == 3)
			{
			Logger.log(DEBUG, TAG, "temp item: 0:" + parts[0] + " 1:" + parts[1] + " 2:" + parts[2]);
			IndexVariable variable = new IndexVariable(parts[0].trim(), parts[1].trim(), 
			    PluginController.getInstance().replaceGetResources(parts[2].trim()), "");
			list.add(variable);
			}
		    else
			{
			if(parts.length == 4)
			    {
			    IndexVariable variable = new IndexVariable(parts[0].trim(), 
				parts[1].trim(), PluginController.getInstance().replaceGetResources(parts[2].trim()), 
				PluginController.getInstance().replaceGetResources(parts[3].trim()));
			    list.add(variable);
			    }
			else
			    {
			    Log.e(TAG, "item length error " + item);
			    }
			}
		    }
		}
	    open = rest.indexOf("{");
	    // open == 0 means the next item follows directly, so nothing is appended before looping.
	    if(open > 0)
		{
		result += rest.substring(0, open);
		}
	    else
		{
		if(open == -1)
		    {
		    result += rest.substring(0, rest.length());
		    // this will be it, no more {}'s
		    }
		}
	    }
	return result;
	}

    public static ArrayList<IndexVariable> parseItemList(String text)
	{
	// Splits text with ITEM_SPLITTER and each item with PAIR_SPLITTER. Items of one to four parts
	// become trimmed IndexVariable fields, and missing fields are padded with the empty string.
	// Parts are taken literally with no resource replacement; other sizes are logged with the
	// whole text and dropped.
	ArrayList<IndexVariable> list = new ArrayList<IndexVariable>();
	String[] items = AppUtils.ITEM_SPLITTER.split(text);
	for(String item : items)
	    {
	    Log.i(TAG, "we got item <" + item + ">");
	    String[] parts = AppUtils.PAIR_SPLITTER.split(item);
	    IndexVariable variable;
	    if((parts.length == 1) && (parts[0].length() > 0))
		{
		variable = new IndexVariable(parts[0].trim(), "", "", "");
		list.add(variable);
		}
	    else
		{
		if(parts.length == 2)
		    {
		    variable = new IndexVariable(parts[0].trim(), parts[1].trim(), "", "");
		    list.add(variable);
		    }
		else
		    {
		    if(parts.length == 3)
			{
			variable = new IndexVariable(parts[0].trim(), parts[1].trim(), parts[2].trim(), "");
			list.add(variable);
			}
		    else
			{
			if(parts.length == 4)
			    {
			    variable = new IndexVariable(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3].trim());
			    list.add(variable);
			    }
			else
			    {
			    Log.i(TAG, "item length error " + text);
			    }
			}
		    }
		}
	    }
	return list;
	}

    /** Get key/values items from line */
    public static ArrayList<PluginVariable> parseKeyValues(String text)
	{
	ArrayList<PluginVariable> list = new ArrayList<PluginVariable>();
	String[] items = AppUtils.ITEM_SPLITTER.split(text);
	for(String item : items)
	    {
	    String[] parts = AppUtils.PAIR_SPLITTER.split(item);
	    PluginVariable variable;
	    // A single part becomes a name with an empty value even when it is empty; items of more
	    // than two parts are dropped without logging.
	    if(parts.length == 1)
		{
		variable = new PluginVariable(parts[0].trim(), "");
		list.add(variable);
		}
	    else
		{
		if(parts.length == 2)
		    {
		    variable = new PluginVariable(parts[0].trim(), parts[1].trim());
		    list.add(variable);
		    }
		}
	    }
	return list;
	}
    
    /** RC4-decrypts the data into the stream, reporting progress to the handler every 100000 bytes. */
    public static void decryptToStream(byte[] data, String password, FileOutputStream out,
	Handler handler)
	{
	// Key schedule and keystream match rc4Transform, so for equal data and key the bytes written
	// equal rc4Transform's result; here each byte goes to out at once instead of into an array.
	int[] s = new int[257]; 
	int[] d = new int[257]; 
	for(int w = 0;w < s.length;w ++) 
	    { 
	    s[w] = w; 
	    } 
	if(password.length() > 0)
	    { 
	    for(int w = 0, g = 0;w < s.length - 1;w ++) 
		{ 
		if(g == password.length()) 
		    { 
		    g = 0; 
		    } 
		d[w] = password.charAt(g ++); 
		} 
	    }
	int temp = 0;
	int h = 0;
	for(int w = 0;w < s.length - 1;w ++) 
	    { 
	    temp = s[w]; 
	    h = (h + s[w] + d[w]) % 256; 
	    s[w] = s[h]; 
	    s[h] = (char) temp; 
	    } 
	byte order = 0;
	for(int w = 0,g = 0,k = 0;w < data.length;w ++) 
	    { 
	    g ++; 
	    g %= 256; 
	    temp = s[g]; 
	    k = (k + s[g]) % 256; 
	    s[g] = s[k]; 
	    s[k] = (char) temp; 
	    order  = (byte) ((byte) s[(s[g] + s[k]) % 256] ^ data[w]);
	    try
		{
		// Each byte is a separate write. An IOException is wrapped in RuntimeException, which ends
		// the run after the bytes already written. out is not closed here, so the caller owns it.
		out.write(order);
		}
	    catch(IOException e)
		{
		e.printStackTrace();
		throw new RuntimeException(e);
		}
	    //report decryption progress
	    int rest = w % 100000;
	    if(rest == 0)
		{
		Logger.log(DEBUG, TAG, w + " % 100000 " + rest);
		if(handler != null)
		    {
		    // Sent with what = 2 and the text as obj; with a null handler the report is skipped.
		    Message msg = handler.obtainMessage(2, "100000 done");
		    handler.sendMessage(msg); // send the Message to the
		    // Handler's thread queue
		    }
		}
	    }
	}

    /** setBackground(drawable) requires api 16!!! */
    @SuppressLint("NewApi")
    public static void setRadioButtonBackground(RadioButton button, Drawable drawable)
	{
	button.setBackground(drawable);
	}

    /** setBackground(drawable) requires api 16!!! */
    @SuppressLint("NewApi")
    public static void setRadioGroupBackground(RadioGroup group, Drawable drawable)
	{
	group.setBackground(drawable);
	}

    /** setBackground(drawable) requires api 16!!! */
    @SuppressLint("NewApi")
    public static void setSeekBarBackground(SeekBar bar, Drawable drawable)
	{
	bar.setBackground(drawable);
	}

    /** setBackground(drawable) requires api 16!!! */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable)
	{
	view.setBackground(drawable);
	}
    }
