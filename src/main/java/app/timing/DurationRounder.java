package app.timing;

public final class DurationRounder {

    // Rounds `n` down to a multiple of `bucket`.
    private static final long roundDown(long n, long bucket) {
        // Integer division truncates, and n is never negative here. For example, roundDown(73, 20)
        // is 60.
        return (n / bucket) * bucket;
    }

    /**
     * The returned value will be rounded down to the nearest bucket.
     * As duration grows bigger, the quantization becomes coarser.
     */
    public static final long bucketSize(long durationAsWeWant) {
        // Negative input gives 0, and 50000 or more gives 50000. Examples: 73 gives 60, 450 gives
        // 400, 1700 gives 1600 and 7300 gives 7000.
        if (durationAsWeWant < 0) {
            return 0;
        } else if (durationAsWeWant < 100L) {
            return roundDown(durationAsWeWant,  20L);
        } else if (durationAsWeWant < 1000L) {
            return roundDown(durationAsWeWant, 100L);
        } else if (durationAsWeWant < 2000L) {
            return roundDown(durationAsWeWant, 200L);
        } else if (durationAsWeWant < 5000L) {
            return roundDown(durationAsWeWant, 500L);
        } else if (durationAsWeWant < 10000L) {
            return roundDown(durationAsWeWant, 1000L);
        } else if (durationAsWeWant < 20000L) {
            return roundDown(durationAsWeWant, 2000L);
        } else if (durationAsWeWant < 50000L) {
            return roundDown(durationAsWeWant, 5000L);
        } else {
            return 50 * 1000L;
        }
    }

}
