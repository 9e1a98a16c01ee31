/*
 * A restriction made of a top-level expiry mode and end time, plus the sources that imposed it,
 * with id and name lists kept beside them. withoutExpired builds a new value for a given time: it
 * drops inactive sources and collapses duplicates by assistant id. isActiveAt judges the value as
 * a whole, and it also decides every source whose mode is neither "timed" nor
 * "until_user_release". toMap flattens everything into nested maps for output. All fields are
 * final, and pruning returns a fresh object.
 */
package app.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public class AppRestrictionValue {
    public AppRestrictionValue(
        String expiryMode,
        Long endsAt,
        List assistantIds,
        List assistantNames,
        List sources
    ) {
        Intrinsics.checkNotNullParameter(assistantIds, "assistantIds");
        Intrinsics.checkNotNullParameter(assistantNames, "assistantNames");
        Intrinsics.checkNotNullParameter(sources, "sources");
        this.expiryMode = expiryMode;
        this.endsAt = endsAt;
        this.assistantIds = assistantIds;
        this.assistantNames = assistantNames;
        this.sources = sources;
    }

    public final String expiryMode;
    public final Long endsAt;
    public final List assistantIds;
    public final List assistantNames;
    /**
     * sources is the only list withoutExpired reads. assistantIds and assistantNames are rebuilt
     * from it there and are not checked against it on construction.
     */
    public final List<AppRestrictionSourceValue> sources;

    /**
     * 去掉在 now 时已失效的来源，并按 assistantId 去重。
     */
    public final AppRestrictionValue withoutExpired(long now) {
        // With no sources the same instance is returned, so its id and name lists stay exactly as
        // given rather than being recomputed.
        if (sources.isEmpty()) return this;
        Collection collection = new ArrayList();
        Iterator iterator = sources.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) element;
            boolean active;
            // A timed source needs an end strictly after now. endsAt 1000 is dropped at now 1000
            // and kept at now 999. A timed source with a null endsAt is always dropped.
            if (Intrinsics.areEqual(it.expiryMode, "timed")) {
                active = it.endsAt != null && it.endsAt > now;
            } else if (Intrinsics.areEqual(it.expiryMode, "until_user_release")) {
                active = true;
            } else {
                // Any other mode, including null, takes the whole value's isActiveAt answer, not a
                // check of this source's own endsAt.
                active = isActiveAt(now);
            }
            if (active) collection.add(element);
        }
        // Map capacity is sized from the number of surviving sources but is never below 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(collection, 10));
        if (capacity < 16) capacity = 16;
        LinkedHashMap map = new LinkedHashMap(capacity);
        Iterator iterator2 = collection.iterator();
        while (iterator2.hasNext()) {
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) iterator2.next();
            // Putting an id that is already present replaces the value but keeps its first
            // position. For sources [A1 (id a), B, A2 (id a)] the result is [A2, B].
            map.put(it.assistantId, it);
        }
        List list = CollectionsKt.toList(map.values());
        List assistantIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            assistantIds.add(((AppRestrictionSourceValue) it2.next()).assistantId);
        }
        List assistantNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it3 = list.iterator();
        while (it3.hasNext()) {
            // Names are de-duplicated afterwards with distinct, so this list can end up shorter
            // than assistantIds when two ids share a name.
            assistantNames.add(((AppRestrictionSourceValue) it3.next()).assistantName);
        }
        // The top-level expiryMode and endsAt are copied unchanged. If every source expired, the
        // copy has empty id, name and source lists.
        return new AppRestrictionValue(
            expiryMode,
            endsAt,
            assistantIds,
            CollectionsKt.distinct(assistantNames),
            list
        );
    }

    public final boolean isActiveAt(long now) {
        // until_user_release is active whatever endsAt holds. Every other mode, including null,
        // needs endsAt strictly greater than now, so a null endsAt counts as inactive.
        if (Intrinsics.areEqual(expiryMode, "until_user_release")) return true;
        return endsAt != null && endsAt > now;
    }

    public final Map toMap() {
        Collection items = sources;
        List sources = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) item;
            // Each source becomes a map with the same five keys as its fields, and null field
            // values go in as null.
            sources.add(MapsKt.mapOf(
                new Pair("assistantId", it.assistantId),
                new Pair("assistantName", it.assistantName),
                new Pair("message", it.message),
                new Pair("expiryMode", it.expiryMode),
                new Pair("endsAt", it.endsAt)
            ));
        }
        // The id and name lists are placed as they are, while sources is replaced by the
        // per-source maps built above.
        return MapsKt.mapOf(
            new Pair("expiryMode", expiryMode),
            new Pair("endsAt", endsAt),
            new Pair("assistantIds", assistantIds),
            new Pair("assistantNames", assistantNames),
            new Pair("sources", sources)
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppRestrictionValue)) return false;
        AppRestrictionValue o = (AppRestrictionValue) other;
        if (!Intrinsics.areEqual(expiryMode, o.expiryMode)) return false;
        if (!Intrinsics.areEqual(endsAt, o.endsAt)) return false;
        if (!Intrinsics.areEqual(assistantIds, o.assistantIds)) return false;
        if (!Intrinsics.areEqual(assistantNames, o.assistantNames)) return false;
        if (!Intrinsics.areEqual(sources, o.sources)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = expiryMode != null ? expiryMode.hashCode() : 0;
        result = 31 * result + (endsAt != null ? endsAt.hashCode() : 0);
        result = 31 * result + assistantIds.hashCode();
        result = 31 * result + assistantNames.hashCode();
        result = 31 * result + sources.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "AppRestrictionValue(expiryMode=" + expiryMode
            + ", endsAt=" + endsAt
            + ", assistantIds=" + assistantIds
            + ", assistantNames=" + assistantNames
            + ", sources=" + sources
            + ")";
    }
}
