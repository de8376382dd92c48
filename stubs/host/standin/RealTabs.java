package standin;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up for Robolectric (not app code): on a device TabActivity.getTabHost() returns the
 * TabHost of the activity's layout, and its tabs switch their content when tapped. Robolectric's
 * own shadows hand out a new, detached TabHost and keep tabs in a list of their own. These shadows
 * implement nothing, so the real code runs. Enabled in src/test/resources/robolectric.properties.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
