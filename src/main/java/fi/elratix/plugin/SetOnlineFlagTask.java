package fi.elratix.plugin;

/**
 * Any value other than "true", in any letter case, switches to offline mode. A null value throws.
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
		owner.activity.setOnlineMode(value.equalsIgnoreCase("true") );
	
	}										
}
