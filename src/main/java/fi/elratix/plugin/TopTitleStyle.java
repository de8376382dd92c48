/*
 * Styles the top title bar. It stores text, icon, colours, text size and gravity, some of them
 * parsed from colour strings, and applies them to a LinearLayout, an ImageView and a TextView. A
 * colour value of 0 means unset throughout, so the apply methods fall back to dark gray for the
 * background or to defaultTextColor for the text. applyStateBackground adds a pressed and focused
 * overlay only when PluginController reports an available main menu.
 */
package fi.elratix.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.upcode.R;

public class TopTitleStyle {
	private static final String TAG = "PluginTopTitleUI";
	private static final boolean DEBUG = false;
	/**
	 * Used when textColor is 0; it stays 0, which is fully transparent, until setDefaultTextColor
	 * parses a colour.
	 */
	private int defaultTextColor;
    LanguageText text = new LanguageText();
	public boolean showIcon;
	Bitmap icon;		
	private int backgroundColor;
	public int backgroundColor2;
	public int textColor;
	public float textSize;
	public int gravity;

    public int getDefaultBackgroundColor() {
        return Color.DKGRAY;
    }

    public String getText() {
		return text.getLocaleText();
	}

	/**
	 * View.setBackground exists from API level 16; the annotation suppresses the lint warning for
	 * lower minimum SDK levels.
	 */
	@SuppressLint("NewApi")
	private static void setViewBackground(View view, Drawable background) {
		view.setBackground( background );
	}    
	
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * Null, empty or unparsable input keeps the current colour, and 0 remains the value meaning
	 * unset.
	 */
	public void setBackgroundColor(String color) {
		if(color!=null && color.length()>0) {
			try {
				backgroundColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				
			}
		}
	}

	public void setBackgroundColor2(String color) {
		if(color!=null && color.length()>0) {
			try {
				backgroundColor2 = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
			}
		}
	}
	
	
	/**
	 * When both colours are non-zero the result is a top-to-bottom gradient. Otherwise it is a
	 * solid backgroundColor, or dark gray when that is 0, so backgroundColor2 alone is ignored. A
	 * parsed "#00000000" also equals 0 and counts as unset.
	 */
	public void applyBackground(LinearLayout layout) {
        if(backgroundColor != 0 && backgroundColor2 != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor2});
            setViewBackground(layout, gradientDrawable);
            return;
        }
        int backgroundColorSetting = backgroundColor;
        if(backgroundColorSetting==0) {
            backgroundColorSetting = getDefaultBackgroundColor();
        }
        layout.setBackgroundColor(backgroundColorSetting);
	}
	
    public void applyStateBackground(LinearLayout layout, Context context, int defaultBackgroundColor) {
        int backgroundColorSetting = defaultBackgroundColor;
        int backgroundColorSetting2 = defaultBackgroundColor;
        // If either colour is set, the stored colours replace the default. With only
        // backgroundColor2 set, the gradient runs from 0, which is transparent, to
        // backgroundColor2.
        if (this.backgroundColor != 0 || this.backgroundColor2 != 0) {
            if (backgroundColor2 == 0) {
                backgroundColorSetting = backgroundColor;
                backgroundColorSetting2 = backgroundColor;
            } else {
                backgroundColorSetting = backgroundColor;
                backgroundColorSetting2 = backgroundColor2;
            }
        }
        StateListDrawable listDrawable = new StateListDrawable();
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundColorSetting, backgroundColorSetting2});
        drawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{context.getResources().getColor(R.color.dark_gray_transparent), context.getResources().getColor(R.color.dark_gray_transparent)});
        drawable2.setShape(GradientDrawable.RECTANGLE);

        // The pressed and focused overlay is added only while the main menu is available;
        // otherwise the bar shows no touch feedback.
        if(PluginController.getInstance().isActivePluginMenuAvailable(MenuType.Mainmenu)) {
            listDrawable.addState(new int[] {	android.R.attr.state_focused }, drawable2);
            listDrawable.addState(new int[] {	android.R.attr.state_pressed }, drawable2);
        }
        // StateListDrawable uses the first matching entry, and an empty state set matches every
        // state, so this default must come after the specific states.
        listDrawable.addState(new int[] {}, drawable);

        PluginHelper.setViewBackground(layout, listDrawable);
    }

    public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	/**
	 * Does not accept null; empty or unparsable text keeps the previous default.
	 */
	void setDefaultTextColor(String color) {
		if(color.length()>0) {
			try {
				defaultTextColor = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
			}
		}
	}
	
    /**
     * Hiding sets GONE, but showing does not set VISIBLE again, so a view hidden earlier stays
     * hidden. A null icon clears the image.
     */
    public void applyIcon(ImageView imageView) {
        if(showIcon) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);

            imageView.setImageBitmap(getIcon());
            imageView.setAdjustViewBounds(true);
        } else {
        	imageView.setVisibility(View.GONE);
        }
    }
	
	public void applyTitle(TextView titleTextView) {
        titleTextView.setGravity(gravity);

        // A single line with marquee ellipsizing keeps long titles on one line; the text passes
        // through PluginHelper.urlDecode first.
        titleTextView.setSingleLine();
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setText(PluginHelper.urlDecode(text.getLocaleText()));
        // Only exactly -1 leaves the view's size as it is; every other value, including the unset
        // default 0, goes to setTextSize.
        if (textSize != -1) {
            titleTextView.setTextSize(textSize);
        }
        // A zero textColor falls back to defaultTextColor, which is itself 0, fully transparent,
        // unless it was set.
        int colorSetting = textColor;
        if(colorSetting == 0) {
            colorSetting = getDefaultTextColor();
        }
        
        titleTextView.setTextColor(colorSetting);
	}


	/**
	 * Replaces the LanguageText rather than updating it, so earlier references to the old object
	 * keep the old text.
	 */
	public void setText(String text) {
		this.text = new LanguageText();
        this.text.setText(text);
	}

    public int getDefaultTextColor() {
        return defaultTextColor;
    }	
}
