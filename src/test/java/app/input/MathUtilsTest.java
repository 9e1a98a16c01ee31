package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void checkedAdditionsThrowOnOverflowAndSaturatedMultiplyClamps() {
        assertEquals(Integer.MAX_VALUE, IntMathUtils.checkedAdd2(Integer.MAX_VALUE - 1, 1));
        assertThrows(ArithmeticException.class, () -> IntMathUtils.checkedAdd2(Integer.MAX_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> IntMathUtils.checkedAdd2(Integer.MIN_VALUE, -1));

        assertEquals(-1L, LongMathUtils.checkedAdd3(Long.MAX_VALUE, Long.MIN_VALUE));
        assertThrows(ArithmeticException.class, () -> LongMathUtils.checkedAdd3(Long.MAX_VALUE, 1));
        assertThrows(ArithmeticException.class, () -> LongMathUtils.checkedAdd3(Long.MIN_VALUE, -1));

        assertEquals(6L, LongMathUtils.saturatedMultiply(2, 3));
        assertEquals(Long.MAX_VALUE, LongMathUtils.saturatedMultiply(Long.MAX_VALUE / 2, 3));
        assertEquals(Long.MIN_VALUE, LongMathUtils.saturatedMultiply(Long.MAX_VALUE / 2, -3));
        // MIN_VALUE * -1 would wrap to itself; it saturates instead.
        assertEquals(Long.MAX_VALUE, LongMathUtils.saturatedMultiply(-1, Long.MIN_VALUE));
    }

    @Test
    public void roundingAndArgumentRules() {
        assertEquals(4, IntMathUtils.divide(7, 2));
        assertEquals(-3, IntMathUtils.divide(-7, 2));
        assertThrows(ArithmeticException.class, () -> IntMathUtils.divide(1, 0));

        assertEquals(-4L, LongMathUtils.divide(-7, 2, java.math.RoundingMode.FLOOR));
        assertEquals(4L, LongMathUtils.divide(7, 2, java.math.RoundingMode.HALF_EVEN));

        assertEquals(3, IntMathUtils.log2Ceiling(8));
        assertThrows(ArithmeticException.class, () -> IntMathUtils.log2Ceiling(6));
        assertThrows(IllegalArgumentException.class, () -> IntMathUtils.log2Ceiling(0));

        assertEquals(6L, LongMathUtils.gcd(12, 18));
        assertEquals(5L, LongMathUtils.gcd(0, 5));
        assertThrows(IllegalArgumentException.class, () -> LongMathUtils.gcd(-4, 6));
    }
}
