/*
 * Registers an application-wide lifecycle callback for one activity, which forwards that
 * activity's resumes to it as Status.RESUMED and unregisters itself when the same activity is
 * destroyed. Only resumes that happen after attach are reported, so it must run before the first
 * onResume to see that one; each call adds another callback, so attaching twice reports each
 * resume twice.
 */
package startup.hooks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import callbacks.Status;
import callbacks.StatusListener;

/**
 * Reports an activity's resumes to the activity itself, when it is a StatusListener. The hook
 * removes itself once that activity is destroyed.
 */
public class ActivityHook {

    public static void attach(final Activity activity) {
        // Activities that do not implement StatusListener get no callback, so nothing is
        // registered that would later need removing.
        if (!(activity instanceof StatusListener)) return;
        final StatusListener listener = (StatusListener) activity;
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Identity check, because the Application reports every activity's lifecycle, not
                // only this one's.
                if (resumed == activity) {
                    listener.onStatusChanged(Status.RESUMED);
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
    }
}
