/*
 * Callbacks a plugin screen implements: text and title output, error display, progress bars, menu
 * and start screen, and notices about external data and offline or online values. UiMessageHandler
 * turns incoming progress messages into calls on these methods.
 */
package fi.elratix.plugin;

public interface PluginView 
{
	public void addDataItem( PluginException exception) ;
	public void appendText(String text);
	public void showError( ResponseItem resItem);
	
	public void clearText();
	public void hideResults();
	
	// progressbar
	public void showProgressBar();
	public void hideProgressBar();
	public void setProgress2(final int percent); 
	
	public void showMessage(final String text);
	public void appendTitle(final String text);
	public void setStatusText(final String text);
	
	public void showMenu(SplashScreenSettings splashScreenSettings);
	public void showStartScreen();
	public void addOnlineValues(TopTitleStyle myTitle);
	
	public void setOnlineOptions(PluginUserInterface pui);
	public void showReady();

	public void setExternalDataProgress(ExternalDataFile hpf, int percent);
	public void hasExternalData();
	public void hasOfflineValues();
	public void hasOnlineValues();
}
