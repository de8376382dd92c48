/*
 * Runnable that loads content into the menu activity's web view: it creates the web view if
 * needed, applies the progress bar type and settings, writes a counter and the resolved URL to the
 * debug text, then loads raw HTML, a resolved URL when online, or an "offline" placeholder page.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.ContentSourceType;
import fi.elratix.plugin.Logger;

import java.util.ArrayList;

class UrlWebViewRunnable implements Runnable {
     final MenuActivity activity;
     final ContentSourceType type;
     final ArrayList settings;
     final String progressBarType;
     final String url;

     UrlWebViewRunnable(MenuActivity activity, final String url, final String progressBarType, final ArrayList settings, final ContentSourceType type) {
          this.activity = activity;
          this.url = url;
          this.progressBarType = progressBarType;
          this.settings = settings;
          this.type = type;
     }
     @Override
     public void run() {
          Logger.debug(false, "MenuActivity", "setUrlForWebView ******** OPEN URL " + url);
          Logger.debug(false, "MenuActivity", "******** OPEN URL DECODED: " + url);
          // Initialisation runs only while webViewMain is null, so later runs reuse the existing
          // view.
          if (activity.webViewMain == null) {
               activity.initializeWebView(activity.activity);
          }
          activity.webView.setProgressBarType(progressBarType);
          activity.webView.setSettings(settings);
          // The debug text shows ribbonWidth before it is incremented, e.g. "3:<resolved url>",
          // and each run adds one.
          activity.debugText.setText(activity.ribbonWidth + ":" + activity.activePlugin.resolveText(url));
          activity.ribbonWidth++;
          // HtmlData loads the string as markup without resolving it and applies the theme
          // background; Url loads only when online; any other case, including Url while offline,
          // shows the offline page.
          if (type == ContentSourceType.HtmlData) {
               Logger.debug(false, "MenuActivity", "type == PluginTaskUrlForWebView.HtmlData");
               activity.webView.loadHtml(url);
               activity.webView.setBackgroundColor(activity.pluginTheme.getBackgroundColor());
          } else if (activity.online && type == ContentSourceType.Url) {
               Logger.debug(false, "MenuActivity", "type == PluginTaskUrlForWebView.Url");
               activity.webView.loadPage(activity.activePlugin.resolveText(url));
          } else {
               activity.webView.loadHtml("<html><body>offline</body></html>");
          }
     }
}
