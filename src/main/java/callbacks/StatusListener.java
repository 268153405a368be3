package callbacks;

/**
 * Implemented by an activity that ActivityHook attaches to.
 */
public interface StatusListener {
    void onStatusChanged(Status status);
}
