/*
 * Fragment that lets a plugin task pick a file from device storage. onCreateView reads the task
 * from its arguments and its menu params (KeepScreenOn, RootFolder, StartFolder, filter), themes
 * the layout and close button, and lists the start folder, with a type-0 "up" row first unless it
 * is the root. onItemClick moves up or into folders by rebuilding entries and installing a new
 * AttachFileAdapter, while a readable file asks for confirmation. The chosen path, or an empty
 * string from the close button, goes to the host through PluginViewCallback.onTitleChanged;
 * onAttach sets that callback.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.ViewType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.plugin.view.TintAlertDialogBuilder;
import fi.elratix.upcode.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;

public class AttachFileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final static String TAG = "AttachFileFragment";
	private static final boolean DEBUG = false;

	/**
	 * AttachFileItem rows for the folder now shown; each navigation replaces it with a new list
	 * that is passed to a new adapter.
	 */
	private ArrayList entries = new ArrayList();

	/**
	 * Set by the first close-button click so later clicks send nothing more.
	 */
	boolean closeRequested = false;
	
	PluginTask task;
	String taskName;
	PluginViewCallback listener;
	
	AttachFileAdapter adapter;
	ListView listView;
	
	LinearLayout layout;
	Button closeButton;
	TextView titleView;

	Activity activity;
	PluginUserInterface theme;
	
	/**
	 * startFolder is listed first, rootFolder is the folder that gets no up row, and currentFolder
	 * is the folder now shown.
	 */
	File startFolder;
	File rootFolder;
	File currentFolder;
	
	private TextView currentFolderView;
	/**
	 * The "filter" setting split on commas, "*" by default; AttachFileFilter is built with this
	 * fragment after this array is set.
	 */
	String[] filters;
	FileFilter fileFilter;
	FilenameFilter filenameFilter;
	/**
	 * Copied from task.getPanel() in onCreateView.
	 */
	boolean externalAllowed = false;
	
	/**
	 * Pressed or focused rows get a solid startColor and every other state a solid stopColor; the
	 * empty state set must be added last because StateListDrawable uses the first state that
	 * matches.
	 */
	private StateListDrawable createSelectorDrawable(int startColor, int stopColor)
    {
        StateListDrawable states = new StateListDrawable();
        final GradientDrawable gradient_up = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {stopColor,stopColor});
        gradient_up.setShape(GradientDrawable.RECTANGLE);
        final GradientDrawable gradient_down = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, startColor});
        gradient_down.setShape(GradientDrawable.RECTANGLE);
        states.addState(new int[] {android.R.attr.state_pressed}, gradient_down);
        states.addState(new int[] {android.R.attr.state_focused}, gradient_down);
        states.addState(new int[] { }, gradient_up);
        return states;
    }
	

	/**
	 * Puts the task into the arguments under "task"; onCreateView reads it back from there, so a
	 * fragment made only with the no-arg constructor has no task to read.
	 */
	public static AttachFileFragment newInstance(PluginTask task) {
		Logger.debug(false, TAG, "AttachFileFragment newInstance");
		AttachFileFragment f = new AttachFileFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		f.setArguments(args);

		return f;
	}
	
	public AttachFileFragment() {
		Logger.debug(false, TAG, "AttachFileFragment construct");

	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Logger.debug(false, TAG, "onCreateView start");
    	View view;
    	activity = super.getActivity();
		task = (PluginTask) getArguments().getSerializable("task");
		
		
		view = inflater.inflate(R.layout.plugin_ui_taskfragments_attachfile_fragment, container, false);
		view.setBackgroundColor(Color.TRANSPARENT);
		// The output params hold the close button text; an empty text hides the button below.
		String button = PluginHelper.urlDecode(task.getOutputParams()); // BUTTONTEXT
		ArrayList settings = task.getMenuParams(activity.getBaseContext());
		String state = Environment.getExternalStorageState();
		Logger.debug(false, TAG, "getExternalStorageState : " + state );
		
		theme = PluginController.getInstance().getActivePluginUserInterface("attachFile onCreateView");
		layout = (LinearLayout) view.findViewById(R.id.PluginFileAttachLayout);
		layout.setBackgroundColor(theme.getBackgroundColor());

		// KeepScreenOn takes effect only when the setting is exactly "true", compared
		// case-sensitively.
		if (PluginHelper.findValueOrDefault(settings, "KeepScreenOn", "false").equals("true")) {
			Logger.debug(false, TAG, "setKeepScreenOn");
			layout.setKeepScreenOn(true);
		}

		closeButton =(Button) view.findViewById(R.id.PluginFileAttachButton); // BUTTON
		if (button.length() > 0) {
			closeButton.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
			closeButton.setText(button);
			closeButton.setOnClickListener(this);

		} else  {
			closeButton.setVisibility(View.GONE);
		}
		externalAllowed = task.getPanel();

		// Without mounted external storage no list is built: the close button is forced visible as
		// "Close" and the view returned early, so the list view, adapter and folders stay unset.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(activity.getBaseContext(), "External storage not mounted", Toast.LENGTH_SHORT).show();
			closeButton.setVisibility(View.VISIBLE);
			closeButton.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
			closeButton.setText("Close");
			closeButton.setOnClickListener(this);
			return view;
		}

		// RootFolder "trueroot" means "/", "root" the external storage directory, "plugin" the
		// plugins folder under it, and any other value a subfolder of it, e.g. "Docs" gives
		// <external>/Docs; matching ignores case.
		String rootFolderName = PluginHelper.findValueOrDefault(settings, "RootFolder", "root" ); // ROOTFOLDER
		
		if (rootFolderName.equalsIgnoreCase("trueroot")) {
			rootFolder = new File("/");
		} else if (rootFolderName.equalsIgnoreCase("root")) {
			rootFolder = Environment.getExternalStorageDirectory();
		} else if (rootFolderName.equalsIgnoreCase("plugin")) {
			rootFolder = new File(Environment.getExternalStorageDirectory() + "/" + PluginHelper.getPluginsFolder());
		} else {
			rootFolder = new File(Environment.getExternalStorageDirectory() + "/" + rootFolderName);
		}
		// A missing root folder is created together with any missing parent folders.
		if (!rootFolder.exists()) {
			rootFolder.mkdirs();
		}

		// StartFolder uses the same mapping as RootFolder except that it has no "trueroot" choice.
		String startFolderName = PluginHelper.findValueOrDefault(settings, "StartFolder", "root" ); // STARTFOLDER
		if (startFolderName.equalsIgnoreCase("root")) {
			startFolder = Environment.getExternalStorageDirectory();
		} else if (startFolderName.equalsIgnoreCase("plugin")) {
			startFolder = new File(Environment.getExternalStorageDirectory() + "/" + PluginHelper.getPluginsFolder());
		} else {
			startFolder = new File(Environment.getExternalStorageDirectory() + "/" + startFolderName);
		}
		if (!startFolder.exists()) {
			startFolder.mkdirs();
		}
		filters = PluginHelper.findValueOrDefault(settings, "filter", "*" ).split(",");// FILTER
 		filenameFilter = new AttachFileFilter(this);
 			
		currentFolder = startFolder;
		entries = new ArrayList();
		// The up row (type 0) is added only when the start folder differs from the root, comparing
		// absolute paths case-insensitively.
		if (!currentFolder.getAbsolutePath().equalsIgnoreCase(rootFolder.getAbsolutePath())) {
			entries.add(new AttachFileItem(0, currentFolder));
		}
		// listFiles returns null when the folder can't be listed, which leaves at most the up row.
		File[] files = currentFolder.listFiles(filenameFilter);
		if (files != null) {
			for (File file : files) {
				entries.add(new AttachFileItem(1,file));
	        }
		}

		currentFolderView = (TextView) view.findViewById(R.id.PluginFileAttachCurrentFolder);
 		currentFolderView.setText(currentFolder.getAbsolutePath());

 		listView = (ListView)view.findViewById(R.id.PluginFileAttachListview);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Dividers are a gradient of the theme's background colors, two pixels high, and the
		// selector highlights pressed rows in the foreground color.
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, theme.getBackgroundColors()));
		listView.setSelector(createSelectorDrawable(theme.getForegroundColor(), Color.TRANSPARENT));
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setDividerHeight(2);

		adapter = new AttachFileAdapter(activity, ViewType.ListView, entries);
		listView.setAdapter(adapter);

        return view;
    }
    
    @Override
	public void onClick(View v) {
		// Only the first click reports, passing an empty name to onTitleChanged; closeRequested is
		// only ever set to true here, so later clicks are ignored.
		if (closeRequested) {
			Logger.debug(false, TAG, "Close button already pressed, do nothing");
		} else {
			closeRequested = true;
			String fileName = "";
	    	listener.onTitleChanged(fileName);
		}
	}
  
    @SuppressWarnings("unchecked")
    @Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Row type 0 is the up row and type 1 a file or folder; any other type returns without
		// change.
		final AttachFileItem item = (AttachFileItem)parent.getItemAtPosition(position);

		if (item.type == 0) { // UP :)
			entries = new ArrayList<AttachFileItem>();

			Logger.debug(false, TAG, "currentFolder.getAbsolutePath() : " + currentFolder.getAbsolutePath());
			Logger.debug(false, TAG, "Environment.getExternalStorageDirectory().getAbsolutePath() : " + rootFolder.getAbsolutePath());

			// The parent path is cut at the last "/", e.g. /storage/emulated/0 becomes
			// /storage/emulated and /sdcard becomes an empty string, which is turned into "/".
			String base = currentFolder.getAbsolutePath();
			if (base.contains("/")) {
				base = currentFolder.getAbsolutePath().substring(0, base.lastIndexOf("/"));
				if (base.length() == 0) { // root is '/'
					base = "/";
				}
				currentFolder = new File(base);
				// After moving up, an up row is kept unless the new folder equals the root.
				if (!currentFolder.getAbsolutePath().equalsIgnoreCase(rootFolder.getAbsolutePath())) {
					entries.add(new AttachFileItem(0, currentFolder));
				}
			}
	 		currentFolderView.setText(currentFolder.getAbsolutePath());
			// A parent folder that can't be listed leaves only the up row, if any.
			File[] files = currentFolder.listFiles(filenameFilter);
			// a parent folder may not be listable
			if (files != null) {
				for (File file : files) {
					entries.add(new AttachFileItem(1,file));
		        }
			}
			for (AttachFileItem entry : (ArrayList<AttachFileItem>) entries) {
				if (entry.type == 1) {
					Logger.debug(false, TAG, "we have file " + entry.file.getName());
				}
			}
			// The new adapter is installed by setAdapter at the end of the method.
			adapter = new AttachFileAdapter(activity, ViewType.ListView, entries);
		} else if (item.type == 1) {
			Logger.debug(false, TAG, "File: " + item.file.getName());
			// A readable folder is entered, and here the up row is always added, even when that
			// folder is the root.
			if (item.file.isDirectory() && item.file.canRead()) {
				currentFolderView.setText(item.file.getAbsolutePath());
				currentFolder = item.file;
				File[] files = currentFolder.listFiles(filenameFilter);
				entries = new ArrayList<AttachFileItem>();
				entries.add(new AttachFileItem(0, currentFolder));
				if (files != null) {
					for (File file : files) {
						entries.add(new AttachFileItem(1,file));
			        }
				}
				for (AttachFileItem entry : (ArrayList<AttachFileItem>) entries) {
					if (entry.type == 1) {
						Logger.debug(false, TAG, "we have file " + entry.file.getName());
					}
				}
				adapter = new AttachFileAdapter(activity, ViewType.ListView, entries);
			} else if (item.file.isDirectory() && !item.file.canRead()) {
				Toast.makeText(activity.getBaseContext(), "Can't read Directory " + item.file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				return;
			} else if (item.file.isFile() && item.file.canRead()) {
				Date lastModDate = new Date(item.file.lastModified());
				TintAlertDialogBuilder helpBuilder = new TintAlertDialogBuilder(activity, theme);
	            helpBuilder.setCancelable(false);
	            helpBuilder.setMessage("You selected file " + item.file.getName() + "\n\n" + "Size: " + item.file.length() + "\n" + "Date: " + lastModDate.toString() );
	            helpBuilder.setPositiveButton(activity.getResources().getString(R.string.yes),
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	listener.onTitleChanged(item.file.getAbsolutePath());
	                         }
	                    });
	 
	            helpBuilder.setNegativeButton(activity.getResources().getString(R.string.no),
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.cancel();
	                        }
	                    });
	            helpBuilder.create().show();
	            return;
			} else if (item.file.isFile() && !item.file.canRead()) {
				Toast.makeText(activity.getBaseContext(), "Can't read File " + item.file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				return;
			} else {
				return;
			}
		} else {
			return;
		}

		// Only the two navigation branches reach this line; every other branch returns early.
		listView.setAdapter(adapter);
	}
 
    // Item Long Click Listener
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// Return true consumes the long click event (marks it handled)
		return false;
	}
    
	/**
	 * Tells the host the fragment is shown, before the superclass call; listener was set in
	 * onAttach.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listener.onShown();
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The host activity must implement PluginViewCallback, otherwise attaching throws a
	 * ClassCastException whose message names FragmentViewListener.
	 */
	@Override
    public void onAttach(final Activity activity) {
    	super.onAttach(activity);
    	Logger.debug(false, TAG, "onAttach");
    	
        try {
        	listener = (PluginViewCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentViewListener");
        }
    	Logger.debug(false, TAG, "onAttach done");
    }
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.debug(false, TAG, "AttachFileFragment onCreate");
        super.onCreate(savedInstanceState);
    }
    
}
