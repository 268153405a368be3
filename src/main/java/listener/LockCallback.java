package listener;

/**
 * What the lock views ask of the service that shows them: the torch, the swipe that moves the
 * lock screen, and the unlock itself.
 */
public interface LockCallback {

    void turnFlashOn();

    void turnFlashOff();

    boolean isTorchOn();

    boolean isTorchActive();

    void onSwipeMove(float y);

    void onSwipeRelease(boolean unlock);

    void unlock();
}
