package fi.elratix.upcode;

/**
 * Holds the activity that shows a choice dialog, so its listeners can dismiss it.
 */
class ChoiceHolder
{
	final BaseActivity activity;

	ChoiceHolder(BaseActivity activity)
	{
		this.activity = activity;
	}
}
