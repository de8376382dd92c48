/*
 * Shows a status ball on an ImageView in response to handler messages. The SetGreenBall code
 * selects the green drawable given at construction, any other code selects the gray one, and the
 * view is then made visible. Because it changes a view, its messages must be handled on the thread
 * that owns that view.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import fi.elratix.upcode.R;

class StatusBallHandler extends Handler {

    final PluginItem owner;
    final ImageView ballView;
    final int greenBallResId;

    StatusBallHandler(PluginItem pluginItem, ImageView imageView, int resourceId) {
        owner = pluginItem;
        ballView = imageView;
        greenBallResId = resourceId;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.debug(false, "PluginItem", "drawOnlineContentStatus handle message " + message.what);
        ImageView targetView;
        int resourceId;

        if (message.what == BallMessage.SetGreenBall.getCode()) {
            Logger.debug(false, "PluginItem", "set green ball");
            targetView = ballView;
            resourceId = greenBallResId;
        } else {
            Logger.debug(false, "PluginItem", "set gray ball");
            targetView = ballView;
            resourceId = R.drawable.gray_ball;
        }

        targetView.setImageResource(resourceId);
        ballView.setVisibility(View.VISIBLE);
    }
}
