package app.callback;

import java.util.Map;

/** Takes the one reply a background collection produces. */
public interface Replier {
    void reply(Map snapshot);
}
