package fi.elratix.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import fi.elratix.upcode.AppUtils;

public class LanguageText implements Serializable{

	private static final long serialVersionUID = 5427531810975400438L;
	
	private static final boolean DEBUG = false;
	private static final String TAG = "LanguageText";
	
	private String defaultText = "";
	
	ArrayList<PluginVariable> texts = new ArrayList<PluginVariable>();
	
	
	/**
	 * Matches the default locale's language code, such as "fi". The first match wins, otherwise
	 * defaultText is returned.
	 */
	public String getLocaleText() {
		
		String locale = Locale.getDefault().getLanguage();
		
		String text = defaultText;
		
		for (PluginVariable v : texts) {
			if (v.name.equals(locale)){
				text = v.value;
				break;
			}
		}
		
		Logger.debug(DEBUG, TAG, "getLocaleText return " + text);
		return text;
	}

	/**
	 * set texts from remote format of language code and text pairs
	 * and insert all items to list
	 * 
	 * @param text
	 * 
	 */
	public void setText(String text) {
		
		Logger.debug(DEBUG, TAG, "setText start" + text);
		
		if (text == null) return;
		
		String[] linguText = AppUtils.LANGUAGE_SEPARATOR.split(text);
		if (linguText.length == 0)
			this.defaultText = text;
		else {
			
			/**
			 * first item gives the default text, with or without a language code
			 */
			String[] zzText = AppUtils.LANGUAGE_CODE_SEPARATOR.split(linguText[0]);
			// Exactly two parts means code plus text, so "en" and "Hello" give "Hello". An item
			// whose text contains the code separator splits into more parts and is used whole.
			if (zzText.length == 2) {
				this.defaultText = zzText[1];
				Logger.debug(DEBUG, TAG, "setText 1 default text " + this.defaultText + " length " + zzText.length);
			}
			else  { //if items doesn't start with locale
				this.defaultText = linguText[0];
				Logger.debug(DEBUG, TAG, "setText 2 default text " + this.defaultText + " length " + zzText.length);
			}
		}
		
		//* == texts == add all to list, not only locale
		
		for (String item : linguText){
			String[] locText = AppUtils.LANGUAGE_CODE_SEPARATOR.split(item);
			if (locText.length == 2) {
				Logger.debug(DEBUG, TAG, "setText " + locText[0] + " " + locText[1]);
				this.texts.add(new PluginVariable(locText[0], locText[1]));
			}			
		}
	}
}
