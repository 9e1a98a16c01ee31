package H1;

import java.util.ArrayList;
import java.util.List;

/** A subtitle extractor's state: the samples parsed so far and the time output resumes from. */
public abstract class i_2 {
    public final List<h> c = new ArrayList<>();
    /** -9223372036854775807 (unset) writes every sample. */
    public long j = -9223372036854775807L;

    /** Writes one sample to the output. */
    public abstract void f(h sample);
}
