/*
 * Turns wall-clock time into game ticks of 40 ms and moves a game calendar forward by one second
 * per tick. advanceClock must be called repeatedly. After each call, timeText holds the hour and
 * minute as HH:MM.
 */
package unnamed;

public final class GameClock {
    private static long lastTime = System.currentTimeMillis();
    public static long elapsedTicks;
    private static int seconds = 0;
    public static int minutes = 0;
    public static int hours = 16;
    private static int days;
    private static int months;
    private static int years;
    public static String timeText = "";

    public static final void advanceClock() {
        long cur;
        // one tick every 40 ms
        if ((cur = System.currentTimeMillis()) - lastTime > 40L) {
            // Example: 100 ms since lastTime gives 2 ticks, and lastTime moves to cur minus 20.
            elapsedTicks += ((cur - lastTime) / 40L);
            seconds += (cur - lastTime) / 40L;
            // the milliseconds short of a whole tick carry over to the next call
            lastTime = cur - (cur - lastTime) % 40L;
        }

        // Each unit carries at most one into the next per call and then restarts at 0, so hours
        // run 0 to 23, days 0 to 30 and months 0 to 12.
        if (seconds > 59) {
            minutes++;
            seconds = 0;
        }
        if (minutes > 59) {
            hours++;
            minutes = 0;
        }
        if (hours > 23) {
            days++;
            hours = 0;
        }
        if (days > 30) {
            months++;
            days = 0;
        }
        if (months > 12) {
            years++;
            months = 0;
        }

        timeText = (hours < 10 ? "0" + hours : "" + hours) + (minutes < 10 ? ":0" + minutes : ":" + minutes);
    }
}
