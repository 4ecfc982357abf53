/*
 * Static helpers for inclusive random integers, clamping and inclusive range checks.
 */
package app.game;

import java.util.Random;

public final class MathUtil {
  /**
   * Seeded from the clock, so sequences differ between runs.
   */
  private static Random random = new Random(System.currentTimeMillis());

  private MathUtil() {
  }

  /**
   * Bounds may come in either order. randomInt(5, 2) gives min 2 and span 4, so abs(nextInt() % 4)
   * is 0..3 and the result is 2..5.
   */
  public static int randomInt(int minArg, int maxArg) {
    int min = Math.min(minArg, maxArg);
    int span = Math.max(minArg, maxArg) - min + 1;
    return Math.abs(random.nextInt() % span) + min;
  }

  public static int clampInt(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }

  public static long clampLong(long value, long min, long max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }

  public static boolean inRange(int value, int min, int max) {
    return value >= min && value <= max;
  }
}
