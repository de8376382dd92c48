/*
 * Lets the user browse storage and pick a readable file, then hands the file's absolute path to
 * the host activity. onCreateView resolves a root boundary and a start folder from the task
 * settings. It lists the start folder as FileEntry rows and binds them to a FileListAdapter, and
 * onItemClick rebuilds the rows and the adapter each time the user moves up or down a folder. The
 * entries, currentFolder and rootFolder fields carry the browsing state between these calls. The
 * host must implement FragmentViewListener, which is told when the fragment is ready and receives
 * either an empty string from the button or a path from the confirmation dialog.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.ListLayoutType;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.AlertDialogBuilder;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AttachFileFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "AttachFileFragment";
	private static final boolean DEBUG = false;

	/**
	 * Rows shown in the list; on every folder change this is replaced with a new list and handed
	 * to a new adapter rather than changed in place.
	 */
	private ArrayList entries = new ArrayList();
	private TextView currentFolderView;
	boolean enabled = false;

	String title;

	FragmentViewListener listener;

	FileListAdapter adapter;
	ListView listView;
	FilenameFilter fileNameFilter;
	FileFilter fileFilter;
	/**
	 * Folder whose contents are listed; the parent row moves up from this path, not from the file
	 * stored in that row.
	 */
	File currentFolder;
	/**
	 * Upper boundary: when currentFolder's path equals this one, ignoring case, no parent row is
	 * offered, so browsing stops climbing here.
	 */
	File rootFolder;
	File startFolder;
	/**
	 * Patterns from the comma-separated filter setting; for example "*.jpg,*.png" gives two
	 * entries and the default "*" gives one.
	 */
	String[] filters;

	Activity activity;
	Task task;
	TextView statusView;
	Button actionButton;
	LinearLayout layout;

	public AttachFileFragment() {
		DebugLog.log(DEBUG, TAG, "AttachFileFragment construct");

	}

	/**
	 * Builds a list selector that fills with the selected colour while pressed or focused and with
	 * the normal colour otherwise. The empty state set is added last because a StateListDrawable
	 * uses the first state that matches, and an empty set matches every state.
	 */
	private StateListDrawable createStateDrawable(int selected, int normal) {
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable gradientNormal = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { normal, normal });
		gradientNormal.setShape(GradientDrawable.RECTANGLE);
		GradientDrawable gradientSelected = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { selected, selected });
		gradientSelected.setShape(GradientDrawable.RECTANGLE);

		drawable.addState(new int[] { android.R.attr.state_pressed },
				gradientSelected);
		drawable.addState(new int[] { android.R.attr.state_focused },
				gradientSelected);
		drawable.addState(new int[] {}, gradientNormal);
		return drawable;
	}

	/**
	 * Stores the task as a serializable argument so onCreateView can read it back, including after
	 * the system recreates the fragment; a fragment built without this factory has null arguments
	 * and fails in onCreateView.
	 */
	public static AttachFileFragment newInstance(Task task) {
		DebugLog.log(DEBUG, TAG, "AttachFileFragment newInstance");
		AttachFileFragment fragment = new AttachFileFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.log(DEBUG, TAG, "onCreateView start");

		activity = super.getActivity();

		task = (Task) getArguments()
				.getSerializable("task");

		View view = inflater.inflate(
				R.layout.plugin_ui_taskfragments_attachfile_fragment,
				container, false);
		view.setBackgroundColor(Color.TRANSPARENT);

		String actionButtonLabel = PluginUtils.translate(task.buttonLabel);

		AppState.getTextColor();

		// get settings to handle optional settings
		ArrayList settings = task.getSettings(activity.getBaseContext());

		// The storage state is read once here; only MEDIA_MOUNTED leads to a file list, and any
		// other state shows a Close button instead.
		String ext = Environment.getExternalStorageState();
		DebugLog.log(DEBUG, TAG, "getExternalStorageState : " + ext);

		layout = (LinearLayout) view
				.findViewById(R.id.PluginFileAttachLayout);
		layout.setBackgroundColor(AppState.getBackgroundColor());

		// keep screen on setting
		String keepScreenOn = PluginUtils.getSetting(settings, "KeepScreenOn",
				"false");
		// The comparison is case-sensitive, so only the exact string true keeps the screen on.
		if (keepScreenOn.equals("true")) {
			DebugLog.log(DEBUG, TAG, "setKeepScreenOn");
			layout.setKeepScreenOn(true);
		}

		actionButton = (Button) view
				.findViewById(R.id.PluginFileAttachButton);
		// An empty translated label hides the button, so in the mounted case the user can only
		// finish by confirming a file.
		if (actionButtonLabel.length() > 0) {
			actionButton.getBackground().setColorFilter(
					AppState.getButtonColor(),
					PorterDuff.Mode.MULTIPLY);
			actionButton.setText(actionButtonLabel);
			actionButton.setOnClickListener(this);
		} else
			actionButton.setVisibility(View.GONE);

		enabled = task.isEnabled();

		if (Environment.MEDIA_MOUNTED.equals(ext)) {

			// retrieve root folder as an uppermost boundary
			String enumRootFolder = PluginUtils.getSetting(settings,
					"RootFolder", "root");
			// RootFolder accepts trueroot for the filesystem root, root for external storage,
			// plugin for the plugin folder on external storage, or any other value as a path under
			// external storage; for example Docs gives the Docs folder on external storage. A
			// missing folder is created.
			if (enumRootFolder.equalsIgnoreCase("trueroot"))
				rootFolder = new File("/");
			else if (enumRootFolder.equalsIgnoreCase("root"))
				rootFolder = Environment.getExternalStorageDirectory();
			else if (enumRootFolder.equalsIgnoreCase("plugin"))
				rootFolder = new File(Environment
						.getExternalStorageDirectory() + "/"
						+ PluginUtils.getPluginFolder());
			else
				rootFolder = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ enumRootFolder);
			if (!rootFolder.exists()) {
				rootFolder.mkdirs();
			}

			// get start folder
			String enumStartFolder = PluginUtils.getSetting(settings,
					"StartFolder", "root");
			// StartFolder offers the same choices except trueroot, and a missing folder is created
			// so the first listing has a folder to read.
			if (enumStartFolder.equalsIgnoreCase("root"))
				startFolder = Environment.getExternalStorageDirectory();
			else if (enumStartFolder.equalsIgnoreCase("plugin"))
				startFolder = new File(Environment
						.getExternalStorageDirectory() + "/"
						+ PluginUtils.getPluginFolder());
			else
				startFolder = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ enumStartFolder);
			if (!startFolder.exists()) {
				startFolder.mkdirs();
			}

			task.getTextColor(0);

			// The filter patterns are split before the name filter is built, and that filter is
			// given this fragment.
			filters = PluginUtils.getSetting(settings, "filter", "*").split(
					",");
			fileNameFilter = new PatternFileFilter(this);

			currentFolder = startFolder;
			entries = new ArrayList();

			// entry type 0 is the parent folder, type 1 a file or folder
			if (!currentFolder.getAbsolutePath().equalsIgnoreCase(
					rootFolder.getAbsolutePath())) {
				entries.add(new FileEntry(0, currentFolder));
			}

			// listFiles returns null when the folder can't be read or isn't a directory, which
			// leaves only the parent row, or no rows at all at the root.
			File files[] = currentFolder.listFiles(fileNameFilter);
			if (files != null) {
				for (File file : files) {
					entries.add(new FileEntry(1, file));
				}
			}

			currentFolderView = (TextView) view
					.findViewById(R.id.PluginFileAttachCurrentFolder);
			currentFolderView.setText(currentFolder.getAbsolutePath());

			listView = (ListView) view
					.findViewById(R.id.PluginFileAttachListview);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);

			// The divider fades from the background colour to the accent colour and back across
			// its width and is drawn 2 pixels high; the selector shows the accent colour on press
			// over a fully transparent normal state.
			int[] colors = { AppState.getBackgroundColor(),
					AppState.getAccentColor(), AppState.getBackgroundColor() };
			GradientDrawable divider = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, colors);
			listView.setDivider(divider);
			listView.setSelector(createStateDrawable(
					AppState.getAccentColor(), 0));
			// A transparent cache colour hint stops the list from painting a solid colour behind
			// rows while scrolling over the layout background.
			listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
			listView.setDividerHeight(2);

			adapter = new FileListAdapter(activity,
					ListLayoutType.ListView, entries);
			listView.setAdapter(adapter);
		} else {
			// Without mounted storage no list is populated. The button is forced visible as Close
			// even when the label setting was empty, so the user can still leave through onClick.
			Toast.makeText(activity.getBaseContext(),
					"External storage not mounted", Toast.LENGTH_SHORT).show();
			// change button
			actionButton.setVisibility(View.VISIBLE);
			actionButton.getBackground().setColorFilter(
					AppState.getButtonColor(),
					PorterDuff.Mode.MULTIPLY);
			actionButton.setText("Close");
			actionButton.setOnClickListener(this);
		}
		return view;
	}

	/**
	 * The host activity must implement FragmentViewListener; a failed cast is rethrown with a
	 * message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.log(DEBUG, TAG, "onAttach");

		// bind to Activity
		try {
			listener = (FragmentViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentViewListener");
		}
		DebugLog.log(DEBUG, TAG, "onAttach done");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.log(DEBUG, TAG, "AttachFileFragment onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * listener was assigned in onAttach, which runs before this callback.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// tell the activity the fragment is ready
		listener.onFragmentReady();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Shared by the action button and the Close button; both report an empty string as the result.
	 */
	@Override
	public void onClick(View arg0) {
		listener.sendResult("");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		final FileEntry entry = (FileEntry) parent.getItemAtPosition(pos);

		// Type 0 is the parent row: the new folder is currentFolder's path cut at its last slash.
		// For example, /storage/emulated/0/Download becomes /storage/emulated/0, while /data
		// becomes an empty string, which is replaced by /.
		if (entry.type == 0) {
			entries = new ArrayList();
			DebugLog.log(DEBUG, TAG, "currentFolder.getAbsolutePath() : "
					+ currentFolder.getAbsolutePath());
			DebugLog.log(
					DEBUG,
					TAG,
					"Environment.getExternalStorageDirectory().getAbsolutePath() : "
							+ rootFolder.getAbsolutePath());
			String pString = currentFolder.getAbsolutePath();
			if (pString.contains("/")) {
				pString = pString.substring(0, pString.lastIndexOf("/"));
				if (pString.length() == 0)
					pString = "/";
				currentFolder = new File(pString);
				// A new parent row is added only while the new folder still differs from
				// rootFolder.
				if (!currentFolder.getAbsolutePath().equalsIgnoreCase(
						rootFolder.getAbsolutePath())) {
					entries.add(new FileEntry(0, currentFolder));
				}
			}
			currentFolderView.setText(currentFolder.getAbsolutePath());
			File[] files = currentFolder.listFiles(fileNameFilter);
			if (files != null) {
				for (File file : files) {
					entries.add(new FileEntry(1, file));
				}
			}

			// This loop only logs the file rows and leaves entries unchanged.
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				FileEntry item = (FileEntry) iterator.next();
				if (item.type == 1) {
					DebugLog.log(DEBUG, TAG, "we have file "
							+ item.file.getName());
				}
			}

			// A new adapter is set instead of notifying the old one, because entries now refers to
			// a different list.
			adapter = new FileListAdapter(activity,
					ListLayoutType.ListView, entries);
			listView.setAdapter(adapter);

		} else {
			if (entry.type == 1) {
				DebugLog.log(DEBUG, TAG, "File: " + entry.file.getName());

				// A readable folder is entered and listed, and here a parent row is always added.
				if (entry.file.isDirectory() && entry.file.canRead()) {
					currentFolderView.setText(entry.file.getAbsolutePath());
					currentFolder = entry.file;
					File[] files = entry.file.listFiles(fileNameFilter);

					entries = new ArrayList();
					entries.add(new FileEntry(0, currentFolder));
					if (files != null) {
						for (File file : files) {
							entries.add(new FileEntry(1, file));
						}
					}

					for (Iterator iterator = entries.iterator(); iterator
							.hasNext();) {
						FileEntry item = (FileEntry) iterator.next();
						if (item.type == 1) {
							DebugLog.log(DEBUG, TAG, "we have file "
									+ item.file.getName());
						}
					}

					adapter = new FileListAdapter(activity,
							ListLayoutType.ListView, entries);
					listView.setAdapter(adapter);

				} else if (entry.file.isDirectory() && !entry.file.canRead()) {
					Toast.makeText(activity.getBaseContext(),
							"Can't read Directory " + entry.file.getAbsolutePath(),
							Toast.LENGTH_SHORT).show();
				} else if (entry.file.isFile() && entry.file.canRead()) {

					// A readable file opens a confirmation dialog showing its name, its size in
					// bytes from length() and its last-modified time formatted by Date.toString().
					Date lastModified = new Date(entry.file.lastModified());

					AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
							activity);

					// set dialog message
					alertDialogBuilder.setCancelable(false);

					String selected = "You selected file " + entry.file.getName()
							+ "\n\nSize: " + entry.file.length() + "\nDate: "
							+ lastModified.toString();
					alertDialogBuilder.setMessage(selected);
					alertDialogBuilder.setColors(AppState.getBackgroundColor(),
							AppState.getTheme().getDialogTextColor());
					alertDialogBuilder.setPositiveButton(activity.getResources()
							.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									// Only the Yes button delivers a result, which is the file's
									// absolute path.
									listener.sendResult(entry.file.getAbsolutePath());
								}
							});
					alertDialogBuilder.setNegativeButton(activity.getResources()
							.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									// No just closes the dialog and leaves the browser on the same
									// folder.
									dialog.cancel();
								}
							});

					// create alert dialog and show it
					alertDialogBuilder.create().show();

				} else if (entry.file.isFile() && !entry.file.canRead()) {
					// An unreadable file only produces a toast, and no result is sent.
					Toast.makeText(activity.getBaseContext(),
							"Can't read File " + entry.file.getAbsolutePath(),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Long presses are reported as unhandled, and this fragment takes no action for them.
	 */
	@Override
	public boolean onItemLongClick(AdapterView arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

}
