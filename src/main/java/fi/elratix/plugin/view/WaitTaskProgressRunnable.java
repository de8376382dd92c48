package fi.elratix.plugin.view;

import android.content.Intent;

import fi.elratix.plugin.TaskType;

class WaitTaskProgressRunnable implements Runnable
{
	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final WaitTaskActivity activity;
	float current, step;

	WaitTaskProgressRunnable(final WaitTaskActivity activity_)
	{
		this.activity = activity_;
		current = 0;
		step = 100;
	}

	@Override
	public void run()
	{

		// Advances in 100 ms steps until current passes waitTime. For waitTime 1000 there are 11
		// passes, and progress runs 10, 20, …, 110.
		while(current <= activity.waitTime)
		{
			int value;

			try
			{
				Thread.sleep((int)step);
			}
			catch(InterruptedException e)
			{
				// An interrupt is only logged. The loop still advances current and does not stop
				// early.
				e.printStackTrace();
			}

			current = current + step;
			value = (int)((current / activity.waitTime) * 100);

			activity.progressBar.setProgress(value);

		}

		// Activity wants to send return message, and it can send it in intent
		Intent resultIntent = new Intent();
		resultIntent.putExtra("myresult", "Return message from wait");
		// The result code comes from TaskType.WaitTask, with the message under "myresult".
		activity.setResult(TaskType.WaitTask.getCode(), resultIntent);

		// finish activity
		activity.finish();
	}

}
