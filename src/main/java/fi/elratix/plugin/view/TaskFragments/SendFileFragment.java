/*
 * Sends a file named by a task to a web service as soon as its view is created, showing a progress
 * dialog meanwhile. onCreateView reads inputs and menu parameters into fields, fills sendParams
 * from the task command and active user, and, when a file was given, calls startSending, which
 * shows a SendProgressDialog and runs SendFileTask on a new thread. That thread reads filePath,
 * fileName, sendParams and handler from this fragment and posts its result to SendHandler, which
 * dismisses the dialog and calls onSendResult; that hands the result to the host or offers a retry
 * calling startSending again.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.UserAccount;
import fi.elratix.plugin.WebService;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.plugin.view.TintAlertDialogBuilder;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class SendFileFragment extends Fragment {
    private static final String TAG = "SendFileFragment";
    private static final boolean LOG_ENABLED = false;

    byte[] data = null;
    String fileName;
    String filePath;
    String dialogTitle, dialogMessage;
    String showSize;
    /**
     * Set only when the filename input is empty: the text after the last "/" of the file input,
     * e.g. "dir/a.txt" gives "a.txt".
     */
    String errorFileName = "";
    String errorMessage = "";
    /**
     * True unless the file input equals "-1" ignoring case; only then is the screen themed and
     * sending started.
     */
    boolean hasFile = false;
    TintAlertDialogBuilder dialog;

    SendHandler handler = new SendHandler(this);
    public String sendStatus = "";
    /**
     * startTime is written by SendFileTask when a send begins and identifies the connection that
     * SendProgressDialog cancels.
     */
    long startTime, sendTimeout = -1;
    private Runnable sendTask = new DialogMessageUpdater(this);
    /**
     * Replaced by each startSending; SendHandler and DialogMessageUpdater act on whichever is
     * current.
     */
    SendProgressDialog progressDialog;

    RelativeLayout layout;
    TextView textView;
    PluginTask task;
    WebService sendParams;
    EditText nameInput;
    Button button;
    Activity activity;
    PluginViewCallback listener;
    Context context;
    PluginUserInterface theme;
    String unusedText;
    String unusedLabel;
    TextView statusText;

    public SendFileFragment() {
    }

    /**
     * Response code 200, and the offline result "-1" that the task result handler hands to the
     * outbox, go back to the host. Any other code shows a non-cancelable dialog offering Retry or
     * cancel, e.g. "Sending failed500".
     */
    final void onSendResult(ResponseItem resp) {
        if (resp.responseCode == 200 || resp.result.equals("-1")) {
            Logger.log(LOG_ENABLED, TAG, "doDone " + resp.result
                    + " " + resp.responseCode);

            listener.onItemSelected(resp);
        } else {
            String text = "";

            dialog = new TintAlertDialogBuilder(super.getActivity(), theme);

            dialog.setCancelable(false);
            text = "Sending failed" + resp.responseCode;
            dialog.setMessage(text);

            dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // Retry reuses the fields read in onCreateView, so the same file and
                    // sendParams go out again with a new dialog and thread.
                    startSending();
                }
            });

            dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    listener.onMessage("User canceled sending, TODO:msg");
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * The task travels in the arguments under "task", read back in onCreateView.
     */
    public static SendFileFragment newInstance(PluginTask t) {
        Logger.log(LOG_ENABLED, TAG, "newInstance");

        SendFileFragment fragment = new SendFileFragment();

        Bundle args = new Bundle();
        args.putSerializable("task", t);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The dialog is shown on the calling thread while the network send runs on a new thread; its
     * result returns through handler as a SendDone message.
     */
    private void startSending() {
        progressDialog = new SendProgressDialog(this, activity);

        progressDialog.setCancelable(false);
        progressDialog.setTitle(PluginHelper.urlDecode(dialogTitle));
        // A placeholder that SendHandler later replaces with progress percentages or the cancel
        // notice.
        progressDialog.setMessage("Sending file...");
        progressDialog.show();

        Thread thisThread = new Thread(new SendFileTask(this));

        thisThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        activity = super.getActivity();
        context = super.getActivity().getBaseContext();
        task = (PluginTask) getArguments().getSerializable("task");
        theme = PluginController.getInstance().getActivePluginUserInterface("SendFileF onCreateView");

        View returnView = inflater.inflate(
                R.layout.plugin_ui_taskfragments_sendfile_fragment, container,
                false);
        returnView.setBackgroundColor(Color.TRANSPARENT);

        // Any exception in this block is reported to the host through onMessage. The view is
        // still returned, and sending may not have started.
        try {
            sendTimeout = task.getId();
            ArrayList inParams = task.getMenuParams(context);
            ArrayList inputs = task.getInputsList(context);

            String valueTag = "file";
            String value = PluginHelper.findValue(inputs, valueTag);

            // A file input of "-1", in any case, means there is nothing to send.
            if (!value.equalsIgnoreCase("-1"))
                hasFile = true;

            valueTag = "filename";
            fileName = PluginHelper.findValue(inputs, valueTag);

            String msgTag = "message";
            String message = PluginHelper.findValue(inputs, msgTag);

            valueTag = "errormessage";
            errorMessage = PluginHelper.findValue(inputs, valueTag);

            String tag = "dialogtitle";
            // Without a dialogtitle parameter the title falls back to the please_wait string
            // resource; it is URL-decoded when shown.
            dialogTitle = PluginHelper.findValueOrDefault(inParams, tag, activity.getString(R.string.please_wait));
            tag = "dialogmessage";
            dialogMessage = PluginHelper.findValueOrDefault(inParams, tag, "Sending file..");

            String showS = "showSize";
            showSize = PluginHelper.findValueOrDefault(inParams, showS, "true");
            tag = "dialogmessage";
            dialogMessage = PluginHelper.findValueOrDefault(inParams, tag, "Sending file..");

            tag = "timestamp";
            // timestamp and userid default to "false" and turn their sendParams flags on only for
            // "true" in any case, e.g. "TRUE" but not "yes".
            String timestamp = PluginHelper.findValueOrDefault(inParams, tag, "false");

            tag = "userid";
            String userid = PluginHelper.findValueOrDefault(inParams, tag, "false");

            if (fileName.length() == 0) {
                errorFileName = value;
                if (errorFileName.contains("/")) {
                    errorFileName = errorFileName.substring(errorFileName.lastIndexOf("/") + 1, errorFileName.length());
                }
            }

            // filePath keeps the raw input; SendFileTask URL-decodes it before building the File.
            filePath = value;

            Logger.log(LOG_ENABLED, TAG, "try send file: " + filePath);
            sendParams = task.getCommand();
            UserAccount ua = PluginController.getInstance().getActivePluginUser();
            // A null active user makes this throw, and the catch below reports it instead of
            // sending.
            sendParams.userid = ua.getName();

            if (timestamp.equalsIgnoreCase("true"))
                sendParams.useTimeStampWhenSending = true;
            if (userid.equalsIgnoreCase("true"))
                sendParams.useUseridWhenSending = true;

            // Without a file, the layout is returned unthemed and nothing is sent.
            if (hasFile) {
                layout = (RelativeLayout) returnView.findViewById(R.id.pluginsendfilefragmentlayout);
                layout.setBackgroundColor(theme.getBackgroundColor());

                String keepscreenon = PluginHelper.findValueOrDefault(inParams, "KeepScreenOn", "false");

                // Only the exact string "true" keeps the screen on.
                if (keepscreenon.equals("true")) {
                    Logger.log(LOG_ENABLED, TAG, "setKeepScreenOn");
                    layout.setKeepScreenOn(true);
                }

                Logger.log(LOG_ENABLED, TAG, "Done set layout");

                textView = (TextView) returnView.findViewById(R.id.pluginsendfilefragmenttextview);

                textView.setTextColor(theme.getTextColor());


                textView.setText(message);

                Logger.log(LOG_ENABLED, TAG, "Done set textview");

                // Sending starts from onCreateView itself, before onActivityCreated tells the host
                // the fragment is shown.
                startSending();
            }

        } catch (final Exception e) {
            Logger.log(LOG_ENABLED, TAG, "onCreateView failed: " + e);
            // posted, so that the host hears of it once the fragment is shown
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage("Sending failed: " + e);
                }
            });
        }

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // listener was set in onAttach, which runs before this.
        listener.onShown();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) // needed for creating callback messages
    {
        super.onAttach(activity);
        Logger.log(LOG_ENABLED, TAG, "onAttach");
        // Fails fast if the host activity is not a PluginViewCallback, which onSendResult and the
        // error path need.
        try {
            listener = (PluginViewCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
        }
        Logger.log(LOG_ENABLED, TAG, "onAttach done");
    }

}
