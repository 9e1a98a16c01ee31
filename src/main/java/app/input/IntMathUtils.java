package app.input;

import app.logging.LogFormatter;

import java.math.RoundingMode;

public abstract class IntMathUtils {
    /**
     * Divides with the result rounded toward positive infinity; e.g. divide(7, 2) = 4 and
     * divide(-7, 2) = -3. A zero divisor throws ArithmeticException.
     */
    public static int divide(int dividend, int divisor) {
        RoundingMode mode = RoundingMode.CEILING;
        // Dereferences mode so a null mode would throw before any work.
        mode.getClass();
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        } else {
            int div = dividend / divisor;
            // Carries the dividend's sign, since Java division truncates toward zero; -7 / 2 gives
            // -3 with remainder -1.
            int rem = dividend - (divisor * div);
            if (rem == 0) {
                return div;
            } else {
                // Only the sign bit is used: it is set exactly when the operand signs differ, i.e.
                // the true quotient is negative.
                int signum = dividend ^ divisor;
                boolean increment;
                switch (mode) {
                    case UNNECESSARY:
                        MathChecks.checkRoundingUnnecessary(rem == 0);
                        increment = false;
                        break;
                    case DOWN:
                        increment = false;
                        break;
                    case FLOOR:
                        if (signum >= 0) {
                            increment = false;
                        } else {
                            increment = true;
                        }
                        break;
                    case UP:
                        increment = true;
                        break;
                    case CEILING:
                        if (signum <= 0) {
                            increment = false;
                        } else {
                            increment = true;
                        }
                        break;
                    case HALF_DOWN:
                    case HALF_UP:
                    case HALF_EVEN: {
                        int absRem = Math.abs(rem);
                        int cmpRemToHalfDivisor = absRem - (Math.abs(divisor) - absRem);
                        if (cmpRemToHalfDivisor != 0) {
                            if (cmpRemToHalfDivisor > 0) {
                                increment = true;
                            } else {
                                increment = false;
                            }
                        } else {
                            if (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div & 1) != 0)) {
                                increment = true;
                            } else {
                                increment = false;
                            }
                        }
                        break;
                    }
                    default:
                        throw new AssertionError();
                }
                if (increment) {
                    // (signum >> 31) | 1 is -1 or +1, so the step moves in the quotient's
                    // direction.
                    return div + ((signum >> 31) | 1);
                } else {
                    return div;
                }
            }
        }
    }

    /**
     * Base-2 logarithm of a positive power of two, e.g. 8 gives 3. A value of zero or less throws
     * IllegalArgumentException, and the power-of-two test goes to checkRoundingUnnecessary.
     */
    public static int log2Ceiling(int value) {
        RoundingMode mode = RoundingMode.UNNECESSARY;
        if (value <= 0) {
            throw new IllegalArgumentException(LogFormatter.concat("x (", value, ") must be > 0"));
        }
        switch (mode) {
            case UNNECESSARY:
                MathChecks.checkRoundingUnnecessary(value > 0 & (value & (value - 1)) == 0);
                break;
            case DOWN:
            case FLOOR:
                break;
            case UP:
            case CEILING:
                return 32 - Integer.numberOfLeadingZeros(value - 1);
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN: {
                int leadingZeros = Integer.numberOfLeadingZeros(value);
                // -1257966797 is the largest power of sqrt(2) as an unsigned int
                return (31 - leadingZeros) + (((-1257966797 >>> leadingZeros) - value) >>> 31);
            }
            default:
                throw new AssertionError();
        }
        // Index of the highest set bit: 8 has 28 leading zeros, so 31 - 28 = 3.
        return 31 - Integer.numberOfLeadingZeros(value);
    }

    public static int checkedAdd2(int b, int c) {
        // Summed in long so the exact result exists. The int cast differs from it only on
        // overflow, e.g. Integer.MAX_VALUE + 1.
        long left = (long)b + (long)c;
        int out = (int)left;
        boolean r = left == out;
        if (!r) {
            throw new ArithmeticException("overflow: checkedAdd(" + b + ", " + c + ")");
        } else {
            return out;
        }
    }
}
