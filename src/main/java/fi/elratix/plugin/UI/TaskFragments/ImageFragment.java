/*
 * Shows one image, an optional message and an optional button for a task, and reports a result
 * string to the host activity on click. onCreateView reads the task's inputs and settings and
 * picks the image source in order: inline upcode data decoded by ImageDecoder, then the task's own
 * image, then the file input. The file input is passed to ImageLoader when it is an http or https
 * address and decoded from a local path otherwise. Only the inline and local-path cases produce a
 * bitmap that this method sets; ImageLoader receives the ImageView, save flag, target width and
 * file name itself. The host must implement FragmentViewListener, which is told when the fragment
 * is ready.
 */
package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.imaging.ImageDecoder;
import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class ImageFragment extends Fragment implements
		View.OnClickListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "ImageFragment";

	String title;

	FragmentViewListener listener;

	Button button;
	LinearLayout layout;
	ImageView imageView;
	Context context;
	Task task;
	String buttonText;
	private String message;
	private String imageData;
	private String imagePath;
	private int imageWidth;
	private String fileName;
	/**
	 * Sent to the host on button click; nothing in this class assigns it, so the click reports an
	 * empty string unless it is set through this public field.
	 */
	public String result = "";
	long targetId = -1;
	TextView messageView;
	EditText editText;
	private boolean save = false;

	public static ImageFragment newInstance(Task task) {
		DebugLog.log(DEBUG, TAG, "FormFragment newInstance");
		ImageFragment fragment = new ImageFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Puts transparency into the top byte and adds newColor below it. For 75 the hex is 4b, giving
	 * 0x4B000000, and adding 0x123456 yields 0x4B123456. newColor must have a zero alpha byte, and
	 * transparency must be below 128, because 80000000 and above exceed the int range and
	 * Integer.parseInt throws.
	 */
	public int makeColor(int newColor, int transparency) {
		new Color();
		String transparencyHex = Integer.toHexString(transparency);
		String colorWithAlpha = transparencyHex + "000000";

		int retColor = (Integer.parseInt(colorWithAlpha, 16)) + newColor;
		return retColor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.log(DEBUG, TAG, "onCreateView start");

		context = super.getActivity().getBaseContext();

		task = (Task) getArguments().getSerializable("task");

		View view = inflater.inflate(
				R.layout.plugin_ui_taskfragments_image_fragment, container,
				false);
		view.setBackgroundColor(Color.TRANSPARENT);

		// retrieve text color for use with labels etc
		int textColor = AppState.getTextColor();
		Bitmap bitmap = null;

		if (task != null) {
			ArrayList settings = task.getSettings(context);
			ArrayList inputs = task.getInputs(context);
			imagePath = PluginUtils.translate(PluginUtils.getSetting(inputs, "file",
					""));
			imageData = PluginUtils.getSetting(inputs, "upcode", "");
			message = PluginUtils.getSetting(inputs, "message", "");
			buttonText = task.buttonLabel;

			int textSize = task.getTextSize(0);

			textColor = task.getTextColor(0);

			// Only a case-insensitive true turns saving on; the flag goes to ImageLoader together
			// with the file name setting.
			String savefile = PluginUtils.getSetting(settings, "save");
			if (savefile.equalsIgnoreCase("true"))
				save = true;

			layout = (LinearLayout) view
					.findViewById(R.id.pluginimagefragmentlayout);

			// keep screen on setting
			String keepScreenOn = PluginUtils.getSetting(settings,
					"KeepScreenOn", "false");
			if (keepScreenOn.equals("true")) {
				DebugLog.log(DEBUG, TAG, "setKeepScreenOn");
				layout.setKeepScreenOn(true);
			}

			// image width for loaded images
			String pImageWidth = PluginUtils.getSetting(settings,
					"imageWidth", "480");
			// The width setting, default 480, must be a whole number or parseInt throws; a value
			// of 0 or less turns off downsampling and keeps the original width for local files.
			imageWidth = Integer.parseInt(pImageWidth);

			// image filename for loaded images
			fileName = PluginUtils.getSetting(settings, "filename",
					"myfile.jpg");

			imageView = (ImageView) view
					.findViewById(R.id.PluginimagefragmentView);

			// Inline data takes precedence over the task image, which takes precedence over the
			// file input; the inline image is decoded at 200 by 200.
			if (imageData.length() > 0) {
				bitmap = new ImageDecoder().decode(200, 200,
						PluginUtils.translate(imageData), context);

			} else if (task.getImage() != null) {
				ImageLoader.load(imageView, task.getImage(), context, save,
						imageWidth, PluginUtils.translate(fileName), AppState.getTheme().placeholderColor);

			} else if (imagePath.length() > 0) {
				// Remote addresses go to ImageLoader; unlike the task-image call, this call passes
				// no placeholder colour.
				if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
					ImageLoader.load(imageView, imagePath, context, save,
							imageWidth, PluginUtils.translate(fileName));
				} else {

					DebugLog.log(DEBUG, TAG, "Show image " + imagePath);

					// Get the dimensions of the bitmap
					BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
					// The first pass only reads the image's size and allocates no pixels.
					bmpOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmpOptions);

					int imageHeight = bmpOptions.outHeight;
					int imageW = bmpOptions.outWidth;

					BitmapFactory.Options bmpOptions2 = new BitmapFactory.Options();
					bmpOptions2.inDither = false;
					bmpOptions2.inPurgeable = true;
					bmpOptions2.inInputShareable = true;
					bmpOptions2.inScaled = false;
					bmpOptions2.inTempStorage = new byte[16 * 1024];
					// The downsampling factor is the integer ratio of the widths, for example 2000
					// / 480 = 4; BitmapFactory rounds other values down to a power of two, so 1500
					// / 480 = 3 decodes at 2.
					if (imageWidth > 0 && imageW > imageWidth)
						bmpOptions2.inSampleSize = imageW / imageWidth;

					bitmap = BitmapFactory
							.decodeFile(imagePath, bmpOptions2);

					// Height is recomputed from the aspect ratio at the configured width. For
					// example, 1200x800 with width 480 gives xy 1.5 and a height of 320.
					float xy = (float) ((float) imageW / (float) imageHeight);
					int newWidth = imageWidth > 0 ? imageWidth : imageW;

					int newHeight = (int) (newWidth / xy);

					// A failed decode leaves bitmap null, so scaling is skipped and no image is
					// set.
					if (bitmap != null)
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
								newHeight, false);
				}
			}

			if (message.length() > 0) {
				TextView messageView = (TextView) view
						.findViewById(R.id.PluginimagefragmentTextView);
				messageView.setText(PluginUtils.translate(message));
				// A value of -1 marks an unset size or colour, and an unset colour falls back to
				// the app text colour.
				if (textSize != -1)
					messageView.setTextSize(textSize);
				if (textColor != -1)
					messageView.setTextColor(textColor);
				else
					messageView.setTextColor(AppState.getTextColor());
			}
			if (bitmap != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.PluginimagefragmentView);
				imageView.setImageBitmap(bitmap);
			}

			// An empty label hides the whole button row, not just the button.
			if (buttonText.length() > 0) {
				Button button = (Button) view
						.findViewById(R.id.PluginimagefragmentButton);
				button.getBackground().setColorFilter(
						AppState.getButtonColor(),
						PorterDuff.Mode.MULTIPLY);
				button.setText(PluginUtils.translate(buttonText));
				button.setOnClickListener(this);
			} else {
				LinearLayout buttonLayout = (LinearLayout) view
						.findViewById(R.id.PluginimagefragmentButtonLayout);
				buttonLayout.setVisibility(View.GONE);
			}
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
			throw new ClassCastException(activity.toString() +
					" must implement FragmentViewListener");
		}
		DebugLog.log(DEBUG, TAG, "onAttach done");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// tell the activity the fragment is ready
		listener.onFragmentReady();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View arg0) {
		listener.sendResult(result);
	}

}
