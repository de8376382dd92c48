package fi.elratix.upcode;

/**
 * Reads AppUtils.codeUrl when run, not when constructed, so it shows whatever code is current
 * at that moment.
 */
class ViewCodeTask implements Runnable
{
	final BaseActivity activity;
	ViewCodeTask(BaseActivity a)
	{
		activity = a;
	}

	@Override
	public void run()
	{
		AppUtils.viewCode(AppUtils.codeUrl, activity);
	}

}
