/*
 * Plain holder for the text views, icon, progress bar and layout of one outbox row; it has no
 * behaviour, and every field starts as null.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class OutboxViewHolder {

	public TextView timeText;
	public TextView statusText;
	public TextView sizeText;
	public TextView errorText;
	public TextView title;
	public TextView subtitle;
	public ImageView icon;
	public ProgressBar progressBar;
	public LinearLayout row;

}
