/*
 * (byte) 0xBF is -65, so only the signed bytes -128 to -65, that is 0x80 to 0xBF, give false.
 */
package app.chain;

public abstract class Utf8Checks {
    public static boolean isNotContinuationByte(byte b) {
        return b > (byte) 0xBF;
    }
}
