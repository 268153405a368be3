package callbacks;

/**
 * Life-cycle changes that ActivityHook reports to an attached activity.
 */
public enum Status {
    RESUMED
}
