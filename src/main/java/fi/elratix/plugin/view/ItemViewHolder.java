/*
 * Plain holder for the views of one item row (container, icon, name, price, action button and
 * badge), so code that fills a row can keep its view references together.
 */
package fi.elratix.plugin.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemViewHolder {
  public LinearLayout container;
  public ImageView iconView;
  public TextView nameView;
  public TextView priceView;
  public Button actionButton;
  public ImageView badgeView;
}
