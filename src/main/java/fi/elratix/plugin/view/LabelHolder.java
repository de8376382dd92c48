/*
 * Plain holder caching a single TextView reference for reuse.
 */
package fi.elratix.plugin.view;

import android.widget.TextView;

class LabelHolder {
    TextView label;

    LabelHolder() {
    }
}
