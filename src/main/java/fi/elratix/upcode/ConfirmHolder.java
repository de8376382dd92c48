package fi.elratix.upcode;

/**
 * Holds the activity that shows a confirmation dialog, so its listeners can dismiss it.
 */
class ConfirmHolder
{
	final BaseActivity activity;

	ConfirmHolder(BaseActivity activity)
	{
		this.activity = activity;
	}
}
