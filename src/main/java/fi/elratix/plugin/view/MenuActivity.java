/*
 * Hosts a plugin's menu screen and drives it from the state of the active plugin. onCreate takes
 * the active plugin and its theme from PluginController, builds the title bar, progress spot and
 * hidden ribbon backgrounds, and then runs the plugin's current entry item. Taps on list rows,
 * ribbon buttons and row buttons, together with parsed upcodeaction or menu-name parameters, reach
 * EventHandler, mostly through runMenuItem, which refuses checked items while offline.
 * EventHandler reports back through runRunItem and the onEvent callbacks. Those callbacks reset
 * screenMode and replace menuLevel, then redraw on the UI thread through MenuRefreshRunnable.
 * Activity results, fragment callbacks and the back key all end in dispatchEvent, and the online
 * flag is read at start, kept current between onResume and onPause, and redraws both ribbons when
 * it changes.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fi.elratix.plugin.ContentSourceType;
import fi.elratix.plugin.EventHandler;
import fi.elratix.plugin.ImageLoader;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.RunNextTaskMode;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.MenuLevel;
import fi.elratix.plugin.OnlineStateListener;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginEvent;
import fi.elratix.plugin.PluginException;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.PluginVariable;
import fi.elratix.plugin.PluginViewMode;
import fi.elratix.plugin.EventXmlHandler;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.RibbonPosition;
import fi.elratix.plugin.RunItem;
import fi.elratix.plugin.StateDrawables;
import fi.elratix.plugin.StatusCodes;
import fi.elratix.plugin.TextBlock;
import fi.elratix.plugin.TopTitleStyle;
import fi.elratix.plugin.UiElementType;
import fi.elratix.plugin.ViewType;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.BaseActivity;
import fi.elratix.upcode.R;
import fi.elratix.upcode.UserRole;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MenuActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PluginViewCallback,
        OnlineStateListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private final static String TAG = "MenuActivity";

    /**
     * Passed as the first argument of every Logger call here, together with TAG.
     */
    private final static boolean DEBUG = false;

    /**
     * Adapter for the top ribbon; updateOnlineStateToUi passes the online flag to it only when it
     * is non-null.
     */
    ListViewAdapter topRibbonView;
    /**
     * Adapter for the bottom ribbon, treated the same way as topRibbonView.
     */
    GridViewAdapter bottomRibbonView;
    TintAlertDialogBuilder confirmDialog;
    /**
     * Created in onCreate; if construction throws, the activity finishes before anything else uses
     * it, so every later method assumes it is non-null.
     */
    EventHandler eventHandler;
    /**
     * Circle in the title bar, tinted in initializeViews and left INVISIBLE there.
     */
    public ImageView progressSpot;
    ImageView topTitleImage;
    /**
     * The support fragment manager, taken in onCreate; runRunItem uses it to put task fragments
     * into taskFrameLayout.
     */
    public FragmentManager fragmentManager;

    LinearLayout topTitleLayout;
    LinearLayout mainLayout;
    LinearLayout subtitleLayout;
    LinearLayout logoutLayout;
    LinearLayout topRibbonLayout;
    LinearLayout bottomRibbonLayout;
    LinearLayout bottomRibbonBgLayout;
    LinearLayout topRibbonBgLayout;
    TextView topTitleText;
    public LinearLayout menuViewLayout;
    GridView gridView;
    ListView listView;
    RelativeLayout webViewMain;
    ProgressBar progressBar;
    TextView debugText;
    MyWebView webView;
    public FrameLayout taskFrameLayout;
    /**
     * The plugin being shown, read from PluginController in onCreate and read again on every
     * onResume.
     */
    PluginItem activePlugin;
    /**
     * Theme of activePlugin (its getUiState), read together with activePlugin; it supplies the
     * background colours, the progress bar tint and the dialog tint.
     */
    PluginUserInterface pluginTheme;
    String caption = "";
    /**
     * The level currently drawn. initializeViews, setParentLevel and goBackAndSetParentLevel
     * replace it, and the ribbon, subtitle and back-key logic all read it.
     */
    public MenuLevel menuLevel = new MenuLevel();

    /**
     * Set to this in onCreate before initializeViews runs; the anonymous listeners and runnables
     * reach the activity through it.
     */
    MenuActivity activity = null;

    /**
     * Starts as FullScreen, and hideRibbonIfEmpty hides both ribbons in that mode, so ribbons
     * appear only after setScreenMode stores another mode.
     */
    PluginViewMode screenMode = PluginViewMode.FullScreen;

    /**
     * Network state used to block checked items and dim their ribbon buttons. initializeViews,
     * onResume and onStateChanged write it.
     */
    public boolean online = false;

    /**
     * Rebuilt on every drawRibbon call for its position, then set as that ribbon's background.
     */
    GradientDrawable bottomRibbonDrawable = null;
    GradientDrawable topRibbonDrawable = null;

    int ribbonWidth = 0;

    /**
     * Becomes true in finishActivity and goes back to false in onCreate; while it is true,
     * drawCurrentMenuLevel posts no redraw.
     */
    private boolean closing = false;

    /**
     * Passed to createOutboxIntent when setResultWithAction builds the result intent.
     */
    public String styleName = "Default";

    /**
     * Created in initializeViews; the onEvent callbacks send it the ContinueWebView message.
     */
    public ProgressDialogHandler progressDialogHandler;

    public Thread workerThread;

    /**
     * Parses an XML string with a SAX reader whose content handler is an EventXmlHandler built on
     * the given context, and returns the event that handler has put together. Any failure, from
     * creating the parser to parsing, is caught and logged, and the method returns null, so
     * callers must check the result.
     */
    final PluginEvent parseMenuXml(String xmlString, Context context) {
        PluginEvent event = null;
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // external entities are never resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            EventXmlHandler h = new EventXmlHandler(context);
            reader.setContentHandler(h);
            InputSource in = new InputSource(new StringReader(xmlString));
            in.setEncoding("UTF-8");
            reader.parse(in);
            // Read only after parse returns, when the handler has seen the whole document.
            event = h.getEvent();

        } catch (Exception e) {
            Logger.logWithLevel(DEBUG, TAG, "parseEvent catch " + e.getMessage(), Log.ERROR);
        }

        return event;
    }

    /**
     * The one gate between user or parameter choices and EventHandler. A non-null item with
     * checked set is refused while offline: a toast runnable is posted to the UI thread and
     * nothing is run. Every other call goes on, including a null item, which launchTask sends
     * after it switches the current menu.
     */
    private void runMenuItem(PluginMenuItem menuitem, boolean outboxLaunch) {
        if (menuitem != null && menuitem.checked && !online) {
            Logger.log(DEBUG, TAG, "Can't run online menuitem");
            activity.runOnUiThread(new OnlineItemToastRunnable(this));
        } else {
            eventHandler.runSelectedMenuItem(activity, menuitem, outboxLaunch);
        }
    }

    /**
     * Finds an ImageView by id and fills it from the TextBlock. A resource icon (iconResId other
     * than -1) is decoded and tinted by multiplying with item.color. If there is none and the
     * block isHidden, a cached bitmap is shown, or else the reload drawable stands in while
     * ImageLoader loads the logout image for this plugin. Every other case hides the view.
     * Exceptions, such as a missing view id, are logged, and the view, which may be null, is
     * returned.
     */
    private ImageView setImageForView(TextBlock item, int id) {
        ImageView imageView = null;
        try {
            imageView = (ImageView) findViewById(id);
            if (item.iconResId != -1) {
                Bitmap bm = BitmapFactory.decodeResource(
                        getResources(),
                        item.iconResId);

                BitmapDrawable bmIcon = new BitmapDrawable(getResources(), bm);
                bmIcon.setColorFilter(item.color, PorterDuff.Mode.MULTIPLY);
                imageView.setImageDrawable(bmIcon);
            } else if (item.isHidden()) {
                if (item.bitmap == null) {
                    imageView.setImageResource(R.drawable.reload);
                    ImageLoader.showLogoutImage(imageView, activePlugin.getPluginId(), item, getBaseContext());
                } else {
                    imageView.setImageBitmap(item.bitmap);
                }
            } else if (item.iconResId == -1 && !item.isHidden())
                imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logWithLevel(DEBUG, TAG, "SetImageForImageView, logout " + e.getMessage(), Log.ERROR);
        }
        return imageView;
    }

    /**
     * Decides which MenuLevel to show and always ends by redrawing. reason is used only for
     * logging.
     */
    private void setParentLevel(String reason, PluginMenuItem mitem) {
        String msg = "setParentLevel start " + reason;
        Logger.log(DEBUG, TAG, msg);
        if (mitem != null) {
            Logger.log(DEBUG, TAG, "get mitem " + mitem.getItemId() + " menuitems. mitem has menulevel: " + mitem.getSubItems().getMenuLevel());
            // An item opens its own sub-level only when that level has menu items or a WebView
            // style; otherwise menuLevel stays as it was and is just redrawn.
            if (mitem.getSubItems().getMenuItems().size() > 0 || mitem.getSubItems().getStyle("setParentLevel") == ViewType.WebView) {
                // menuitems found
                menuLevel = mitem.getSubItems();
                msg = "setMenuLevel " + mitem.getItemId() + " and style " + menuLevel.getStyle("setParentLevel debug");
                Logger.log(DEBUG, TAG, msg);
            } else {
                msg = "setparentlevel else";
                Logger.log(DEBUG, TAG, msg);
            }
        } else {
            // A null item means go back to the root level, except when a web view level is
            // showing, which is kept.
            if (menuLevel.getStyle("setParentLevel webview 2") != ViewType.WebView) {
                Logger.log(DEBUG, TAG, "mitem is null so rootlevel");
                // null means that we refresh root level
                menuLevel = activePlugin.getRootMenuLevel();
            } else {
                msg = "MenuItem is null, but we have webview..";
                Logger.log(DEBUG, TAG, msg);
            }
        }
        Logger.log(DEBUG, TAG, "setParentLevel next drawcurrentmenulevel");
        drawCurrentMenuLevel();
    }

    /**
     * Stores the mode that hideRibbonIfEmpty reads. runRunItem calls it when a task starts and the
     * onEvent callbacks call it with NoTask; reason is only logged.
     */
    private void setScreenMode(PluginViewMode value, String reason) {
        Logger.log(DEBUG, TAG, "TASK START AND END EVENT SHOULD ONLY CALL THIS (caller: " + reason + ")");
        screenMode = value;
    }

    /**
     * Redraws the current level without changing menuLevel; the loop only logs each item.
     */
    private void refreshSubmenuLevel(String caller) {
        for (PluginMenuItem mitem1 : menuLevel.getMenuItems()) {
            Logger.log(DEBUG, TAG, "currentMenuItems ( in parentlevel: " + menuLevel.getMenuLevel() + " )" + mitem1.getItemId() + " " + mitem1.getName());
        }

        Logger.log(DEBUG, TAG, "skipSubmenuAndSetParentLevel");

        drawCurrentMenuLevel();
    }

    /**
     * Passes the online flag to both adapters that exist, then rebuilds both ribbons, because
     * addRibbonItem dims checked items by the online flag at the time it builds them.
     */
    private void updateOnlineStateToUi() {

        if (topRibbonView != null) {
            topRibbonView.setListStateChanged(online);
        }
        if (bottomRibbonView != null) {
            bottomRibbonView.setListStateChanged(online);
        }
        drawRibbon(RibbonPosition.Top, "updateOnlineStateToUI");
        drawRibbon(RibbonPosition.Bottom, "updateOnlineStateToUI");
    }

    /**
     * Returns false, and hides the background layout for the given position, when there are no
     * ribbon items or the screen is in FullScreen mode. It returns true when the caller should
     * draw. A position that is neither Top nor Bottom returns false without hiding anything.
     */
    private boolean hideRibbonIfEmpty(ArrayList ribbonMenuItems, RibbonPosition ribbonPosition) {
        boolean draw = true;
        if (ribbonMenuItems.size() == 0 || screenMode == PluginViewMode.FullScreen) {
            if (ribbonPosition == RibbonPosition.Bottom) {
                bottomRibbonBgLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_bottomribbonbgr);

                bottomRibbonBgLayout.setVisibility(View.GONE);
            } else if (ribbonPosition == RibbonPosition.Top) {
                Logger.log(DEBUG, TAG, "set topRibbon visibility to GONE");
                topRibbonBgLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_topribbonbgr);

                topRibbonBgLayout.setVisibility(View.GONE);
            }
            draw = false;
        }
        return draw;
    }

    /**
     * Called when the back key or goBackAndSetParentLevel runs out of levels. A non-empty current
     * menu name is read as a parameter string and passed to launchTask in place of closing; an
     * empty name finishes the activity.
     */
    private void finishAndClose() {
        Logger.log(DEBUG, TAG, "<<<<<<<<<  FINISH *** CLOSE ***");

        // Resources are substituted in the name before it is split into items with ITEM_SPLITTER,
        // and each item into a key and value with PAIR_SPLITTER.
        String splashAction = activePlugin.getCurrentMenuName();

        if (splashAction.length() > 0) {
            splashAction = activePlugin.replaceGetResources(splashAction);
            String[] items = AppUtils.ITEM_SPLITTER.split(splashAction);

            ArrayList params = new ArrayList<PluginVariable>();
            for (String item : items) {
                Logger.log(DEBUG, TAG, "splitted item: " + item);
                String[] values = AppUtils.PAIR_SPLITTER.split(item);

                // Only pieces that split into exactly two parts become variables; keys and values
                // are trimmed, and any other piece is dropped.
                if (values.length == 2) {
                    params.add(new PluginVariable(values[0].trim(), values[1].trim()));
                }
            }

            // Missing ids become "", which launchTask treats as -1. If menuid, menuitemid and
            // eventid are all missing, launchTask returns without doing anything and the activity
            // stays open instead of closing.
            String menuid = PluginHelper.findValueOrDefault(params, "menuid", "");
            String menuitemid = PluginHelper.findValueOrDefault(params, "menuitemid", "");
            String eventid = PluginHelper.findValueOrDefault(params, "eventid", "-1");

            launchTask(menuid, menuitemid, false, eventid);
        } else {
            finishActivity();
        }
    }

    /**
     * Gives the web view progress bar the myprogressbar layer drawable, with the progress layer
     * multiplied by the theme foreground colour and the background layer by the theme background
     * colour.
     */
    private void setupProgressBar(Activity activity) {
        progressBar = (ProgressBar) activity.findViewById(R.id.Plugin_Main_View_webview_progress);
        LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.myprogressbar);

        // get clip drawable and set progress color
        ClipDrawable progressLayer = (ClipDrawable) ld.findDrawableByLayerId(R.id.progress);
        progressLayer.setColorFilter(pluginTheme.getForegroundColor(), PorterDuff.Mode.MULTIPLY);
        // get gradient drawable and set background color
        GradientDrawable gd = (GradientDrawable) ld.findDrawableByLayerId(R.id.background);
        gd.setColorFilter(pluginTheme.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);

        // The bounds are captured before the swap and restored after it, so the new drawable takes
        // the size of the old one rather than starting with empty bounds.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(ld);
        // Restore the old bounds to the new progress drawable
        progressBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Builds one ribbon button as a single-line TextView of fixed pixel width and adds it to the
     * ribbon for the given position. The text is the item name with resources substituted and then
     * URL-decoded.
     */
    private void addRibbonItem(final PluginMenuItem item, int width, RibbonPosition position) {
        final TextView textView = new TextView(this);
        textView.setMaxLines(1);
        String ribbonText = PluginHelper.urlDecode(activePlugin.replaceGetResources(item.getName()));
        textView.setText(ribbonText);
        textView.setHorizontallyScrolling(false);

        // An unnamed item gets text size 1, so that in practice only its image shows.
        int textColor = item.readAttributeOr(0, activePlugin.getUiCount());
        if (item.getName().length() == 0) {
            textView.setTextSize(1f);
        } else {
            textView.setTextSize(item.readAttributeAlt(0));
        }
        textView.setClickable(true);
        // Weight 1 is kept, but the width is replaced just below with the pixel width that
        // drawRibbon worked out.
        TableRow.LayoutParams params = new TableRow.LayoutParams(PluginHelper.invalidId(), PluginHelper.invalidId(), 1f);
        textView.setPadding(0, 0, 0, 0);

        params.width = width;
        textView.setLayoutParams(params);

        textView.setGravity(Gravity.CENTER);

        // A checked item shown while offline gets its text colour passed through blendColor with
        // 75 to show it cannot run.
        if (!online && item.checked) {
            textView.setTextColor(blendColor(textColor, 75));
        } else {
            textView.setTextColor(textColor);
        }

        // The item EventHandler is running gets a fixed look: a solid colour, or the pressed
        // nine-patch tinted with normalColor when highlighted. Other items get state drawables, so
        // a press gives feedback.
        if (eventHandler.getRunningMenuItemId() == item.getItemId()) {
            if (!item.highlighted) {
                textView.setBackgroundColor(activePlugin.getUiItemHeight(75));
            } else {
                NinePatchDrawable np = (NinePatchDrawable) activity.getResources()
                        .getDrawable(R.drawable.ribbon_btn_pressed);
                np.setColorFilter(item.normalColor, PorterDuff.Mode.MULTIPLY);

                PluginHelper.setViewBackground(textView, np);
            }
        } else {
            if (item.highlighted) {
                PluginHelper.setViewBackground(textView,
                        StateDrawables.createNinePatchStateDrawable(
                                R.drawable.ribbon_btn_pressed,
                                R.drawable.ribbon_btn,
                                item.normalColor,
                                activity));
            } else {
                PluginHelper.setViewBackground(textView,
                        createButtonStateDrawable(activePlugin.getUiItemHeight(75), Color.TRANSPARENT));
            }
        }

        // A click on the running item cancels it; a click on any other item cancels a pending
        // outbox launch and runs that item.
        textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Logger.logUser(DEBUG, TAG, "User clicked ribbonItem " + item.getItemId() + " " + item.getName()
                                                    + " currentRunningMenuItem: " + eventHandler.getRunningMenuItemId(), true);
                                            // When the current task is waiting and has output, a
                                            // Yes/No dialog shows its input parameters, and Yes
                                            // sends the cancel. The return stops the cancel just
                                            // below from firing before the user answers. Every
                                            // cancel uses request code101 and the task type's code
                                            // as the result code.
                                            if (eventHandler.getRunningMenuItemId() == item.getItemId()) {
                                                // clicked item is running -> cancel it
                                                Logger.log(DEBUG, TAG, "onclick ribbon, current running menuitem id IS clicked menuitem id");
                                                String msg = "";
                                                if (eventHandler.isCurrentTaskWaiting()) {
                                                    msg = "Task is required";
                                                    Logger.log(DEBUG, TAG, msg);
                                                    if (eventHandler.getCurrentTask().hasOutput()) {
                                                        msg = "cancel text " + eventHandler.getCurrentTask().getInputParams();
                                                        Logger.log(DEBUG, TAG, msg);
                                                        TintAlertDialogBuilder alertbox = new TintAlertDialogBuilder(activity, pluginTheme);
                                                        alertbox.setCancelable(false);
                                                        alertbox.setMessage(eventHandler.getCurrentTask().getInputParams());
                                                        alertbox.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface arg0, int arg1) {
                                                                activePlugin.cancelOutboxLaunch();
                                                                dispatchEvent(RunNextTaskMode.CancelEvent, StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
                                                            }
                                                        });
                                                        alertbox.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface arg0, int arg1) {
                                                                // close dialog
                                                                arg0.cancel();
                                                            }
                                                        });
                                                        alertbox.create().show();
                                                        return;
                                                    } else {
                                                        msg = "No cancel text";
                                                        Logger.log(DEBUG, TAG, msg);
                                                    }
                                                } else {
                                                    msg = "Task is not required";
                                                    Logger.log(DEBUG, TAG, msg);
                                                }

                                                // Reached when no confirmation is needed; this
                                                // cancels at once.
                                                activePlugin.cancelOutboxLaunch();

                                                dispatchEvent(RunNextTaskMode.CancelEvent, StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);

                                            } else {
                                                Logger.log(DEBUG, TAG, "onclick ribbon, current running menuitem id IS NOT clicked menuitem id");
                                                activePlugin.cancelOutboxLaunch();
                                                Logger.log(DEBUG, TAG, "onclick ribbon, set outboxlaunch canceled done");
                                                runMenuItem(item, false);
                                                Logger.log(DEBUG, TAG, "onclick ribbon, run selectedmenuitem done");
                                            }
                                        }
                                    }
        );

        // Long-press shows the item through ItemLongClickToast, and only named items get that
        // listener.
        if (item.getName().length() > 0) {
            textView.setOnLongClickListener(new ItemLongClickToast(this, item));
        }

        // A resource icon is tinted over its shape (SRC_ATOP) with backgroundColor, dimmed when
        // the item is checked and the device is offline, and placed above the text.
        if (item.iconResId != -1) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), item.iconResId);
            BitmapDrawable icon = new BitmapDrawable(getResources(), bm);
            int backgroundColor = item.backgroundColor;
            if (!online && item.checked) {
                backgroundColor = blendColor(backgroundColor, 75);
            }
            icon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }

        // A visible item also gets an image above the text, which replaces any icon set just
        // above. Without a cached bitmap, a white drawable tinted with backgroundColor shows until
        // ImageLoader delivers the image; a cached bitmap is drawn with alpha 75 when the item is
        // checked and the device is offline.
        if (item.visible) {
            if (item.bitmap == null) {
                Drawable dr = getResources().getDrawable(R.drawable.white);
                dr.setColorFilter(item.backgroundColor, PorterDuff.Mode.SRC_ATOP);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                ImageLoader.showMenuItemDrawable(textView, activePlugin.getPluginId(), item, this);
            } else {
                BitmapDrawable dr = new BitmapDrawable(getResources(), item.bitmap);
                if (!online && item.checked) {
                    dr.setAlpha(75);
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
            }
        }

        // A position other than Top or Bottom builds the view but never adds it.
        if (position == RibbonPosition.Bottom) {
            bottomRibbonLayout.addView(textView);
            Logger.log(DEBUG, TAG, "BottomRibbon width now: " + bottomRibbonLayout.getMeasuredWidth());
        } else if (position == RibbonPosition.Top) {
            topRibbonLayout.addView(textView);
            Logger.log(DEBUG, TAG, "TopRibbon width now: " + topRibbonLayout.getMeasuredWidth());
        }
    }

    /**
     * Flat rectangles: pressedColor for the pressed or focused state, normalColor otherwise. The
     * empty state set goes last because a StateListDrawable uses the first entry that matches, and
     * an empty set matches every state.
     */
    private StateListDrawable createButtonStateDrawable(int pressedColor, int normalColor) {
        StateListDrawable srd = new StateListDrawable();

        GradientDrawable gdNormal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, normalColor});
        gdNormal.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable gdPressed = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{pressedColor, pressedColor});
        gdPressed.setShape(GradientDrawable.RECTANGLE);

        srd.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        srd.addState(new int[]{android.R.attr.state_focused}, gdPressed);
        srd.addState(new int[]{}, gdNormal);
        return srd;
    }

    /**
     * Shows the logout area only when the plugin's ribbon style block exists and is enabled;
     * otherwise the area is GONE.
     */
    private void setupLogoutButton() {
        logoutLayout = (LinearLayout) findViewById(R.id.toptitle_logout);

        TextBlock item = activePlugin.getRibbonStyle();

        // The image comes from setImageForView, while the text colour and size come from the
        // block's shadow settings.
        if (item != null && item.enabled) {
            ImageView imageView = setImageForView(item, R.id.toptitle_logout_image);

            Logger.log(DEBUG, TAG, "doLogOutButton - activePluginBackgroundColor : " + pluginTheme.getBackgroundColor());

            TextView txtOut = (TextView) findViewById(R.id.toptitle_logout_text);
            txtOut.setTextColor(item.shadow.color);
            txtOut.setTextSize(item.shadow.size);

            // An empty title turns into a single space at size 1, so the text view stays in the
            // layout but takes no visible room.
            if (item.isTitleEmpty()) {
                txtOut.setText(" ");
                txtOut.setTextSize(1f);
            } else {
                txtOut.setText(PluginHelper.urlDecode(item.getTitle()));
            }

            PluginHelper.setViewBackground(logoutLayout,
                    createButtonStateDrawable(activePlugin.getUiItemHeight(75), Color.TRANSPARENT));

            logoutLayout.setVisibility(View.VISIBLE);
            logoutLayout.setClickable(true);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds one ribbon from scratch, and only when the plugin enables that ribbon. caller is
     * used only for logging.
     */
    final void drawRibbon(RibbonPosition ribbonPosition, String caller) {
        String msg = "doRibbon type: " + ribbonPosition + " use parentlevel " + menuLevel.getMenuLevel() + " and caller was: " + caller;
        Logger.log(DEBUG, TAG, msg);

        if ((ribbonPosition == RibbonPosition.Bottom && activePlugin.hasBottomRibbon) || (ribbonPosition == RibbonPosition.Top && activePlugin.hasTopRibbon)) {
            int itemWidth = 0;
            int currentWidth = 0;

            msg = "doRibbon " + ribbonPosition + " with parentLevel " + menuLevel.getMenuLevel();
            Logger.log(DEBUG, TAG, msg);

            int screenWidth = getScreenWidth();

            ArrayList<PluginMenuItem> ribbonMenuItems = new ArrayList<>();

            ArrayList toArray = getRibbonItems(ribbonPosition);

            int itemCount = 0;
            if (ribbonPosition == RibbonPosition.Bottom) {
                bottomRibbonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{activePlugin.bottomRibbonColor, activePlugin.bottomRibbonTextColor});
                bottomRibbonLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_bottomribbon);

                // The slot count starts at the configured value (bottomRibbonHeight here,
                // topRibbonHeight for the top) and is lowered to the number of items when there
                // are fewer. Example: a width of 1080 with 4 slots and 3 items gives 3 slots of
                // 360 pixels each.
                itemCount = activePlugin.bottomRibbonHeight;
                if (toArray.size() > 0 && toArray.size() < itemCount) {
                    itemCount = toArray.size();
                }

                // Integer division, so up to itemCount-1 pixels are lost here; the last-item rule
                // below gives them back when every item fits.
                itemWidth = (int) screenWidth / itemCount;
            } else if (ribbonPosition == RibbonPosition.Top) {
                Logger.log(DEBUG, TAG, "PluginMenuRibbonType.Top new btnDrawableNormal");
                topRibbonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{activePlugin.topRibbonColor, activePlugin.topRibbonTextColor});
                topRibbonLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_topribbon);

                itemCount = activePlugin.topRibbonHeight;
                if (toArray.size() > 0 && toArray.size() < itemCount) {
                    itemCount = toArray.size();
                }
                itemWidth = (int) screenWidth / itemCount;
            }


            // removeAllViews clears the previous buttons, so repeated draws, from onResume, online
            // changes or rotation, do not pile up.
            if (hideRibbonIfEmpty(toArray, ribbonPosition)) {
                if (ribbonPosition == RibbonPosition.Bottom) {
                    PluginHelper.setViewBackground(bottomRibbonLayout, bottomRibbonDrawable);
                    bottomRibbonLayout.removeAllViews();

                    bottomRibbonBgLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_bottomribbonbgr);

                    bottomRibbonBgLayout.setVisibility(View.VISIBLE);

                } else if (ribbonPosition == RibbonPosition.Top) {
                    PluginHelper.setViewBackground(topRibbonLayout, topRibbonDrawable);
                    Logger.log(DEBUG, TAG, "set topRibbon visibility to VISIBLE");
                    topRibbonLayout.removeAllViews();

                    topRibbonBgLayout = (LinearLayout) findViewById(R.id.Plugin_Main_View_layout_topribbonbgr);

                    topRibbonBgLayout.setVisibility(View.VISIBLE);
                }

                // Equal to the item count only when no more items exist than the configured slots.
                final int CUSTOM_RIBBON_ITEM_COUNT = itemCount;
                for (final Iterator it = toArray.iterator(); it.hasNext(); ) {
                    final PluginMenuItem element = (PluginMenuItem) it.next();
                    if (it.hasNext()) {
                        currentWidth += itemWidth;
                        addRibbonItem(element, itemWidth, ribbonPosition);
                    } else {
                        // Example: a width of 1000 and 3 items that fit give itemWidth 333, so the
                        // first two add up to 666 and the last gets 334. When there are more items
                        // than slots, every item keeps itemWidth and the row is wider than the
                        // screen.
                        if (CUSTOM_RIBBON_ITEM_COUNT == toArray.size()) {
                            // last item takes the remaining width
                            itemWidth = screenWidth - currentWidth;
                            addRibbonItem(element, itemWidth, ribbonPosition);
                        } else {
                            addRibbonItem(element, itemWidth, ribbonPosition);
                        }
                    }
                }
            }
        } else {
            Logger.log(DEBUG, TAG, "ribbon " + ribbonPosition + " not active");
        }
    }

    /**
     * Rebuilds the subtitle row from the TopSubTitle items of the current level, one text view of
     * equal weight for each.
     */
    final void drawSubtitle() {
        if (subtitleLayout == null) {
            subtitleLayout = (LinearLayout) this.findViewById(R.id.toptitle_subtitle);
        }

        subtitleLayout.setVisibility(View.VISIBLE);
        subtitleLayout.removeAllViews();

        ArrayList<PluginMenuItem> subItems = new ArrayList<PluginMenuItem>();

        for (final Iterator it = menuLevel.getMenuItems().iterator(); it.hasNext(); ) {
            final PluginMenuItem element = (PluginMenuItem) it.next();

            if (element.itemType == UiElementType.TopSubTitle) {
                subItems.add(element);
            }
        }

        for (final Iterator it = subItems.iterator(); it.hasNext(); ) {
            final PluginMenuItem subtitle = (PluginMenuItem) it.next();

            TextView textView = new TextView(this);
            textView.setMaxLines(1);
            String name = "";
            String align = "";
            // The name is split with ITEM_SPLITTER: the first part is the text and the second the
            // alignment. A name that does not split is shown in full and aligned left, and parts
            // after the second are ignored.
            String[] itembCode = AppUtils.ITEM_SPLITTER.split(subtitle.getName());
            if (itembCode.length > 1) {
                name = itembCode[0];
                align = itembCode[1];
            } else {
                name = subtitle.getName();
                align = "left";
            }
            textView.setText(PluginHelper.urlDecode(activePlugin.replaceGetResources(name)));
            textView.setTextSize(subtitle.readAttributeAlt(0));
            textView.setTextColor(subtitle.readAttributeOr(0, activePlugin.getUiCount()));
            textView.setLayoutParams(new TableRow.LayoutParams(PluginHelper.invalidId(), TableRow.LayoutParams.WRAP_CONTENT, 1f));
            textView.setGravity(Gravity.CENTER);

            textView.setBackgroundColor(subtitle.normalColor);

            // Alignment words are compared without regard to case; anything other than left or
            // right centres the text, and this replaces the CENTER gravity set above.
            if (align.equalsIgnoreCase("left")) {
                textView.setGravity(Gravity.LEFT);
            } else if (align.equalsIgnoreCase("right")) {
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setGravity(Gravity.CENTER);
            }

            subtitleLayout.addView(textView);
        }
    }

    /**
     * Posts MenuRefreshRunnable to the UI thread, so worker threads may call it too; the drawing
     * happens later, not during this call.
     */
    private void drawCurrentMenuLevel() {
        Logger.log(DEBUG, TAG, "drawCurrentMenuLevel SO WE ARE USING STYLE " + menuLevel.getStyle("drawCurrentMenuLevel run") + " and level " + menuLevel.getMenuLevel());

        // Once finishActivity has set closing, redraws stop, so callbacks that arrive late do not
        // draw over a closing screen.
        if (closing) {
            Logger.log(DEBUG, TAG, "Plugin is closing, don't draw menus!");
            return;
        }

        activity.runOnUiThread(new MenuRefreshRunnable(this));
    }

    /**
     * Styles the title bar from the plugin's TopTitleStyle and then sets up the logout button. An
     * exception is only logged, and it can leave the title partly set up.
     */
    final void setupTopTitle() {
        if (activePlugin.hasTopTitle) {

            try {
                Logger.log(DEBUG, TAG, "Plugin has Top title");

                topTitleLayout = (LinearLayout) findViewById(R.id.toptitle);

                // The debug long-click listener is attached only in debug mode.
                if (AppUtils.isDebugMode()) {
                    topTitleLayout.setOnLongClickListener(new DebugLongClickListener(this));
                }

                TopTitleStyle topTitleStyle = activePlugin.getTopTitleUi();
                topTitleStyle.applyBackground(topTitleLayout);

                ImageView topTitleArrows = (ImageView) findViewById(R.id.toptitle_arrows);

                topTitleArrows.setVisibility(View.GONE);

                topTitleText = (TextView) findViewById(R.id.toptitle_text);
                topTitleStyle.applyTitle(topTitleText);

                topTitleImage = (ImageView) findViewById(R.id.toptitle_image);

                // The icon is shown aligned to the start and with bounds adjusted; without it the
                // image view is GONE.
                if (topTitleStyle.showIcon) {
                    topTitleImage.setScaleType(ImageView.ScaleType.FIT_START);
                    Logger.log(DEBUG, TAG, "SET TOPTTITLE ICON");
                    topTitleImage.setImageBitmap(topTitleStyle.getIcon());
                    topTitleImage.setAdjustViewBounds(true);
                } else {
                    topTitleImage.setVisibility(View.GONE);
                }

                setupLogoutButton();

            } catch (Exception e) {
                Logger.log(DEBUG, TAG, "Plugin set Top title catch " + e.getMessage());
            }
        } else {
            Logger.log(DEBUG, TAG, "Plugin has no Top title");

            // Without a top title, the whole title layout is hidden, and with it the logout
            // button.
            LinearLayout topTitlebReg = (LinearLayout) this.findViewById(R.id.toptitle);
            topTitlebReg.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the ribbon buttons of the given position from the current level.
     */
    private ArrayList getRibbonItems(RibbonPosition ribbonPosition) {
        UiElementType uiElementType = null;

        if (ribbonPosition == RibbonPosition.Bottom) {
            uiElementType = UiElementType.BottomRibbonButton;
        } else if (ribbonPosition == RibbonPosition.Top) {
            uiElementType = UiElementType.TopRibbonButton;
        } else {
            Logger.log(DEBUG, TAG, "unknown");
        }

        ArrayList toArray = new ArrayList<PluginMenuItem>();
        for (final Iterator it = menuLevel.getMenuItems().iterator(); it.hasNext(); ) {
            final PluginMenuItem element = (PluginMenuItem) it.next();
            if (element.itemType == uiElementType) {
                toArray.add(element);
            }
        }

        // If menuitems is empty, get from rootlevel
        if (toArray.size() == 0) {
            // Falls back to the root level when the current level has no buttons of this type, so
            // the root ribbon stays in place in sub-levels that define none.
            for (final Iterator<PluginMenuItem> mit =
                 activePlugin.getRootMenuLevel().getMenuItems().iterator();
                 mit.hasNext(); ) {
                final PluginMenuItem mitem = mit.next();
                if (mitem.itemType == uiElementType) {
                    toArray.add(mitem);
                }
            }
        }

        return toArray;
    }

    /**
     * Current width of the default display in pixels; it changes on rotation, which is why
     * onConfigurationChanged redraws the ribbons.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        return screenWidth;
    }

    /**
     * menuLevel takes the plugin's previous level before the check. A level number equal to
     * StatusCodes.unsetValue means there is no parent, so the screen closes through
     * finishAndClose; caller is only used for logging.
     */
    private void goBackAndSetParentLevel(String caller) {
        menuLevel = activePlugin.findPreviousLevel(menuLevel);
        if (menuLevel.getMenuLevel() == StatusCodes.unsetValue) {
            finishAndClose();
        } else {
            Logger.log(DEBUG, TAG, "goBackAndSetParentLevel");
            drawCurrentMenuLevel();
        }
    }

    /**
     * Sets up the views once from onCreate and ends by running the plugin's entry item. Both null
     * checks only log, and the code goes on after them.
     */
    private void initializeViews(String caller) {
        Logger.log(DEBUG, TAG, "Initialize caller:" + caller);
        if (activePlugin == null) {
            Logger.log(DEBUG, TAG, " UpCodeController.activePlugin() == null ");
        }
        if (PluginController.getNetworkState() == null) {
            Logger.log(DEBUG, TAG, " PluginController.getmInetMgr() == null  ");
        }

        mainLayout = (LinearLayout) this.findViewById(R.id.Plugin_Main_View_layout);

        Logger.log(DEBUG, TAG, "OnCreate activePluginBackgroundColor:" + pluginTheme.getBackgroundColor());
        // A gradient is used only when the two theme background colours differ; otherwise the
        // background is one flat colour.
        if (pluginTheme.getBackgroundColor() != pluginTheme.getBackgroundColor2()) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{pluginTheme.getBackgroundColor(), pluginTheme.getBackgroundColor2()});
            gd.setShape(GradientDrawable.RECTANGLE);
            PluginHelper.setViewBackground(mainLayout, gd);
        } else {
            mainLayout.setBackgroundColor(this.pluginTheme.getBackgroundColor());
        }

        setupTopTitle();

        menuViewLayout = (LinearLayout) this.findViewById(R.id.Plugin_MenuView);
        taskFrameLayout = (FrameLayout) this.findViewById(R.id.plugin_task_frame_layout);
        taskFrameLayout.setVisibility(View.GONE);

        Logger.log(DEBUG, TAG, "new ProgressDialogHandler");
        progressDialogHandler = new ProgressDialogHandler(activity);
        Logger.log(DEBUG, TAG, "new ProgressDialogHandler done");

        // layout id on ribbon background, becomes visible only if we have ribbon
        topRibbonBgLayout = (LinearLayout) activity.findViewById(R.id.Plugin_Main_View_layout_topribbonbgr);
        topRibbonBgLayout.setVisibility(View.GONE);
        bottomRibbonBgLayout = (LinearLayout) activity.findViewById(R.id.Plugin_Main_View_layout_bottomribbonbgr);
        bottomRibbonBgLayout.setVisibility(View.GONE);

        // The spot colour (from getUiHeight) must differ from the background: if it matches, black
        // is used, or gray when the background itself is black.
        int downloadSpotColor = activePlugin.getUiHeight();
        if (downloadSpotColor == pluginTheme.getBackgroundColor()) {

            if (downloadSpotColor == Color.BLACK) {
                downloadSpotColor = Color.GRAY;
            } else {
                downloadSpotColor = Color.BLACK;
            }
        }
        progressSpot = (ImageView) findViewById(R.id.toptitle_progressbarSpot);
        progressSpot.setVisibility(View.INVISIBLE);
        progressSpot.setImageResource(R.drawable.video_rec);
        progressSpot.setColorFilter(downloadSpotColor, PorterDuff.Mode.MULTIPLY);

        // The entry item and the outbox flag are read before menuLevel is reset to the root level.
        PluginMenuItem item = activePlugin.getCurrentMenuEntry();
        boolean skipWIthoutChecking = activePlugin.isOutboxLaunch();
        menuLevel = activePlugin.getRootMenuLevel();
        // onResume has not yet read the online state, and a checked entry item needs it
        online = PluginController.checkOnline("MenuActivity initializeViews");
        // A null entry item still goes to EventHandler, and a checked entry item is refused while
        // offline.
        runMenuItem(item, skipWIthoutChecking);
    }

    /**
     * Prepares the web view area: tinted progress bar, a debug text view shown only to the
     * Developer role, and MyWebView set up with this activity as both of its listeners.
     */
    final void initializeWebView(Activity activity) {
        Logger.log(DEBUG, TAG, "initializeWebView");

        webViewMain = (RelativeLayout) activity.findViewById(R.id.Plugin_WebViewMain);
        setupProgressBar(activity);

        debugText = (TextView) activity.findViewById(R.id.Plugin_Main_View_webview_textview);

        debugText.setText("for debug");
        debugText.setTextColor(Color.WHITE);
        debugText.setBackgroundColor(Color.BLACK);

        if (AppUtils.getUserRole() != UserRole.Developer) {
            debugText.setVisibility(View.GONE);
        }

        webView = (MyWebView) activity.findViewById(R.id.Plugin_Main_View_webview);
        webView.initialize(progressBar, this.activity, this.activity);
    }

    /**
     * Starts a prepared run item according to the type of ri.data. An Intent is started for a
     * result with code101, and that result returns through onActivityResult. A null item or null
     * data is handed to RunItemRunnable on a new thread.
     */
    public void runRunItem(RunItem ri, boolean reservation) {
        Logger.log(DEBUG, TAG, "runRunItem start");

        if (ri != null && ri.data != null) {
            if (ri.data.getClass() == Intent.class) {
                Logger.log(DEBUG, TAG, "************ startActivityForResult ************ ");
                setScreenMode(ri.item.uiMode, "start intent task");
                refreshSubmenuLevel("startActivityForResult refresh");
                startActivityForResult((Intent) ri.data, StatusCodes.code101);
            } else {
                // Non-intent data with reservation set opens the task: Dialog mode starts
                // DialogForFragmentActivity with the task type code and the task, and any other
                // mode puts the data as a Fragment into taskFrameLayout. Both open the running
                // item's level first.
                if (reservation && ri.data.getClass() != Intent.class) {
                    if (ri.item == null) {
                        Logger.logWithLevel(DEBUG, TAG, "runitem or runitem task null", Log.ERROR);

                    } else {
                        Logger.log(DEBUG, TAG, "confirmToRunTask FragmentTransaction 1");


                        PluginViewMode taskType = ri.item.uiMode;
                        setScreenMode(taskType, "start fragment task");

                        if (taskType == PluginViewMode.Dialog) {
                            setParentLevel("startActivityForResult refresh", eventHandler.getRunningMenuItem());
                            Intent intent = new Intent(activity, DialogForFragmentActivity.class);
                            intent.putExtra("myAction", ri.item.getTaskType().getCode());
                            intent.putExtra("task", ri.item);
                            startActivityForResult(intent, StatusCodes.code101);
                        } else {
                            setParentLevel("startActivityForResult refresh", eventHandler.getRunningMenuItem());

                            // ri.data must be a Fragment here, or the cast throws.
                            FragmentManager mfragmentManager = fragmentManager;
                            FragmentTransaction fragmentTransaction = mfragmentManager.beginTransaction();
                            fragmentTransaction.replace(taskFrameLayout.getId(), (Fragment) ri.data);
                            fragmentTransaction.commit();

                            // Only the exact string "false" hides the top progress, so "False" or
                            // any other value shows it.
                            String showTopProgress = PluginHelper.findValueOrDefault(ri.item.getMenuParams(activity), "TopProgress", "true");
                            if (showTopProgress.equals("false")) {
                                eventHandler.showTopProgress(false);
                            } else {
                                eventHandler.showTopProgress(true);
                            }
                        }

                        Logger.log(DEBUG, TAG, "SET framelayot visible here");
                    }
                } else {
                    Logger.log(DEBUG, TAG, "************ onActivityResult ************ ");

                    // Non-intent data without reservation is treated as a finished result, handled
                    // by ActivityResultRunnable on a new thread.
                    new Thread(new ActivityResultRunnable(this, ri)).start();
                }
            }
        } else {
            Logger.log(DEBUG, TAG, "runItem.object == null");
            new Thread(new RunItemRunnable(this, ri, reservation)).start();
        }
    }

    /**
     * Works only after initializeViews has assigned mainLayout.
     */
    public void setKeepScreenOn(boolean on) {
        mainLayout.setKeepScreenOn(on);
    }

    /**
     * Posts UrlWebViewRunnable on the UI thread of the activity passed in, which need not be this
     * one.
     */
    public void runItemOnUiThread(ContentSourceType sourceType, Activity fragmentActivity, String action, String mimetype, ArrayList itemParams) {
        UrlWebViewRunnable runnable = new UrlWebViewRunnable(this, action, mimetype, itemParams, sourceType);
        fragmentActivity.runOnUiThread(runnable);
    }

    /**
     * Starts a new thread for each call and keeps no reference to it.
     */
    public void runInBackground(String action, String mimetype) {
        WebViewEventRunnable runnable = new WebViewEventRunnable(this, action, mimetype);
        new Thread(runnable).start();
    }


    /**
     * Reads launch parameters from the text between the "upcodeaction:(" marker and the last ')'
     * in the string; text without the marker is ignored.
     */
    public void handleUpcodeAction(String decodedValue) {
        String menuid = "-1";
        String menuitemid = "-1";
        String eventid = "-1";
        String skipEvent = "false";

        String event = "upcodeaction:(";
        int startIndex = decodedValue.indexOf("upcodeaction:(");
        if (startIndex == -1) {
            event = "upcodeaction:(";
            startIndex = decodedValue.indexOf("upcodeaction:(");
        }

        // Example: "upcodeaction:()" gives startIndex 14 and endIndex 14, so params is empty,
        // every key takes its default, and launchTask returns without doing anything.
        if (startIndex > -1) {
            startIndex = startIndex + event.length();
            // The search uses the last ')' in the whole string, so any text after the marker's
            // closing parenthesis that holds another ')' is read as part of the parameters.
            int endIndex = decodedValue.lastIndexOf(")");
            if (endIndex < startIndex) {
                return;
            }
            String params = decodedValue.substring(startIndex, endIndex);

            // Resources are substituted before parsing; missing ids default to -1, and skipEvent
            // is true only when it equals "true" without regard to case.
            ArrayList values = PluginHelper.parseKeyValues(PluginController.getInstance().replaceGetResources(params));
            menuid = PluginHelper.findValueOrDefault(values, "menuid", "-1");
            menuitemid = PluginHelper.findValueOrDefault(values, "menuitemid", "-1");
            skipEvent = PluginHelper.findValueOrDefault(values, "skipEvent", "false");
            eventid = PluginHelper.findValueOrDefault(values, "eventid", "-1");

            launchTask(menuid, menuitemid, skipEvent.equalsIgnoreCase("true"), eventid);
        }
    }

    /**
     * Does nothing when webView has not been assigned, as happens when initializeWebView never
     * ran.
     */
    public void destroyWebView() {
        if (webView != null) webView.onDestroyClient();
    }

    /**
     * Adds percent, read as a hex byte, to the top byte of the colour. Example: 75 becomes "4b"
     * and then 0x4B000000, so 0x00202020 becomes 0x4B202020, while an opaque 0xFF202020 wraps
     * round to 0x4A202020. percent must stay at 127 or below, since "80000000" and higher overflow
     * parseInt and throw.
     */
    public int blendColor(int color, int percent) {
        // adds percent to the alpha byte of the color
        String ga = Integer.toHexString(percent);
        String colora = ga + "000000";
        return color + Integer.parseInt(colora, 16);
    }

    /**
     * Called by the network state listener that onResume registers; it stores the flag and
     * rebuilds the ribbons.
     */
    @Override
    public void onStateChanged(boolean online) {
        Logger.log(DEBUG, TAG, "onStateChange" + online);
        this.online = online;
        updateOnlineStateToUi();
    }

    /**
     * Returns -1 for text that does not parse, null included, so a real "-1" cannot be told apart
     * from a failure.
     */
    public long parseLongOrDefault(String value) {
        long val = -1;
        try {
            val = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * closing is set first so queued redraws stop; then the splash plays if enabled, any outbox
     * launch is cancelled, and the activity finishes.
     */
    public void finishActivity() {
        closing = true;
        Logger.log(DEBUG, TAG, "doFinish");
        activePlugin.playSplashIfEnabled();
        activePlugin.cancelOutboxLaunch();

        finish();
    }

    /**
     * Switches from the menu to the task frame, looking up both views first if the fields are
     * still null.
     */
    @Override
    public void onShown() {
        Logger.log(DEBUG, TAG, "onFragmentActivityCreated ");

        if(this.menuViewLayout == null) {
            menuViewLayout = (LinearLayout) this.findViewById(R.id.Plugin_MenuView);
        }

        if (this.taskFrameLayout == null) {
            taskFrameLayout = (FrameLayout) this.findViewById(R.id.plugin_task_frame_layout);
        }
        menuViewLayout.setVisibility(View.GONE);
        taskFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns up to three ids into an action: an event id wins, then a menu with or without an item,
     * then an item alone; an empty string counts as -1.
     */
    public void launchTask(String menuIdS, String menuItemIdS, boolean skipEvent, String eventIdS) {
        long menuItemIdL = -1;
        long menuIdL = -1;
        long eventIdL = -1;

        // Parsing goes in order item, menu, event, and a failure resets only eventIdL. Example:
        // "5", "abc" and "" leave item 5 and menu -1, so item 5 is launched without changing the
        // menu.
        try {
            if (menuItemIdS.length() > 0) {
                menuItemIdL = Long.parseLong(menuItemIdS);
            } else {
                menuItemIdL = -1;
            }

            if (menuIdS.length() > 0) {
                menuIdL = Long.parseLong(menuIdS);
            } else {
                menuIdL = -1;
            }

            if (eventIdS.length() > 0) {
                eventIdL = Long.parseLong(eventIdS);
            } else {
                eventIdL = -1;
            }
        } catch (NumberFormatException e) {
            eventIdL = -1;
        }

        // An event id runs that event directly through EventHandler, and menuid and menuitemid are
        // ignored.
        if (eventIdL != -1) {
            PluginEvent event = activePlugin.findEventById(eventIdL);
            eventHandler.runEvent(event, false, null);
            return;
        }

        // With both ids, the menu is switched first and then the item is looked up and run below;
        // if the switch is refused, nothing runs.
        if (menuIdL > -1 && menuItemIdL > -1) {
            Logger.log(DEBUG, TAG, "doLaunchTask Launch menuitemid " + menuItemIdL + " from menu " + menuIdL);

            if (!activePlugin.setCurrentMenuId(menuIdL)) {
                Logger.log(DEBUG, TAG, "doLaunchTask Can't set menu");
                return;
            }
        } else if (menuIdL > -1 && menuItemIdL == -1) {
            Logger.log(DEBUG, TAG, "doLaunchTask Launch menu " + menuIdL);
            if (!activePlugin.setCurrentMenuId(menuIdL)) {
                Logger.log(DEBUG, TAG, "doLaunchTask Can't set menu");
                return;
            } else {
                runMenuItem(null, skipEvent);
                return;
            }
        } else if (menuIdL == -1 && menuItemIdL > -1) {
            Logger.log(DEBUG, TAG, "doLaunchTask Launch menuitem " + menuItemIdL);
        } else {
            return;
        }

        PluginMenuItem menuItem = activePlugin.getMenuItem(menuItemIdL);

        runMenuItem(menuItem, skipEvent);
    }

    /**
     * With a ribbon style, a Yes/No dialog takes its title, message and icon from the plugin; Yes
     * logs out and finishes only when exitOnConfirm is true.
     */
    public void showLogoutDialog(final boolean exitOnConfirm) {
        if (activePlugin.hasRibbonStyle()) {
            TextBlock ribbonStyle = activePlugin.getRibbonStyle();

            TintAlertDialogBuilder alertbox = new TintAlertDialogBuilder(activity, pluginTheme);

            String msgg = "set alertBox color " + pluginTheme.getBackgroundColor() + " textcolor" + activePlugin.getUiCount();
            Logger.log(DEBUG, TAG, msgg);
            alertbox.setTitle(ribbonStyle.getTitle());
            alertbox.setIcon(new BitmapDrawable(getResources(), activePlugin.getTopTitleBitmap()));
            alertbox.setCancelable(false);
            alertbox.setMessage(ribbonStyle.getDescription());
            alertbox.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    activePlugin.logOut();

                    if (exitOnConfirm) {
                        Logger.log(DEBUG, TAG, "<<<<<<<<< FINISH doLogOut Exit");
                        finish();
                    }
                }
            });
            alertbox.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // close dialog
                    arg0.cancel();
                }
            });

            alertbox.create().show();
        } else {
            // Without a ribbon style, the user is logged out and the activity finishes at once,
            // whatever the value of exitOnConfirm.
            activePlugin.logOut();
            finish();
        }

    }

    /**
     * Stores the new title as the description of the current run item and then feeds a normal-next
     * result (code101 with the task type code), which moves the event on as if an activity had
     * returned.
     */
    @Override
    public void onTitleChanged(String newTitle) {
        Logger.log(DEBUG, TAG, "CloseButtonPressed " + newTitle);
        eventHandler.getCurrentRunItem().description = newTitle;

        onActivityResult(StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
    }

    /**
     * Sets result code104 with the outbox intent built for styleName; the caller receives it when
     * this activity finishes.
     */
    public void setResultWithAction() {
        Intent returnIntent = this.activePlugin.createOutboxIntent(this.styleName);
        this.setResult(StatusCodes.code104, returnIntent);
    }

    /**
     * Same path as onTitleChanged, with the response text as the description.
     */
    @Override
    public void onItemSelected(ResponseItem item) {
        Logger.log(DEBUG, TAG, "onWebRequestDone " + item.result);
        eventHandler.getCurrentRunItem().description = item.result;
        onActivityResult(StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
    }

    /**
     * Click handler for a button inside a list row: the row two parents up carries a ListRowHolder
     * tag holding the item.
     */
    public void myClickHandler(View reservationLayout) {
        LinearLayout subHolder = (LinearLayout) reservationLayout.getParent();
        LinearLayout menuListItemView = (LinearLayout) subHolder.getParent();
        ListRowHolder holder = (ListRowHolder) menuListItemView.getTag();

        PluginMenuItem mitem = holder.item;

        subHolder.refreshDrawableState();

        if (mitem != null) {
            long parentId = -1;
            // The name must split into exactly 4 parts. Button1 reads the 4th part and Button2 the
            // 3rd; the part is split into a pair, and its second piece is parsed as a long, which
            // throws if it is not numeric.
            if (mitem.itemType == UiElementType.Button1) {
                String[] itembCode = AppUtils.ITEM_SPLITTER.split(mitem.getName());
                if (itembCode.length == 4) {
                    String[] pluginVarName = AppUtils.PAIR_SPLITTER.split(itembCode[3]);
                    if (pluginVarName.length > 1) {
                        if (pluginVarName[1] != null && pluginVarName[1].length() > 0) {
                            parentId = Long.parseLong(pluginVarName[1]);
                        }
                    }
                }
            } else if (mitem.itemType == UiElementType.Button2) {
                String[] itembCode = AppUtils.ITEM_SPLITTER.split(mitem.getName());
                if (itembCode.length == 4) {
                    String[] pluginVarName = AppUtils.PAIR_SPLITTER.split(itembCode[2]);
                    if (pluginVarName.length > 1) {
                        if (pluginVarName[1] != null && pluginVarName[1].length() > 0) {
                            parentId = Long.parseLong(pluginVarName[1]);
                        }
                    }
                }
            }

            // The parsed value only decides whether the item runs and is not passed on; a value of
            // exactly -1, or a missing one, runs nothing.
            if (parentId != -1) {
                runMenuItem(mitem, false);
            }
        }

    }

    /**
     * Same as the Button1 rule in myClickHandler, but applied to every item type.
     */
    public void myClickHandler2(View view) {
        LinearLayout subHolder = (LinearLayout) view.getParent();
        LinearLayout menuListItemView = (LinearLayout) subHolder.getParent();
        ListRowHolder holder = (ListRowHolder) menuListItemView.getTag();

        PluginMenuItem mitem = holder.item;

        subHolder.refreshDrawableState();

        if (mitem != null) {
            long parentId = -1;
            String[] itembCode = AppUtils.ITEM_SPLITTER.split(mitem.getName());
            if (itembCode.length == 4) {
                String[] pluginVarName = AppUtils.PAIR_SPLITTER.split(itembCode[3]);
                if (pluginVarName.length > 1) {
                    if (pluginVarName[1] != null && pluginVarName[1].length() > 0) {
                        parentId = Long.parseLong(pluginVarName[1]);
                    }
                }
            }

            if (parentId != -1) {
                runMenuItem(mitem, false);
            }
        }

    }

    /**
     * Same path as onTitleChanged, with the message as the description.
     */
    @Override
    public void onMessage(String message) {
        Logger.log(DEBUG, TAG, "onFragmentCanceled " + message);
        eventHandler.getCurrentRunItem().description = message;
        onActivityResult(StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
    }

    /**
     * Every result is passed on as a normal-next step. The fragment callbacks and the back key
     * call this directly with code101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchEvent(RunNextTaskMode.NormalNext, requestCode, resultCode, data);
    }

    public void onClickTopTitle(View view) {
    }

    /**
     * Asks for confirmation and exits after a confirmed logout.
     */
    public void onClickTopTitleLogout(View view) {
        showLogoutDialog(true);
    }

    public void onClickTopTitleOutbox(View view) {

    }

    /**
     * Ribbon widths depend on the screen width at draw time, so both ribbons are rebuilt after a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawRibbon(RibbonPosition.Top, "onConfigurationChanged");
        drawRibbon(RibbonPosition.Bottom, "onConfigurationChanged");
    }


    /**
     * Order matters: window features, then the content view, then the fields, because
     * initializeViews looks up views and uses activity and eventHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(DEBUG, TAG, "First line in onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_ui_mainview_activity);
        this.closing = false;

        this.fragmentManager = this.getSupportFragmentManager();

        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Must come before initializeViews, which passes activity to ProgressDialogHandler and
        // finds views through it.
        this.activity = this;

        try {
            // If construction fails, the exception is logged and the activity finishes.
            this.eventHandler = new EventHandler(this);
        } catch (PluginException e) {
            Logger.logWithLevel(DEBUG, TAG, "onCreate EventHandler catch " + e.getMessage(), Log.ERROR);
            finish();
            return;
        }
        // TESTMODE changes only logging here.
        Bundle b = getIntent().getExtras();
        boolean isTestMode = false;
        if (b != null) {
            isTestMode = b.getBoolean("TESTMODE");
        }

        if (isTestMode) {
            Logger.log(DEBUG, TAG, "run MenuActivity in test mode");
        }

        try {
            activePlugin = PluginController.getInstance().getActivePlugin();

            pluginTheme = activePlugin.getUiState();
            initializeViews("MenuActivity onCreate");
        } catch (PluginException e) {
            Logger.log(DEBUG, TAG, "onCreate PluginException :" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log(DEBUG, TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs the tapped adapter item unless EventHandler has locked the UI.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, final int position, long id) {
        String msg = "";
        Logger.log(DEBUG, TAG, "onItemClick");

        // With an active ribbon, a logged-in user is needed: a null, empty or "none" image store
        // result finishes the activity and shows a toast.
        if (activePlugin.isRibbonActive()) {
            ResponseItem response = activePlugin.getImageStore();
            if (response == null || response.result == null || response.result.length() == 0 || response.result.equals("none")) {
                Logger.log(DEBUG, TAG, "We don't have logged in user");
                finish();
                activity.runOnUiThread(new InvalidUserToastRunnable(this));
                return;
            }
        }

        if (!this.eventHandler.isUiLocked()) {
            Logger.log(DEBUG, TAG, "onItemClick NOT UILOCKED");

            PluginMenuItem menuItem = (PluginMenuItem) parent.getItemAtPosition(position);

            try {
                if (menuItem != null) {
                    String msgg = "User clicked menuitem " + menuItem.getItemId() + " " + menuItem.getName();
                    Logger.logUser(DEBUG, TAG, msgg, true);
                    runMenuItem(menuItem, false);
                } else {
                    Logger.logWithLevel(DEBUG, TAG, "null menuitem", Log.ERROR);
                }
            } catch (Exception e) {
                msg = "OnItemClick exception " + e.getMessage();
                Logger.logWithLevel(DEBUG, TAG, msg, Log.ERROR);
            }
        } else {
            Logger.log(DEBUG, TAG, "onItemClick UILOCKED");
        }
    }

    /**
     * Always returns true, so the long press is consumed and no click follows; a locked UI ignores
     * it.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
        if (!this.eventHandler.isUiLocked()) {
            try {

                PluginMenuItem mitem = (PluginMenuItem) parent.getItemAtPosition(position);

                // Items marked showOnlineStatus get a dialog offering to delete their offline
                // content.
                if (mitem != null && mitem.showOnlineStatus) {

                    TintAlertDialogBuilder alertbox = new TintAlertDialogBuilder(activity, pluginTheme);
                    alertbox.setIcon(new BitmapDrawable(getResources(), activePlugin.getTopTitleBitmap()));
                    alertbox.setCancelable(false);
                    alertbox.setMessage("Delete offline content for " + mitem.getName());
                    alertbox.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // On a successful delete, the item is reset and setParentLevel
                            // redraws, opening the item's level only if it still has items or a
                            // web view.
                            boolean wasdeleted = activePlugin.deleteOnlineContent(mitem, menuLevel);
                            if (wasdeleted) {
                                mitem.reset("delete online content for menuitem  " + mitem.getItemId());
                                setParentLevel("deleteOnlineContent true - refresh ui", mitem);
                            }
                        }
                    });
                    alertbox.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // close dialog
                            arg0.cancel();
                        }
                    });
                    alertbox.create().show();
                } else if (mitem != null) {
                    if (mitem.hasEvent() && mitem.getEvent().getMessage().length() > 0) {
                        Toast.makeText(getBaseContext(), activePlugin.replaceGetResources(PluginHelper.urlDecode(mitem.getEvent().getMessage())), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Logger.logWithLevel(DEBUG, TAG, "onItemLongClick " + e.getMessage(), Log.ERROR);
            }
        } else {
            Logger.log(DEBUG, TAG, "onItemLongClick UILOCKED");
        }
        return true;
    }

    /**
     * Handles the back key itself without calling super.onKeyDown; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(DEBUG, TAG, "onKeyDown " + this.eventHandler.isUiLocked() + " currentMEnuLevel: " + menuLevel.getMenuLevel());
        String msg = "";
        Logger.log(DEBUG, TAG, "onKeyDown");
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Logger.log(DEBUG, TAG, "KeyEvent.KEYCODE_BACK getRunningMenuItemid:" + eventHandler.getRunningMenuItemId());
            // With no running item (id 0) and no started event, back moves up a level while the
            // level number is above the root menu id, and otherwise closes through finishAndClose.
            if (eventHandler.getRunningMenuItemId() == 0 && !eventHandler.isEventStarted()) {
                if (menuLevel.getMenuLevel() > activePlugin.getRootMenuId()) {
                    navigateToPreviousLevel();
                } else {
                    finishAndClose();
                }
            } else {
                Logger.log(DEBUG, TAG, "eventHandler.getRunningMenuItemid() != 0");
                // While a task runs, back cancels it as a ribbon tap does, with a confirmation
                // when the task waits and has output, but without cancelling an outbox launch.
                if (eventHandler.isCurrentTaskWaiting()) {
                    Logger.log(DEBUG, TAG, "currentTaskIsRequired");
                    if (eventHandler.getCurrentTask().hasOutput()) {
                        Logger.log(DEBUG, TAG, "eventHandler.getCurrentRunItemTask().CancelText.length() > 0 -> so dialog");
                        TintAlertDialogBuilder alertbox = new TintAlertDialogBuilder(activity, pluginTheme);
                        alertbox.setCancelable(false);
                        alertbox.setMessage(eventHandler.getCurrentTask().getInputParams());
                        alertbox.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                dispatchEvent(RunNextTaskMode.CancelEvent, StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
                            }
                        });
                        alertbox.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // close dialog
                                arg0.cancel();
                            }
                        });
                        alertbox.create().show();

                    } else {
                        Logger.log(DEBUG, TAG, "eventHandler.getCurrentRunItemTask().CancelText.length() length zero");
                        dispatchEvent(RunNextTaskMode.CancelEvent, StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
                    }
                } else {
                    msg = "current Task is not required, runNextTask from event";
                    Logger.log(DEBUG, TAG, msg);

                    // A task that is not waiting is skipped forward as a normal result, not
                    // cancelled.
                    onActivityResult(StatusCodes.code101, eventHandler.getCurrentTask().getTaskType().getCode(), null);
                }
            }
            // Returned for every back press, whichever branch ran.
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Unregisters the network listener under the plugin id, matching the registration in onResume.
     */
    @Override
    protected void onPause() {
        Logger.log(DEBUG, TAG, "onPause");
        super.onPause();
        if (PluginController.getNetworkState() != null && activePlugin != null) {
            PluginController.getNetworkState().unregisterListener(activePlugin.getPluginId(), this);
        }
    }

    @Override
    protected void onRestart() {
        Logger.log(DEBUG, TAG, "onRestart");

        super.onRestart();
    }

    /**
     * Reads the active plugin and theme again, registers for network changes, redraws the ribbons
     * and hides the soft keyboard; with no active plugin, or on a PluginException, the activity
     * finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(DEBUG, TAG, "onResume start, online state: " + this.online);

        try {
            if (PluginController.getInstance().hasActivePlugin()) {
                activePlugin = PluginController.getInstance().getActivePlugin();
                pluginTheme = activePlugin.getUiState();
                // Registering returns the current online state, so online is fresh before the
                // ribbons are redrawn.
                this.online = PluginController.getNetworkState().registerListener(activePlugin.getPluginId(), this);

                updateOnlineStateToUi();

                Logger.log(DEBUG, TAG, "hide keyboard");

                // The keyboard is hidden only when some view has focus, since hiding needs that
                // view's window token.
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }

            } else {
                Logger.log(DEBUG, TAG, "onResume no activePlugin -> finish");
                finish();
            }

            Logger.log(DEBUG, TAG, "onResume, online state: " + this.online);
        } catch (PluginException e) {
            e.printStackTrace();
            Logger.log(DEBUG, TAG, "PluginException :" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onStart() {
        Logger.log(DEBUG, TAG, "onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.log(DEBUG, TAG, "onStop");

        super.onStop();
    }

    /**
     * After a cancel, the screen mode goes back to NoTask, and a non-web-view level without valid
     * items is left through goBackAndSetParentLevel, which may close the screen.
     */
    public void onEventCanceled(String reason) {
        String msg = "eventCanceled, set screen mode to notask and drawCurrentMenuLevel ";
        Logger.log(DEBUG, TAG, msg);
        setScreenMode(PluginViewMode.NoTask, "Event canceled, because: " + reason);
        if (menuLevel.getStyle("event canceled check,  go back one level if not webview and no items (srv)") != ViewType.WebView) {
            Logger.log(DEBUG, TAG, "Event ended current level is not webview");
            if (!menuLevel.hasValidMenuItem()) {
                Logger.log(DEBUG, TAG, "We don't have valid menuitems for menulevel and event canceled -> go back");
                goBackAndSetParentLevel("event ended");
            }
        }
        // The level is drawn again after this, even when goBackAndSetParentLevel has already drawn
        // it.
        progressDialogHandler.sendEmptyMessage(ProgressMessage.ContinueWebView.getCode());
        drawCurrentMenuLevel();

    }

    /**
     * After an event ends: a null item resets to the root level (a web view level is kept), an
     * item with sub-items or a web view level opens it, a plugin with an expiry time steps back one level, and
     * anything else just redraws.
     */
    public void onEventEnded(PluginMenuItem runningMenuItem, String reason) {
        String msg = "eventEnded, set screen mode to notask and setparentlevel";
        Logger.log(DEBUG, TAG, msg);
        setScreenMode(PluginViewMode.NoTask, "Event ended, because: " + reason);

        // The web view is told to continue before any level is chosen.
        progressDialogHandler.sendEmptyMessage(ProgressMessage.ContinueWebView.getCode());
        if (runningMenuItem == null) {
            Logger.log(DEBUG, TAG, "eventEnded case 1");
            msg = "eventEnded runningMenuItem == null";
            setParentLevel(msg, runningMenuItem);
        } else if (runningMenuItem.getSubItems().getMenuItems().size() > 0 || runningMenuItem.getSubItems().getStyle("eventEnded") == ViewType.WebView) {
            Logger.log(DEBUG, TAG, "eventEnded case 2");
            msg = "eventEnded";
            setParentLevel(msg, runningMenuItem);
        } else if (activePlugin.hasExpiryTime()) {
            Logger.log(DEBUG, TAG, "eventEnded case 3 outbox launch");
            goBackAndSetParentLevel("event ended");
        } else {
            // just draw menulevel
            Logger.log(DEBUG, TAG, "eventEnded case 4, just draw menulevel");
            drawCurrentMenuLevel();
        }

    }

    /**
     * The item's level opens once its online menu has items, as setParentLevel decides.
     */
    public void onEventEndedOnlineMenu(PluginMenuItem runningMenuItem, String reason) {
        String msg = "eventEndedOnlineMenu2, set screen mode to notask and setparentlevel";
        Logger.log(DEBUG, TAG, msg);
        setScreenMode(PluginViewMode.NoTask, "Event ended, because: " + reason);

        progressDialogHandler.sendEmptyMessage(ProgressMessage.ContinueWebView.getCode());
        // setParentLevel ends with a redraw whether or not the level changes.
        setParentLevel(msg, runningMenuItem);
    }

    /**
     * Does nothing unless the plugin has a current menu.
     */
    public void navigateToPreviousLevel() {
        Logger.log(DEBUG, TAG, "key down, parent id " + menuLevel.getMenuLevel());

        if (activePlugin.getCurrentMenu() != null) {
            goBackAndSetParentLevel("navigateToPreviousMenuLevel");
        }
    }

    /**
     * The single route to EventHandler for task results, cancels included, always with this
     * activity.
     */
    protected void dispatchEvent(RunNextTaskMode menuEventType, int requestCode, int resultCode, Intent data) {
        eventHandler.handleTaskResult(this.activity, menuEventType, requestCode, resultCode, data);
    }

}
