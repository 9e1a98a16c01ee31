package app.generation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.translation.NextBeamState;

import java.nio.FloatBuffer;

import org.junit.Test;

public class GenerationConfigTest {
    @Test
    public void stepSkipsPaddingKeepsTheBestBeamsAndEndsWhenAFinishedBeamLeads() {
        // Vocabulary 0..3: 0 pads, 3 ends. Two beams.
        GenerationConfig config = new GenerationConfig(4, 3, 0, 2);

        // Padding has the highest logit and is never taken; the two best other tokens open the beams.
        NextBeamState first = config.step(FloatBuffer.wrap(new float[] {10, 2, 1, 0}));
        assertArrayEquals(new int[] {0, 0}, first.parents);
        assertArrayEquals(new long[] {1, 2}, first.tokenIds);
        assertNull(first.completed);
        assertArrayEquals(new int[] {1}, config.beams.get(0).tokens);
        assertArrayEquals(new int[] {2}, config.beams.get(1).tokens);

        // Beam [1] ends with the best score; beam [2] goes on with its two tied tokens, the lower
        // parent * vocabSize + token first. The ended beam outranks every running one, so it completes.
        double runningScore = config.beams.get(1).score;
        NextBeamState second = config.step(FloatBuffer.wrap(new float[] {0, 0, 0, 5, 0, 1, 1, 0}));
        assertArrayEquals(new int[] {1, 1}, second.parents);
        assertArrayEquals(new long[] {1, 2}, second.tokenIds);
        assertArrayEquals(new int[] {1}, second.completed);
        assertArrayEquals(new int[] {2, 1}, config.beams.get(0).tokens);
        double logSum = Math.log(2 + 2 * Math.E);
        assertEquals(runningScore + 1 - logSum, config.beams.get(0).score, 1e-6);
    }
}
