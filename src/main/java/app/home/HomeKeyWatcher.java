/*
 * Listens for the system broadcast that closes system dialogs and turns its reason extra into
 * home, recent-apps or assist callbacks. The calls must come in order: setListener creates the
 * receiver, startWatching registers it only if it exists, and stopWatching unregisters and drops
 * it. After stopWatching, startWatching does nothing until setListener is called again.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    public HomeKeyListener listener;
    private HomeKeyReceiver receiver = null;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void startWatching() {
        // The receiver is registered as exported so broadcasts sent by the system can reach it.
        if (receiver != null)
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // Each call makes a new receiver, replacing any earlier one that was never registered.
        receiver = new HomeKeyReceiver();
    }

    public void stopWatching() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Broadcasts without a reason extra are ignored, as are reasons other than the
                // three matched below. Nothing is delivered while listener is null.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals("homekey")) {
                            listener.onHomePressed();
                        } else if (reason.equals("recentapps")) {
                            listener.onRecentAppsPressed();
                        } else if (reason.equals("assist")) {
                            listener.onAssistPressed();
                        }
                    }
                }
            }
        }

    }

    public interface HomeKeyListener {
        void onRecentAppsPressed();
        void onHomePressed();
        void onAssistPressed();
    }

}
