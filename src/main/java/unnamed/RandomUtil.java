/*
 * Random integers and longs around a base value, drawn from one shared Random created when the
 * class loads.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
    private static Random random;

    static
    {
        random = new Random();
    }

    public static int randomInt(int baseValue, int maxOffset, boolean negativeOffsAllowed)
    {
        if (negativeOffsAllowed)
        {
            // nextInt() % maxOffset lies strictly between -maxOffset and maxOffset; maxOffset 0
            // throws ArithmeticException.
            return baseValue
                    + random.nextInt() % maxOffset;
        }
        else
        {
            // The sum is made non-negative, e.g. base 10 with offset -15 gives 5.
            return Math.abs(random.nextInt() % maxOffset
                    + baseValue);
        }
    }

    //ignores its arguments, always uses the range 900 +/- 2699
    public static long randomLong(long baseValue, long maxOffset, boolean negativeOffsAllowed)
    {
        return Math.abs(random.nextLong() % 2700L + 900L);
    }
}
