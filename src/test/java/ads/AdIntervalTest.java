/*
 * Checks setIntervalMinutes: 1 is raised to 2, 5 is kept, and 60 leaves the earlier 5 in place.
 */
package ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdIntervalTest {

    @Test
    public void keepsTheIntervalBetweenTwoMinutesAndAnHour() {
        AdInterval.setIntervalMinutes(1);
        assertEquals(2, AdInterval.intervalMinutes);
        AdInterval.setIntervalMinutes(5);
        assertEquals(5, AdInterval.intervalMinutes);
        AdInterval.setIntervalMinutes(60);
        assertEquals(5, AdInterval.intervalMinutes);
    }
}
