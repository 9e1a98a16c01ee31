/*
 * Comparator chosen by kind: kind 0 orders File objects by lastModified, and any other kind orders
 * ThreadSample objects by a fixed rank of their thread name. Both compare through
 * ComparisonUtils.compareNullable.
 */
package app.bridge2;

import java.io.File;
import java.util.Comparator;

import app.chain.ComparisonUtils;

public final class SortingComparator implements Comparator {
    public final int kind;

    public SortingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                return ComparisonUtils.compareNullable(
                        ((File)a).lastModified(), ((File)b).lastModified());
            default:
                Integer rankA = rank(((ThreadSample)a).threadName);
                Integer rankB = rank(((ThreadSample)b).threadName);

                return ComparisonUtils.compareNullable(rankA, rankB);
        }
    }

    private Integer rank(final String name) {
        // String switch: the hash picks a case and equals confirms it, so a different name with a
        // colliding hash still falls through. main ranks 0, flutter_ui 1, flutter_raster 2, and
        // every other name 3.
        switch (name.hashCode()) {
            case 3343801:
                if (name.equals("main")) {
                    return 0;
                }
                break;
            case 538244503:
                if (name.equals("flutter_ui")) {
                    return 1;
                }
                break;
            case 1971917568:
                if (name.equals("flutter_raster")) {
                    return 2;
                }
        }

        return 3;
    }
}
