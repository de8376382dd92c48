/*
 * Pairs a plugin screen with an active flag, both set in the constructor. The name and description
 * stay null until their setters run, and every field can be replaced through its setter.
 */
package fi.elratix.upcode;

import fi.elratix.plugin.PluginScreen;

public class PluginHolder
{
	private PluginScreen plugin;
	private boolean active;
	private String description;
	private String name;
	public PluginHolder(PluginScreen plugin, boolean active)
	{
		this.plugin = plugin;
		this.active = active;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}
	
	public PluginScreen getPlugin()
	{
		return plugin;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPlugin(PluginScreen plugin)
	{
		this.plugin = plugin;
	}

}
