package fi.elratix.plugin;

/**
 * Starts the logout; the exit flag is "true" in any letter case. A null value throws.
 */
class SetOnlineFlagTask implements Runnable 
{
	final TaskResultHandler owner;
	final String value;
	
	SetOnlineFlagTask( TaskResultHandler owner, String value  ) 
	{
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run() 
	{
		owner.activity.showLogoutDialog(value.equalsIgnoreCase("true") );
	
	}										
}
