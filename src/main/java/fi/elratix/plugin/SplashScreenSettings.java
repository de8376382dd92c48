/*
 * Holds the splash timeout, logo and localized text for the PluginUserInterface given as owner;
 * the owner counts a timeout above zero as having a splash screen. setSplashText builds a new
 * LanguageText each time, so a reference to the old splashText object does not see the new text.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;

public class SplashScreenSettings {
	int splashTimeout;
	LanguageText splashText;
	private Bitmap splashLogo;
	final PluginUserInterface owner;
	
	public SplashScreenSettings(PluginUserInterface ui) { 
		owner = ui;
		splashText = new LanguageText();
	}
	
	public Bitmap getSplashLogo() {
		return splashLogo;
	}

	public String getSplashText() {
		return splashText.getLocaleText();
	}

	public int getSplashTimeout() {
		return splashTimeout;
	}
	
	public void logSplashScreen() {
		Logger.log(false, "PluginUserInterface","splashScreenText : " + splashText.getLocaleText() + "\nsplashScreenTimeout : " + splashTimeout);
	}

	public void setSplashLogo(Bitmap splashLogo) {
		Logger.log(false, "PluginUserInterface","setSplashScreenLogo ");
		this.splashLogo = splashLogo;
	}
	
	public void setSplashText(String text) {
		splashText = new LanguageText();
		splashText.setText(text);
	}
}
