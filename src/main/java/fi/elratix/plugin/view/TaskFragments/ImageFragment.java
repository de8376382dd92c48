/*
 * Shows one image picked from a task's parameters, with an optional message and an optional button
 * that reports back to the hosting activity once. createWithTask stores the task in the arguments
 * bundle. When the fragment is attached, the activity becomes the PluginViewCallback listener.
 * onCreate tells the listener the fragment is shown. onCreateView reads the task and fills the
 * image from one of three sources, checked in order: a code rendered from the "upcode" input, a
 * web image named by the task command, or the "file" input as a local path or web URL. onClick
 * then passes resultValue to the listener at most once.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import codegen.render.CodeImageRenderer;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class ImageFragment extends Fragment implements OnClickListener {

    private static final String TAG = "ImageFragment";
    private static final boolean DEBUG = false;

    /*
     * Use this method to send object data to the fragment
     */
    public static ImageFragment createWithTask(PluginTask task) {
        Logger.log(DEBUG, TAG, "FormFragment newInstance");
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The task must be Serializable to go into the bundle, and onCreateView reads it back
        // under the same "task" key.
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    PluginTask task;
    /**
     * Nothing in this class writes this field, so onClick passes "" unless other code sets this
     * public field.
     */
    public String resultValue = "";
    long requestId = -1;

    PluginViewCallback listener;
    String title;
    EditText inputField;


    private String filePath;
    private String fileName;
    private int imageWidth;
    private String messageText;
    private boolean saveImage = false;

    private String upcodeValue;

    Button closeButton;

    PluginUserInterface theme;
    LinearLayout layout;
    ImageView imageView;
    TextView titleView;
    String buttonText;

    Context context;


    boolean closePressed = false; // user can click button only once

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        Logger.log(DEBUG, TAG, "onCreateView start");

        // The theme supplies the fallback text colour and the button tint.
        theme = PluginController.getInstance().getActivePluginUserInterface("ImageFragment onCreateView");

        // get arguments
        context = super.getActivity().getBaseContext();
        // If no task is stored, the block below is skipped and the inflated layout is returned
        // with nothing filled in.
        this.task = (PluginTask) getArguments().getSerializable("task");

        Bitmap bmp = null;
        View view = paramLayoutInflater.inflate(
                R.layout.plugin_ui_taskfragments_image_fragment,
                paramViewGroup, false);

        view.setBackgroundColor(0);// transparent
        int textColor = theme.getTextColor();

        if (this.task != null) {
            ArrayList menuParams = this.task.getMenuParams(context);
            ArrayList inputsList = this.task.getInputsList(context);
            // The path is URL-decoded here, once; an empty default turns off the file branch
            // below.
            filePath = PluginHelper.urlDecode(PluginHelper.findValueOrDefault(inputsList, "file", ""));
            upcodeValue = PluginHelper.findValueOrDefault(inputsList, "upcode", "");
            messageText = PluginHelper.findValueOrDefault(inputsList, "message", "");
            // buttonText.length() is called later with no null check, so getOutputParams must
            // return a non-null string.
            buttonText = task.getOutputParams();
            // Size and colour use -1 to mean "not set", which the message block below checks.
            int fontSize = task.getParamSize(0);
            int fontColor = task.getParamColor(0);


            String saveString = PluginHelper.findValue(menuParams, "save");
            // The save flag ignores case, so "TRUE" also counts, while KeepScreenOn below must be
            // exactly "true".
            if (saveString.equalsIgnoreCase("true")) {
                saveImage = true;
            }
            layout = (LinearLayout) view
                    .findViewById(R.id.pluginimagefragmentlayout);
            String keepScreenOn = PluginHelper.findValueOrDefault(menuParams, "KeepScreenOn", "false");
            if (keepScreenOn.equals("true")) {
                Logger.log(DEBUG, TAG, "setKeepScreenOn");
                layout.setKeepScreenOn(true);
            }
            // A non-numeric imageWidth throws NumberFormatException; the default is 480, and zero
            // or a negative value keeps the picture's own width when scaling.
            imageWidth = Integer.parseInt(PluginHelper.findValueOrDefault(menuParams, "imageWidth", "480"));
            fileName = PluginHelper.findValueOrDefault(menuParams, "filename", "myfile.jpg");
            imageView = (ImageView) view.findViewById(R.id.PluginimagefragmentView);

            // An upcode wins over a command, and a command wins over a file path; the code is
            // always rendered at 200 by 200.
            if (upcodeValue.length() > 0) {    // has upcode in fragment params, render this to screen
                bmp = new CodeImageRenderer().renderCode(200, 200, PluginHelper.urlDecode(upcodeValue),
                        context);
            } else if (task.getCommand() != null) {
                // download and show
                ImageLoader.showWebImage(imageView,
                        task.getCommand(),
                        context,
                        saveImage,
                        imageWidth,
                        PluginHelper.urlDecode(fileName),
                        PluginController.getInstance().getActivePluginId());
            } else if (filePath.length() > 0) {

                if (!filePath.startsWith("http://") && !filePath.startsWith("https://")) {    // local file
                    Logger.log(DEBUG, TAG, "Show image " + filePath);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // The first decode only reads the picture's width and height, without loading
                    // pixels, so the scale can be worked out before the real decode.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, o);
                    int pictureHeight = o.outHeight;// height before scaling
                    int pictureWidth = o.outWidth;

                    // Example: 640x480 with imageWidth 320 gives scaleFactor 1.333 and imageHeight
                    // 320 / 1.333 = 240, so the bitmap is scaled to the configured width.
                    float origWidth = pictureWidth;
                    float scaleFactor = origWidth / pictureHeight;
                    int newWidth = imageWidth > 0 ? imageWidth : pictureWidth;
                    int imageHeight = (int) (newWidth / scaleFactor);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false; // Disable Dithering mode
                    options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                    options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                    options.inScaled = false;
                    options.inTempStorage = new byte[16 * 1024];
                    // With integer division, a 2000-pixel-wide picture and imageWidth 480 ask for
                    // sample size 4, so far fewer pixels are decoded before the exact rescale.
                    if (imageWidth > 0 && pictureWidth > imageWidth)
                        options.inSampleSize = pictureWidth / imageWidth;

                    // A file BitmapFactory cannot decode gives null, which is left unscaled,
                    // so no bitmap is shown.
                    bmp = BitmapFactory.decodeFile(filePath, options);

                    if (bmp != null) {
                        // Scaling to newWidth by imageHeight keeps the original aspect ratio,
                        // since imageHeight comes from the width-to-height ratio.
                        bmp = Bitmap.createScaledBitmap(bmp,
                                newWidth,
                                imageHeight,
                                false); // no filtering
                    }
                } else {    // web image
                    // Unlike the command branch, no plugin id is passed. bmp stays null here, so
                    // the setImageBitmap step below is skipped and only the loader, which gets the
                    // view, can fill it.
                    ImageLoader.showWebImageByName(imageView,
                            filePath,
                            context,
                            saveImage,
                            imageWidth,
                            PluginHelper.urlDecode(fileName));
                }
            }

            if (messageText.length() > 0) {//text parameter exist
                TextView txt = (TextView) view
                        .findViewById(R.id.PluginimagefragmentTextView);
                txt.setText(PluginHelper.urlDecode(messageText));
                // An absent size keeps the layout's default, while an absent colour falls back to
                // the theme text colour.
                if (fontSize != -1)//font size param exist
                    txt.setTextSize(fontSize);

                if (fontColor != -1)//font color param exist
                    txt.setTextColor(fontColor);
                else
                    txt.setTextColor(textColor);
            }

            // This looks up the same view as imageView by id and sets it only when a bitmap came
            // from a render or a local decode.
            if (bmp != null) {
                ((ImageView) view
                        .findViewById(R.id.PluginimagefragmentView))
                        .setImageBitmap(bmp);
            }

            if (buttonText.length() > 0) {
                Button button = ((Button) view
                        .findViewById(R.id.PluginimagefragmentButton));
                // MULTIPLY tints the button's background drawable with the theme button colour.
                button.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
                button.setText(PluginHelper
                        .urlDecode(buttonText));
                button.setOnClickListener(this);

            } else {
                // An empty button text hides the whole button row, so onClick can never fire.
                LinearLayout buttonLayout = ((LinearLayout) view
                        .findViewById(R.id.PluginimagefragmentButtonLayout));
                buttonLayout.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /*
     * Button pressed, notify ui listener
     */
    @Override
    public void onClick(View v) {
        // closePressed is never reset, so only the first click reaches the listener.
        if (closePressed) { // if already pressed then ignore new one

            Logger.log(DEBUG, TAG, "Close button already pressed, do nothing");
        } else {
            closePressed = true;
            listener.onTitleChanged(resultValue);
        }
    }

    /*
     * This method is deprecated, use onAttach(Context context) instead
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.log(DEBUG, TAG, "onAttach");

        try {
            // The activity must implement PluginViewCallback; otherwise attaching fails with a
            // ClassCastException that names the activity.
            this.listener = (PluginViewCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentViewListener");
        }

        Logger.log(DEBUG, TAG, "onAttach done");


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener set in onAttach is used here. The fragment lifecycle runs onAttach before
        // onCreate, and onShown fires before the superclass setup.
        listener.onShown();// notify listener before the fragment is created
        super.onCreate(savedInstanceState);

    }
}
