package J0;

import java.util.List;

/** Listener of a player's events (metadata, audio attributes, cues, timed metadata). */
public interface M_2 {
    void u(E_2 mediaMetadata);

    void e(d_2 audioAttributes);

    void x(L0.c_2 cueGroup);

    void G(G_2 metadata);

    void l(List cues);
}
