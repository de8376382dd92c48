/*
 * Rebuilds the menu screen of a MenuActivity from its current menu level and screen mode, and it
 * touches views, so it has to run on the UI thread. The title, both ribbons and the subtitle are
 * redrawn first. Next the list, grid and web views are looked up and configured once, and the view
 * matching the level's style is shown with its adapter created or refreshed. Finally the title,
 * subtitle and layout visibility follow the screen mode.
 */
package fi.elratix.plugin.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import fi.elratix.plugin.PluginViewMode;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.RibbonPosition;
import fi.elratix.plugin.StateDrawables;
import fi.elratix.plugin.ViewType;
import fi.elratix.upcode.R;

// Refresh UI
class MenuRefreshRunnable implements Runnable {
    final MenuActivity activity;

    MenuRefreshRunnable(MenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupTopTitle();
        activity.drawRibbon(RibbonPosition.Top, "setParentLevel RefreshMenu");
        activity.drawRibbon(RibbonPosition.Bottom, "setParentLevel RefreshMenu");
        activity.drawSubtitle();
        // The null check means setup happens on the first refresh only; later refreshes reuse the
        // configured view and its listeners.
        if (activity.listView == null) {

            activity.listView = (ListView) activity.activity.findViewById(R.id.Plugin_Main_View_listview);
            activity.listView.setOnItemClickListener(activity.activity);
            activity.listView.setOnItemLongClickListener(activity.activity);

            // Three colour stops drawn right to left (transparent, highlight colour, transparent)
            // give a divider line that fades out at both ends.
            int[] colors = {0, activity.activePlugin.getHighlightColor(), 0};
            GradientDrawable divider =
                    new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);

            activity.listView.setDivider(divider);

            activity.listView.setSelector(StateDrawables.createFocusGradientStateDrawable(activity.activePlugin.getHighlightColor(), 0));
            activity.listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

            // Divider height is given in pixels, so the rows are separated by a 2 px line.
            activity.listView.setDividerHeight(2);
        }

        if (activity.gridView == null) {
            activity.gridView = (GridView) activity.activity.findViewById(R.id.Plugin_Main_View_gridView);
            activity.gridView.setOnItemClickListener(activity.activity);
            activity.gridView.setOnItemLongClickListener(activity.activity);

            activity.gridView.setSelector(StateDrawables.createFocusGradientStateDrawable(activity.pluginTheme.getBackgroundColor(), 0));

            activity.gridView.setCacheColorHint(Color.argb(0, 0, 0, 0));

            // The column count is read from the active plugin's grid settings only during this
            // one-time setup, so changes to it later are not applied by a refresh.
            activity.gridView.setNumColumns(activity.activePlugin.getGridSettings().columnCount);
            // Common
            activity.gridView.setHorizontalSpacing(3);
            activity.gridView.setVerticalSpacing(3);
        }

        if (activity.webViewMain == null)
        {
            activity.initializeWebView(activity.activity);
        }


        // Each matching style makes exactly one of the three content views visible. A style that
        // is none of ListView, GridView or WebView leaves all visibilities as they were.
        if (activity.menuLevel.getStyle("drawCurrentMenuLevel 1") == ViewType.ListView) {
            Logger.log(false, "MenuActivity", "Set ListView visible");
            activity.gridView.setVisibility(View.GONE);
            activity.webViewMain.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);

            // The list adapter is created on first use and stored in topRibbonView; after that,
            // only its items are replaced through updateItems.
            if (activity.listView.getAdapter() == null) {
                activity.topRibbonView = new ListViewAdapter(activity.activity, activity.menuLevel.getMenuItems(), activity.pluginTheme);
                activity.listView.setAdapter(activity.topRibbonView);
            } else {
                // Refresh
                activity.topRibbonView.updateItems(activity.menuLevel.getMenuItems());
            }
        } else if (activity.menuLevel.getStyle("drawCurrentMenuLevel 2") == ViewType.GridView) {
            Logger.log(false, "MenuActivity", "Set GridView visible");
            activity.listView.setVisibility(View.GONE);
            activity.webViewMain.setVisibility(View.GONE);
            activity.gridView.setVisibility(View.VISIBLE);

            if (activity.gridView.getAdapter() == null) {
                // The grid adapter is stored in bottomRibbonView in the same way and reused on
                // later refreshes.
                activity.bottomRibbonView = new GridViewAdapter(activity.activity, activity.menuLevel.getMenuItems(), activity.pluginTheme);
                activity.gridView.setAdapter(activity.bottomRibbonView);
            } else {
                // Refresh
                activity.bottomRibbonView.updateItems(activity.menuLevel.getMenuItems());
            }
        } else if (activity.menuLevel.getStyle("drawCurrentMenuLevel 3") == ViewType.WebView) {
            Logger.log(false, "MenuActivity", "Set WebView visible");
            activity.gridView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.GONE);
            activity.webViewMain.setVisibility(View.VISIBLE);
        }


        // FullScreen hides the title and subtitle bars where they exist, which leaves only the
        // content.
        if (activity.screenMode == PluginViewMode.FullScreen)
        {
            Logger.log(false, "MenuActivity", "drawTaskScreenMode fullscreen");
            if (activity.topTitleLayout != null)
                activity.topTitleLayout.setVisibility(View.GONE);

            if (activity.subtitleLayout != null)
            {
                activity.subtitleLayout.setVisibility(View.GONE);
            }
        }
        else if (activity.screenMode == PluginViewMode.Panel)
        {
            Logger.log(false, "MenuActivity", "drawTaskScreenMode panel");
            if (activity.topTitleLayout != null)
                activity.topTitleLayout.setVisibility(View.VISIBLE);
            // A missing subtitle layout ends the method early; nothing runs after this block
            // anyway.
            if (activity.subtitleLayout == null)
            return;

            activity.subtitleLayout.setVisibility(View.VISIBLE);
        }
        else if (activity.screenMode == PluginViewMode.NoTask || activity.screenMode == PluginViewMode.Dialog)
        {
            Logger.log(false, "MenuActivity", "setTaskScreenMode.NoTask : all menu things visible");
            // NoTask and Dialog show the top title only when the plugin has one, then hide the
            // task frame and show the menu layout.
            if (activity.activePlugin.hasTopTitle)
            {
                activity.topTitleLayout.setVisibility(View.VISIBLE);
            }
            activity.taskFrameLayout.setVisibility(View.GONE);
            activity.menuViewLayout.setVisibility(View.VISIBLE);
        }
        else {
            Logger.log(false, "MenuActivity", "drawTaskScreenMode unknown state, do nothing");
        }
    }
}
