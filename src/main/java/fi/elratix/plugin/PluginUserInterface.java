/*
 * Holds a plugin's visual theme: ARGB colour ints with fixed defaults, the icon, image and
 * login-screen bitmaps, and a SplashScreenSettings created in the constructor. String setters
 * parse colours with Color.parseColor and keep the previous value when parsing fails, so a bad
 * string never clears a setting. Getters derive variants from the stored colours by adding alpha
 * values, building a translucent background or picking a contrast colour. The splash screen counts
 * as present only while its timeout is positive.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PluginUserInterface {
	private static final String TAG = "PluginUserInterface";
	private static final boolean DEBUG = false;
	/**
	 * Colours are packed ARGB ints with alpha in the top byte; every default here is fully opaque
	 * (0xff).
	 */
	int backgroundColor 	= 0xff000000;
	int backgroundColor2 	= 0xff444444;		// gradient hommat
	private int foregroundColor	= 0xff888888;
	int textColor			= 0xff0000ff;
	int textBoxColor		= 0xff444444;
	int buttonColor			= 0xffcccccc;
	private SplashScreenSettings splashScreen;
	Bitmap icon;
	Bitmap image;
	Bitmap loginScreenImage;
	
	public PluginUserInterface() {
		splashScreen = new SplashScreenSettings(this);
	}
	
	/**
	 * Builds "#AA000000" with alpha as two hex digits and adds it to color, so alpha must be
	 * between 0 and 255. The sum wraps, so the resulting alpha byte is the two alphas added modulo
	 * 256: 0xff888888 with alpha 75 (0x4b) gives 0x4a888888.
	 */
	private int blendColor(int color, int alpha) {
		String alphaColor = "#" + String.format("%02x", alpha) + "000000";
		int colorWithPreAlpha;
		try {
			colorWithPreAlpha = Color.parseColor(alphaColor);
		} catch (NumberFormatException e) {
			Logger.log(DEBUG, TAG, "catch e: " + e.getMessage() + " 2147483647");
			colorWithPreAlpha = 0;
		}
		int newAlphaValue = color+colorWithPreAlpha;
		return newAlphaValue;
	}
	
	/**
	 * Drops the alpha byte, so 0xff112233 prints as "#112233".
	 */
	private String toHexString(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}
		
	/**
	 * Copies through a Java serialization round trip, so orig and everything it references must be
	 * Serializable. If not, the IOException is printed and null is returned.
	 */
	public static Object deepCopy(Object orig) {
		Object obj = null;
		try {
			// Write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(orig);
			out.flush();
			out.close();
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(bos.toByteArray()));
			obj = in.readObject();		// Make an input stream from the byte array and read a copy of the object back in

		} catch(IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
		return obj;
	}
	
	public void setSplashLogo(Bitmap splashLogo) {
		splashScreen.setSplashLogo(splashLogo);
	}
	
	public void setSplashText(String splashText) {
		splashScreen.setSplashText(splashText);
	}
	
	public void setSplashTimeout(int timeout) {
		splashScreen.splashTimeout = timeout;
	}
	
	/**
	 * A timeout of zero or less, including the unset default, means no splash screen.
	 */
	public boolean hasSplashScreen() {
		if(splashScreen.splashTimeout > 0) {
			return true;
		}
		return false;
	}
	
	public int getTextBoxColor() {
		return textBoxColor;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	/**
	 * Uses the same additive approach as blendColor but needs no zero padding: alpha 5 gives
	 * 0x05000000 and 128 gives 0x80000000. The result is added to textColor with wraparound, and
	 * alpha must be between 0 and 255.
	 */
	public int getTextColorWithAlpha(int alpha) {
		int colorWithAlphaValue = (int) Long.parseLong(Integer.toHexString(alpha)+"000000", 16);
		int newAlphaValue = textColor+colorWithAlphaValue;
		return newAlphaValue;
	}
	
	/**
	 * Alpha 80 out of 255 keeps the background's RGB at about 31% opacity.
	 */
	public int getBackgroundColorTransparent() {
		return Color.argb(80, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getBackgroundColor2() {
		return backgroundColor2;
	}
	
	/**
	 * Only a colour equal to the background is swapped. Against black it becomes light gray,
	 * against any other background it becomes black, and all other colours pass through unchanged.
	 */
	public int contrastColor(int color) {
		if(color == backgroundColor) {
			if(color == Color.BLACK) {
				return Color.LTGRAY;
			} else {
				return Color.BLACK;
			}
		}
		return color;
	}
	
	public int getForegroundColor() {
		return foregroundColor;
	}
	
	public int blendForeground(int alpha) {
		int newAlphaValue = blendColor(foregroundColor, alpha);
		return newAlphaValue;
	}
	
	public int getButtonColor() {
		return buttonColor;
	}
	
	public int blendButton(int alpha) {
		int newAlphaValue = blendColor(buttonColor, alpha);
		return newAlphaValue;
	}
	
	/**
	 * Returns a symmetric background, foreground, background triple.
	 */
	public int[] getBackgroundColors() {
		int[] bgColors = new int[3];
		bgColors[0] = backgroundColor;
		bgColors[1] = foregroundColor;
		bgColors[2] = backgroundColor;
		return bgColors;
	}
	
	/**
	 * Adds 75 to the text colour's alpha through blendColor; the default 0xff0000ff becomes
	 * 0x4a0000ff.
	 */
	public int getTextColorFaded() {
		int newAlphaValue = blendColor(textColor, 75);
		return newAlphaValue;
	}
	
	/**
	 * Returns null unless hasSplashScreen is true, so callers must check the result.
	 */
	public SplashScreenSettings getSplashScreen() {
		if(hasSplashScreen()) {
			return splashScreen;
		} else {
			return null;
		}
	}
	
	public Bitmap getIcon() {
		Logger.log(DEBUG, TAG, icon == null ? "return null icon" : "return icon h: "+icon.getHeight()+" w:"+icon.getWidth());
		return icon;
	}

	public Bitmap getImage() {
		Logger.log(DEBUG, TAG, image == null ? "image return null image" : "image return bitmap image");
		return image;
	}
	
	public void logSettings() {
		boolean hasIcon = icon != null;
		boolean hasLoginScreenImage = loginScreenImage != null;
		boolean hasImage = image != null;
		
		Logger.log(DEBUG, TAG, 
				"backgroundColor : "+toHexString(backgroundColor)+
				"\nbackgroundColor2 : "+toHexString(backgroundColor2) +
				"\nforegroundColor : "+toHexString(foregroundColor) +
				"\ntextColor : "+ toHexString(textColor) + 
				"\ntextBoxColor : "+ toHexString(textBoxColor) +
				"\nbuttonColor : "+ toHexString(buttonColor) +
				"\nHasIcon : "+hasIcon +
				"\nHasLoginScreenImage : "+hasLoginScreenImage +
				"\nHasImage : "+hasImage
				);
		splashScreen.logSplashScreen();
	}
	
	public Bitmap getLoginScreenImage() {
		Logger.log(DEBUG, TAG, loginScreenImage == null ? "loginScreenImage return null image" : "loginScreenImage return bitmap image");
		return loginScreenImage;
	}
		
	/**
	 * "a;b" sets both gradient colours, a single value sets both to the same colour, and null or
	 * empty input changes nothing. Parsing runs left to right, so with "#112233;bad" or "#112233;"
	 * the first colour is kept while backgroundColor2 stays as before.
	 */
	void setBackgroundColorFromString(String color) {
		Logger.log(DEBUG, TAG, "set backColor " + color);
		if(color!=null && color.length()>0) {
			try {
				if(color.contains(";")) {
					backgroundColor = Color.parseColor(color.split(";")[0]);
					backgroundColor2 = Color.parseColor(color.split(";")[1]);
				} else {
					backgroundColor = Color.parseColor(color);
					backgroundColor2 = backgroundColor;
				}
			} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				
			}
		}

		Logger.log(DEBUG, TAG, "backgroundColor is now " + backgroundColor);
	}
	
	/**
	 * Unlike setBackgroundColorFromString, this does not accept null; an empty or unparsable
	 * string keeps the current button colour. The other single-colour setters below follow the
	 * same rule.
	 */
	public void setButtonColor(String color) {
		if(color.length()>0) {
			try {
				buttonColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				
			}
		}
	}
	
	public void setImage(Bitmap image) {
		Logger.log(DEBUG, TAG, "setImage");
		this.image = image;
	}
	
	void setForegroundColor(String color) {
		if(color.length()>0) {
			try {
				foregroundColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				
			}
		}
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public void setLoginScreenImage(Bitmap loginScreenImage) {
		Logger.log(DEBUG, TAG, "setLoginScreenImage");
		this.loginScreenImage = loginScreenImage;
	}
	
	public void setTextBoxColor(String color) {
		if(color.length()>0) {
			try {
				textBoxColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				
			}
		}
	}
	
	void setTextColor(String color) {
		if(color.length()>0) {
			try {
				textColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				
			}
		}
	}
}
