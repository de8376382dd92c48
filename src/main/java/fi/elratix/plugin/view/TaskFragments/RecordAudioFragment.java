/*
 * Shows a task's audio recording screen: a label, a mic image, a chronometer and start/stop
 * buttons, tinted from the active plugin theme. onCreateView reads the task's inputs and menu
 * parameters, picks the output file in the plugins folder and wires the buttons. Start resets the
 * chronometer and calls startRecording; stop calls stopRecording, registers the file with the
 * media store and reports its path through onTitleChanged. The host must implement
 * PluginViewCallback, checked in onAttach. The recorder field is shared by both buttons and
 * onDestroyView; stopRecording nulls it so startRecording builds a fresh one.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordAudioFragment extends Fragment 
{
	private static final String TAG = "RecordAudioFragment";
	private static final boolean LOG_ENABLED = false;
	
	public String unusedText = "";
	
	TextView statusText;
	Chronometer chronometer;
	String audioSettings;
	MediaRecorder recorder;
	LinearLayout layout;
	Context context;
	PluginViewCallback listener;
	PluginTask task;
	String title;
	PluginUserInterface theme;
	EditText EditText_Name;
	private String filename;
	long recordStartTime = -1;
	private Button startButton = null;
	private Button stopButton = null;

	/**
	 * Output file chosen in onCreateView; it stays null if creating a temp file throws, and
	 * startRecording then throws on it, so the start handler restores the buttons.
	 */
	File audioFile = null;
	
	/**
	 * The task travels in the fragment arguments under "task", which onCreateView reads back, so
	 * it is kept when the fragment is re-created.
	 */
	public static RecordAudioFragment newInstance(PluginTask task) 
	{
		Logger.log(LOG_ENABLED, TAG, "AttachFileFragment newInstance");
		
    	RecordAudioFragment fragment = new RecordAudioFragment();
    	Bundle args = new Bundle();    	
        args.putSerializable("task", task);
    	fragment.setArguments(args);       
    	return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Logger.log(LOG_ENABLED, TAG, "onCreateView start");
		
		theme = PluginController.getInstance().getActivePluginUserInterface("RecordAudioframgent onCreateView");
		context = super.getActivity().getBaseContext();
		task = (PluginTask) getArguments().getSerializable("task");
		View returnView = inflater.inflate(R.layout.plugin_ui_taskfragments_recordaudio_fragment, container, false);
		returnView.setBackgroundColor(Color.TRANSPARENT);
		
		theme.getTextColor();
		
		Logger.log(LOG_ENABLED, TAG, "new MediaRecorder");
		// One recorder is created per created view, and again on start after stopRecording releases it.
		recorder = new MediaRecorder();
		
		// Without a task the inflated layout is returned as it is: no output file is chosen and
		// the buttons get no listeners.
		if(task != null)
		{				
			ArrayList inPars = task.getInputsList(context);		
			String label = PluginHelper.findValue(inPars, "input");
			ArrayList menuPars = task.getMenuParams(context);
			
			audioSettings = task.getOutputParams();
			
			// Text size of parameter 0; -1 keeps the sizes from the layout.
			int textSize = task.getParamSize(0);
			task.getParamColor(0);
			
			PluginHelper.findValue(menuPars, "save").equalsIgnoreCase("true");
				
			filename = PluginHelper.findValueOrDefault(menuPars, "filename", "");
			
			// Recordings live in the plugins folder on external storage. A failed mkdirs is only
			// logged; creating the file below may then throw IOException, leaving audioFile null.
			File sampleDir = new File(Environment.getExternalStorageDirectory() + "/" + PluginHelper.getPluginsFolder() );
			if (!sampleDir.exists()) 
	        {
		        if(!sampleDir.mkdirs()) 
		        {		        	
		        	Logger.log(LOG_ENABLED, TAG, "Failed to create directory!");
		        }
	        }
			
			try
			{
				if(filename.length() == 0) //no name, create temp
				{
					Logger.log(LOG_ENABLED, TAG, "no filename, create temp file");					
					audioFile = File.createTempFile("pluginAudioRecording", ".3gp", sampleDir);
				}
				else //filename given
				{					
					Logger.log(LOG_ENABLED, TAG, "using filename " + filename);
					audioFile = new File(sampleDir, filename);
					// A given name must resolve inside the plugins folder: "clip.3gp" is used as
					// is, while "../clip.3gp" lands in the parent folder and falls back to a temp
					// file.
					if(!isInsideFolder(sampleDir, audioFile))
					{
						Logger.log(LOG_ENABLED, TAG, "filename not inside plugins folder, create temp file");
						audioFile = File.createTempFile("pluginAudioRecording", ".3gp", sampleDir);
					}
				}					
				
				Logger.log(LOG_ENABLED, TAG, "audiofile: " + audioFile.getAbsolutePath() );						
			}
			catch(IOException e)
			{
				Logger.log(LOG_ENABLED, TAG, "audiofile fails: " + e.getMessage());	
			}
							
			layout = (LinearLayout) returnView.findViewById(R.id.pluginrecordaudiofragmentlayout);	
			
			String keepscreenon = PluginHelper.findValueOrDefault(menuPars, "KeepScreenOn", "false");		
				
			// Only the exact string "true" keeps the screen on while this layout is shown.
			if(keepscreenon.equals("true"))
			{
				Logger.log(LOG_ENABLED, TAG, "setKeepScreenOn");
				layout.setKeepScreenOn(true);
			}
						
			TextView label_View = (TextView) returnView.findViewById(R.id.PluginrecordaudiofragmentTextView);
			label_View.setText(PluginHelper.urlDecode(label));					
			
			int textColor = theme.getTextColor();
			label_View.setTextColor(textColor);
			
			ImageView image_View = (ImageView) returnView.findViewById(R.id.PluginrecordaudiofragmentView);
			image_View.setImageDrawable(getResources().getDrawable(R.drawable.mic));			
			
			image_View.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			
			chronometer  = (Chronometer)returnView.findViewById(R.id.Pluginrecordaudiofragmentchronometer);
			chronometer.setTextColor(textColor);
						
			if(textSize != -1)
			{
				label_View.setTextSize(textSize);				
				chronometer.setTextSize(textSize);
			}
						
					
			startButton = (Button) returnView.findViewById(R.id.PluginrecordaudiofragmentButton_start);
		
			Drawable background = startButton.getBackground();
			background.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
			
			startButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Buttons are toggled first so start cannot be pressed again while recording.
					// If starting fails, the buttons are restored.
					startButton.setEnabled(false);
					stopButton.setEnabled(true);
					stopButton.requestFocus();
					
					try
					{
						// Resetting the base to now makes the chronometer count from zero for each
						// take.
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						startRecording();				
					}
					catch(Exception e)
					{
						// Any failure, including the IllegalStateException from startRecording,
						// stops the chronometer and releases the recorder, so the next start
						// builds a new one.
						Logger.logPriority(LOG_ENABLED, TAG, "start failed " + e.getMessage(), Log.ERROR);
						chronometer.stop();
						stopRecording();
						startButton.setEnabled(true);
						stopButton.setEnabled(false);
						startButton.requestFocus();
					
					}
				}
			});
						
			stopButton = (Button) returnView.findViewById(R.id.PluginrecordaudiofragmentButton_stop);			
						
			background = stopButton.getBackground();
			background.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
			
			stopButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{									
					// Order matters: stopRecording finishes the file before processAudioFile
					// registers it, and only then is its path reported to the host.
					chronometer.stop();						
		
					startButton.setEnabled(true);
					stopButton.setEnabled(false);
					startButton.requestFocus();
				
					stopRecording();
					processAudioFile();
					listener.onTitleChanged(audioFile.getAbsolutePath());
				}
			});
			
			//split settings to find button texts
			String[] buttonTexts = AppUtils.ITEM_SPLITTER.split(audioSettings);
						
			// Only exactly two items replace the layout texts, start first and stop second; any
			// other count keeps the layout's texts.
			if(buttonTexts.length == 2)
			{
				startButton.setText(PluginHelper.urlDecode(buttonTexts[0]));
				stopButton.setText(PluginHelper.urlDecode(buttonTexts[1]));
			}
							
			// Initial state: only start is enabled, so stop cannot run before a recording has
			// begun.
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
		}
		
    	return returnView;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * appended separator keeps a sibling sharing the prefix, e.g. /x/plugins2/a.3gp against folder
	 * /x/plugins, from counting as inside; the folder itself is not inside either. IOException
	 * from getCanonicalPath is caught in onCreateView.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Puts alpha into the top byte by building hex text: alpha 64 gives "40", parsed as "40000000"
	 * = 0x40000000 and added to color; the result carries that alpha only if color's own alpha
	 * byte is zero.
	 */
	public int withAlpha(int color, int alpha) 
	{	
	    new Color();	    
	    return color + Integer.parseInt(Integer.toHexString(alpha) + "000000", 16);	   
	}
	
	/**
	 * Inserts the recording into the external audio media store, then broadcasts a scan request
	 * for the file.
	 */
	protected void processAudioFile()
	{
		Logger.log(LOG_ENABLED, TAG, "start processaudiofile");
		
		ContentValues values = new ContentValues(3);
	    long current = System.currentTimeMillis();
	    // Title is "audio" plus the file name, e.g. "audioclip.3gp".
	    values.put(MediaStore.Audio.Media.TITLE, "audio" + audioFile.getName());
	    // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000, e.g. 5,999 ms
	    // gives 5.
	    values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
	    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
        
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        
        ContentResolver contentResolver = context.getContentResolver();
        
        Uri newUri = contentResolver.insert(base, values);
        
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioFile)));
	}
	
	@Override
	public void onDestroyView()
	{
		// Releases the microphone when the view goes away, even mid-recording; nothing happens if
		// the recorder was already released.
		stopRecording();
		super.onDestroyView();
	}
	
	/**
	 * MediaRecorder takes source, then output format, then encoder and output file before prepare
	 * and start, the order below. A recorder released by stopRecording is replaced here, and
	 * prepare or start failures leave as IllegalStateException for the start handler.
	 */
	protected void startRecording()
	{	 		   
	    if(recorder == null)
	    {
	    	recorder = new MediaRecorder();
	    }
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    recorder.setOutputFile(audioFile.getAbsolutePath());
	    
	    try 
	    {
	    	// Prepare failures are logged and passed on, so start is not attempted.
	    	recorder.prepare();
	    } catch (IllegalStateException e) 
	    {
	    	Logger.logPriority(LOG_ENABLED, TAG, "catch IllegalStateException" + e.getMessage(),Log.ERROR);
	    	throw e;
	    } 
	    catch (IOException e) 
	    {
	    	Logger.logPriority(LOG_ENABLED, TAG, "catch IOException" + e.getMessage(),Log.ERROR);
	    	throw new IllegalStateException(e);
	    }
	    
	    try
	    {
	    	recorder.start();
	    }
	    catch (IllegalStateException e)
	    {
	    	Logger.logPriority(LOG_ENABLED, TAG, "stop catch IllegalStateException " + e.getMessage(), Log.ERROR);
	    	throw e;
	    }
   }
  
  /**
   * Can run repeatedly or with no recording: a null recorder is skipped, and stop's
   * IllegalStateException is logged and ignored so release still runs. Nulling the field makes the
   * next startRecording create a fresh recorder.
   */
  protected void stopRecording() 
  {
	  if(recorder != null)
	  {
		  try
		  {
			  recorder.stop();
		  }
		  catch(IllegalStateException e)
		  {
			  Logger.logPriority(LOG_ENABLED, TAG, "stop catch IllegalStateException " + e.getMessage(), Log.ERROR);
		  }
	    
		  recorder.release();
		  recorder = null;
	  }
  }	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// listener was set in onAttach, which runs before this, so the host is told the view is
		// shown.
		listener.onShown();	
        super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onAttach(Activity activity) // needed for creating callback messages
    {    	
        super.onAttach(activity);
        
        Logger.log(LOG_ENABLED, TAG, "onAttach");
        
        // Fails fast with ClassCastException when the host does not implement PluginViewCallback,
        // which onActivityCreated and the stop button call.
        try 
        {
            listener = (PluginViewCallback) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException( activity.toString() + " must implement FragmentViewListener" );
        }
        
        Logger.log(LOG_ENABLED, TAG, "onAttach done");
    }
}
