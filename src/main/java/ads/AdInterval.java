package ads;

public class AdInterval {
    static int intervalMinutes = 3;

    public static void setIntervalMinutes(int mins) {
        // Values under 2 become 2; the default stays 3 until set.
        if (mins < 2) mins = 2;
        if (mins >= 60) {
            //intervals of an hour or more are ignored
            return;
        }
        intervalMinutes = mins;
        System.out.println("====Ads Interval = " + intervalMinutes);
    }
}
