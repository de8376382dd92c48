/*
 * Holds the display state of one text item: localized title and description holders, an icon
 * resource id, a color, a shadow Slot, a bitmap and hidden, highlighted and enabled flags. The
 * string setters split settings text with AppUtils.PAIR_SPLITTER and keep defaults when a part is
 * missing or invalid.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import fi.elratix.upcode.AppUtils;

public class TextBlock
    {
    public int iconResId = -1;
    private boolean hidden = false;
    LanguageText titleHolder = new LanguageText();
    LanguageText descriptionHolder = new LanguageText();
    public int color = -1;
    public boolean highlighted = false;
    public Bitmap bitmap = null;
    public Slot shadow = null;
    public boolean enabled = false;
    
    public String getDescription(){
	return this.descriptionHolder.getLocaleText();
    }
    
    public String getTitle(){
	return titleHolder.getLocaleText();
	}
    
    public boolean isHidden()
	{
	return hidden;
	}
    
    public boolean isTitleEmpty()
	{
	int length = titleHolder.getLocaleText().length();
	boolean empty = (length == 0);
	return empty;
	}
    
    public void setShadowFromString(String string)
	{
	// Size 10 and color -1 stay unless their parts parse; a new Slot is created even for null or
	// empty input.
	int size = 10;
	int shadowColor = -1;
	if((string != null) && (string.length() > 0))
	    {
	    String[] parts = AppUtils.PAIR_SPLITTER.split(string);
	    if(AppUtils.isNumeric(parts[0]))
		size = Integer.parseInt(parts[0]);
	    if(parts.length > 1)
		{
		try
		    {
		    shadowColor = Color.parseColor(parts[1]);
		    }
		catch(IllegalArgumentException e)
		    {
		    }
		}
	    }
	this.shadow = new Slot(this, size, shadowColor);
	}

    /** Set icon from resource string, and the color when a second part is given. */
    public void setIconFromString(String inpt, Context context)
	{
	// The first part names a drawable in the fi.elratix.upcode package and the optional second a
	// color. getIdentifier returns 0 for an unknown name, so iconResId can end up 0 rather than
	// -1. A bad color keeps the old one.
	if((inpt != null) && (inpt.length() > 0))
	    {
	    String[] parts = AppUtils.PAIR_SPLITTER.split(inpt);
	    if(parts.length > 1)
		{
		Resources res = context.getResources();
		try
		    {
		    this.iconResId = res.getIdentifier(parts[0], "drawable", "fi.elratix.upcode");
		    }
		catch(Exception e)
		    {
		    this.iconResId = -1;
		    }
		try
		    {
		    this.color = Color.parseColor(parts[1]);
		    }
		catch(IllegalArgumentException e)
		    {
		    }
		}
	    else
		{
		Resources res = context.getResources();
		try
		    {
		    this.iconResId = res.getIdentifier(inpt, "drawable", "fi.elratix.upcode");
		    }
		catch(Exception e)
		    {
		    this.iconResId = -1;
		    }
		}
	    }
	}

    public void setDescription(String text)
	{
	this.descriptionHolder = new LanguageText();
	this.descriptionHolder.setText(text);
	}
    
    public void setHiddenFromString(String value)
	{
	// Only ever sets hidden to true; other values leave it unchanged.
	if((value != null) && (value.equalsIgnoreCase("true") == true))
	    {
	    hidden = true;
	    }
	}
    
    
    public void setTitle(String text)
	{
	// A fresh holder discards any text set earlier.
	this.titleHolder = new LanguageText();
	this.titleHolder.setText(text);
	}
    
    }
