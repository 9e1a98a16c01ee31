package app.input;

import java.math.RoundingMode;

public abstract class LongMathUtils {
    /**
     * Multiplies, returning Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping on overflow.
     */
    public static long saturatedMultiply(long b, long c) {
        int leadingZeros = Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b) + Long.numberOfLeadingZeros(c) + Long.numberOfLeadingZeros(~c);
        // With more than 65 leading-bit zeros in total, the product fits in 64 bits and needs no
        // check.
        if (leadingZeros > 65) {
            return b * c;
        } else {
            // Long.MAX_VALUE, plus 1 when the signs differ, which wraps to Long.MIN_VALUE. This is
            // the bound matching the product's sign.
            long limit = ((b ^ c) >>> 63) + Long.MAX_VALUE;
            boolean tooFewBits = leadingZeros < 64;
            // Long.MIN_VALUE times -1 wraps to Long.MIN_VALUE and passes the division check, so
            // that case is caught here.
            boolean minValueCase = c == Long.MIN_VALUE & b < 0;
            if (!(tooFewBits | minValueCase)) {
                long result = b * c;
                if (b == 0 || result / b == c) {
                    return result;
                }
            }
            return limit;
        }
    }
    public static long divide(long dividend, long divisor, RoundingMode mode) {
        mode.getClass();
        long div = dividend / divisor;
        long rem = dividend - (divisor * div);
        if (rem == 0) {
            return div;
        } else {
            boolean increment;
            // -1 when the true quotient is negative and +1 otherwise. It is also the step added
            // when rounding away from div.
            int signum = (int) ((dividend ^ divisor) >> 63) | 1;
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
                    long absRem = Math.abs(rem);
                    // Compares |rem| with |divisor| - |rem|, i.e. the remainder against half the
                    // divisor without halving. For 7 / 2: 1 - (2 - 1) = 0, an exact tie.
                    long cmpRemToHalfDivisor = absRem - (Math.abs(divisor) - absRem);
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
                return div + signum;
            } else {
                return div;
            }
        }
    }
    public static long checkedAdd3(long b, long c) {
        long result = b + c;
        // Overflow needs same-sign operands and a sum whose sign differs from b's. Either test
        // failing rules it out.
        boolean s = ((b ^ c) < 0);
        boolean t = ((b ^ result) >= 0);
        boolean r = (s | t);
        if (!r) {
            throw new ArithmeticException("overflow: checkedAdd(" + b + ", " + c + ")");
        } else {
            return result;
        }
    }
    public static long gcd(long a, long b) {
        MathChecks.checkNonNegative("a", a);
        MathChecks.checkNonNegative("b", b);
        if (a == 0) {
            return b;
        }
        if (b == 0) {
            return a;
        }
        // Common powers of two are set aside here and restored at the end using the smaller shift.
        int i = Long.numberOfTrailingZeros(a);
        a = a >> i;
        int j = Long.numberOfTrailingZeros(b);
        b = b >> j;
        // binary gcd on the odd parts
        while (a != b) {
            long delta = a - b;
            // Equals delta when it is negative and 0 otherwise, so b becomes min(a, b) without a
            // branch.
            long minDeltaOrZero = delta & (delta >> 63);
            long absDelta = delta - minDeltaOrZero - minDeltaOrZero;
            b += minDeltaOrZero;
            // The difference of two odd numbers is even, so shifting out its zeros keeps a odd.
            a = absDelta >> Long.numberOfTrailingZeros(absDelta);
        }
        return a << Math.min(i, j);
    }
}
