package listener;

import com.app.lockscreeniosdemo.view.LockHomeView;

/**
 * Page changes, notification taps and passcode results inside one lock view.
 */
public interface ThemeListener {

    void setPage(LockHomeView.LockPage page);

    void onNotificationClick(String key, boolean open);

    void onEnterPassDone(boolean result);
}
