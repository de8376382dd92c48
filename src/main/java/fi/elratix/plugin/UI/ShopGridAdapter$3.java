/*
 * Opens the info panel for one shop plugin when its grid item is tapped. It removes any panel
 * already shown and refills the adapter's shared optionsLayout with the dialog layout. It then
 * fills in the icon, name, version and description and hides the reinstall button. The panel
 * background and the cancel button are wired to close the panel, and the install button to install
 * this plugin. Finally the panel is attached to the activity's tab content and showingOptions is
 * set.
 */
package fi.elratix.plugin.UI;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.PluginInfo;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.upcode.R;

class ShopGridAdapter$3 implements View.OnClickListener{
  private final PluginInfo plugin;
  final ShopGridAdapter adapter;
	  
  ShopGridAdapter$3(ShopGridAdapter adapter, PluginInfo plugin){
	  this.adapter = adapter;
	  this.plugin = plugin;
  }
  
  public void onClick(View v){
    adapter.hideOptions();
    
    // Old children are removed first because inflating appends, and findViewById would otherwise
    // find the previous plugin's views.
    adapter.optionsLayout.removeAllViews();
    View.inflate(adapter.activity, R.layout.plugin_info_dialog_layout, adapter.optionsLayout);
    LinearLayout linearLayout = (LinearLayout) adapter.optionsLayout.findViewById(R.id.plugin_info_main_layout);
    linearLayout.setOnClickListener(new ShopGridAdapter$3$1(this));
    ImageView imageView = (ImageView) adapter.optionsLayout.findViewById(R.id.plugin_info_icon_imageView);
    imageView.setImageBitmap(this.plugin.icon);
    TextView textView = (TextView) adapter.optionsLayout.findViewById(R.id.plugin_info_header_textView);
    textView.setText(PluginUtils.toDisplayText(this.plugin.name));
    TextView versionText = (TextView) adapter.optionsLayout.findViewById(R.id.plugin_info_version_textView);
    // A plugin without a version hides the version line entirely rather than showing
    // "version:null".
    if(this.plugin.version != null)
    	versionText.setText("version:"+ this.plugin.version);
    else
    	versionText.setVisibility(View.GONE);
    textView = (TextView) adapter.optionsLayout.findViewById(R.id.plugin_info_description_textView);
    textView.setText(PluginUtils.toDisplayText(this.plugin.description));
    Button button = (Button) adapter.optionsLayout.findViewById(R.id.plugin_info_reinstall_button);
    button.setVisibility(View.GONE);
    button = (Button) adapter.optionsLayout.findViewById(R.id.plugin_info_cancel_button);
    button.setOnClickListener(new ShopGridAdapter$3$2(this));
    button = (Button) adapter.optionsLayout.findViewById(R.id.plugin_info_install_button);
    button.setOnClickListener(new ShopGridAdapter$3$3(this,plugin));
    adapter.activity.getTabHost().getTabContentView().addView(adapter.optionsLayout);
    adapter.showingOptions = true;
    
  }
}
