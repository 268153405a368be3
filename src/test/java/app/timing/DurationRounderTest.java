/*
 * Checks DurationRounder.bucketSize at both ends of each range: a range's lower bound maps to
 * itself, and the value just below the next bound rounds down, for example 4999 to 4500 and 19999
 * to 18000.
 */
package app.timing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DurationRounderTest {

    @Test
    public void eachRangeRoundsDownToItsBucket() {
        long[][] durationAndBucket = {
                {0, 0}, {99, 80},
                {100, 100}, {999, 900},
                {1000, 1000}, {1999, 1800},
                {2000, 2000}, {4999, 4500},
                {5000, 5000}, {9999, 9000},
                {10000, 10000}, {19999, 18000},
                {20000, 20000}, {49999, 45000},
        };
        for (long[] row : durationAndBucket) {
            assertEquals("duration " + row[0], row[1], DurationRounder.bucketSize(row[0]));
        }
    }

    @Test
    public void outOfRangeDurationsAreClamped() {
        // Negative input clamps to 0, and 50000 or anything above it, up to Long.MAX_VALUE, clamps
        // to 50000.
        assertEquals(0, DurationRounder.bucketSize(-1));
        assertEquals(50000, DurationRounder.bucketSize(50000));
        assertEquals(50000, DurationRounder.bucketSize(Long.MAX_VALUE));
    }
}
