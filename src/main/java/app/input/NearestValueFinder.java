package app.input;

/** Picks from a set of supported values the one closest to a requested value. */
public final class NearestValueFinder {
    private NearestValueFinder() {
    }

    /** The value nearest to target; of two equally near, the first in the array. */
    public static int findNearestValue(int[] values, int target) {
        int best = values[0];
        for (int value : values) {
            if (Math.abs((long) value - target) < Math.abs((long) best - target)) {
                best = value;
            }
        }
        return best;
    }
}
