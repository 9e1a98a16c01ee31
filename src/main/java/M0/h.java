package M0;

/** Takes one value (what ChannelHandler's accept does with it depends on its kind). */
public interface h {
    void accept(Object value);
}
