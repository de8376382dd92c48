/*
 * Builds and shows a yes/no dialog asking the user to fill in user info;
 * BaseActivity.showFillUiDialog posts it with runOnUiThread. Yes opens userInfoActivity with the
 * "ATF" extra set to "YES" when the request came from the prompt and "UI" otherwise. No calls
 * AppUtils.setSendUserInfo(false, target).
 */
package fi.elratix.upcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

class FillUiDialogTask implements Runnable
{
    /**
     * Supplies only the resources for the texts; target hosts the dialog and starts the next
     * activity. BaseActivity passes the same activity for both.
     */
    final BaseActivity owner;
    final BaseActivity target;
    final boolean fromPrompt;

    FillUiDialogTask(BaseActivity owner, BaseActivity target, boolean fromPrompt)
    {
        this.owner = owner;
        this.target = target;
        this.fromPrompt = fromPrompt;
    }

    public void run()
    {
        Resources res = this.owner.getResources();

        String message = res.getString(R.string.fillui);
        String positiveButton = res.getString(R.string.yes);
        String negativeButton = res.getString(R.string.no);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this.target);
        // An empty title leaves the dialog with just the message and the two buttons.
        alertbox.setTitle("");
        alertbox.setMessage(message);
        alertbox.setPositiveButton(positiveButton, new android.content.DialogInterface.OnClickListener()
        {
            // Show next activity
            public void onClick(DialogInterface arg0, int arg1)
            {
                Intent intent = new Intent(FillUiDialogTask.this.target, userInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("ATF", FillUiDialogTask.this.fromPrompt ? "YES" : "UI");
                intent.putExtras(b);
                intent.setFlags(1073741824);
                FillUiDialogTask.this.target.startActivity(intent);
            }
        });
        alertbox.setNegativeButton(negativeButton, new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                AppUtils.setSendUserInfo(false, FillUiDialogTask.this.target);
            }
        });
        alertbox.show();
    }
}
