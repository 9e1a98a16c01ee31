/*
 * Checks through peeks that the input's first box is ftyp carrying the expected brand. If
 * skipInitialBox is false that check alone decides the result; if true, the scan steps past ftyp
 * and returns true at the first later box whose name matches the second constant, skipping every
 * other box by its body size. Short reads, undersized boxes or a wrong first box give false.
 */
package app.chain;

import java.io.IOException;

public abstract class Mp4BoxScanner {
    public static boolean scanForMoovBox(extractor.PeekableInput input, boolean skipInitialBox) throws IOException {
        buffer.ScratchBuffer scratch = new buffer.ScratchBuffer(16);
        boolean checkingFtyp = true;

        while (true) {
            scratch.reset(8);

            if (!input.peek(0, 8, true, scratch.data)) {
                return false;
            }

            long size = (long) scratch.readUnsignedInt();
            int name = scratch.readInt();
            int headerSize = 8;

            // Size 1 flags a 64-bit size in the next eight bytes, which makes the header 16 bytes.
            if (size == 1L) {
                if (!input.peek(8, 8, true, scratch.data)) {
                    return false;
                }

                size = scratch.readUnsignedLong();
                headerSize = 16;
            }

            if (size < (long) headerSize) {
                return false;
            }

            int bodySize = (int) (size - headerSize);

            if (checkingFtyp) {
                // 'ftyp'
                if (name != 1718909296) {
                    return false;
                }

                if (bodySize < 8) {
                    return false;
                }

                scratch.reset(4);
                input.peek(0, 4, false, scratch.data);

                // 'heic'
                if (scratch.readInt() != 1751476579) {
                    return false;
                }

                if (skipInitialBox) {
                    // The brand's four bytes are already peeked, so a size of 24 gives body 16 and
                    // skips 12.
                    bodySize -= 4;
                    input.advancePeek(bodySize, false);
                    checkingFtyp = false;
                    continue;
                }

                return true;
            } else if (name == 1836086884) { // 'mpvd'
                return true;
            }

            if (bodySize != 0) {
                input.advancePeek(bodySize, false);
            }
        }
    }
}
