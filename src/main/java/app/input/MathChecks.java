package app.input;

/**
 * Argument and rounding checks of IntMathUtils and LongMathUtils.
 */
public final class MathChecks {

    private MathChecks() {
    }

    // Rounding mode UNNECESSARY was asked for, so an inexact result is an error.
    public static void checkRoundingUnnecessary(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }

    public static long checkNonNegative(String role, long x) {
        if (x < 0) {
            throw new IllegalArgumentException(role + " (" + x + ") must be >= 0");
        }
        return x;
    }
}
