package app.automation;

import java.util.ArrayList;

/**
 * One location request under the name LocationHelper uses: `cache` holds what to call off when it
 * ends, `ready` marks it ended, `context` is told once it has ended. ServiceHolder uses the same
 * state as {@link LocationRequestState}.
 */
public class NodeTreeSnapshotter {
    public Object cache = new ArrayList<>();
    public boolean ready;
    public Object context;
}
