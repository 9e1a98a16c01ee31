package app.audio;

import java.util.function.Function;

/** A sort key picked by kind. Kind 0: the number of channels in an AudioFormat channel mask. */
public final class ChannelSortKey implements Function<Object, Integer> {
    public final int kind;

    public ChannelSortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public Integer apply(Object value) {
        switch (kind) {
            case 0:
                return Integer.bitCount((Integer) value);
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
