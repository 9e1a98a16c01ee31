package app.bridge2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PcmFrameBufferTest {
    @Test
    public void rejectsRatesAndChannelCountsOutsideTheRange() {
        assertThrows(IllegalArgumentException.class, () -> new PcmFrameBuffer(7999, 1));
        assertThrows(IllegalArgumentException.class, () -> new PcmFrameBuffer(96001, 1));
        assertThrows(IllegalArgumentException.class, () -> new PcmFrameBuffer(48000, 3));
    }

    @Test
    public void decodesLittleEndianSamplesAndCountsFrames() {
        PcmFrameBuffer buffer = new PcmFrameBuffer(8000, 2);
        buffer.enqueue(new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF});
        assertArrayEquals(new short[] {0x1234, -1}, (short[]) buffer.chunks.getFirst());
        assertEquals(1, buffer.writtenFrames);
    }

    @Test
    public void rejectsPartialFramesAndChunksOverTheJitterWindow() {
        PcmFrameBuffer buffer = new PcmFrameBuffer(8000, 2);
        assertThrows(IllegalArgumentException.class, () -> buffer.enqueue(new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> buffer.enqueue(new byte[6]));
        // 800 frames of 4 bytes is the jitter window at 8000 Hz; one frame more is refused.
        buffer.enqueue(new byte[800 * 4]);
        assertThrows(IllegalArgumentException.class, () -> buffer.enqueue(new byte[801 * 4]));
    }

    @Test
    public void refusesWritesPastTheBackpressureLimitAndAfterEndOfStream() {
        PcmFrameBuffer buffer = new PcmFrameBuffer(8000, 1);
        // The limit is 2 s less the jitter window: 15200 frames at 8000 Hz.
        for (int i = 0; i < 19; i++) buffer.enqueue(new byte[800 * 2]);
        IllegalStateException full = assertThrows(IllegalStateException.class, () -> buffer.enqueue(new byte[2]));
        assertEquals("PCM_BACKPRESSURE", full.getMessage());
        buffer.endOfStream = true;
        IllegalStateException ended = assertThrows(IllegalStateException.class, () -> buffer.enqueue(new byte[2]));
        assertEquals("PCM_EOS", ended.getMessage());
    }

    @Test
    public void consumeAdvancesWithinTheHeadChunkAndDropsItWhenRead() {
        PcmFrameBuffer buffer = new PcmFrameBuffer(8000, 2);
        buffer.enqueue(new byte[8]);
        buffer.enqueue(new byte[4]);
        assertThrows(IllegalArgumentException.class, () -> buffer.consume(1));
        assertThrows(IllegalArgumentException.class, () -> buffer.consume(6));
        buffer.consume(2);
        assertEquals(2, buffer.readOffset);
        buffer.consume(2);
        assertEquals(1, buffer.chunks.size());
        assertEquals(0, buffer.readOffset);
        assertEquals(2, buffer.readFrames);
    }
}
