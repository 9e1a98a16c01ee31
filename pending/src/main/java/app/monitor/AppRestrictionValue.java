package app.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The combined restriction for one app: an overall expiry plus the sources behind it. assistantIds
 * and assistantNames are built from sources.
 */
public final class AppRestrictionValue {
    public AppRestrictionValue(
        String expiryMode,
        Long endsAt,
        List assistantIds,
        List assistantNames,
        List sources
    ) {
        D5.i_2.e(assistantIds, "assistantIds");
        D5.i_2.e(assistantNames, "assistantNames");
        D5.i_2.e(sources, "sources");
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
    public final List sources;

    /**
     * 去掉在 now 时已失效的来源，并按 assistantId 去重。
     */
    public final AppRestrictionValue withoutExpired(long now) {
        // With no sources, this object is returned unchanged and the overall expiry is not
        // checked.
        if (sources.isEmpty()) return this;
        Collection collection = new ArrayList();
        Iterator iterator = sources.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) element;
            boolean active;
            // A timed source stays only if its endsAt is strictly later than now. endsAt equal to
            // now counts as expired, and a null endsAt drops the source.
            if (D5.i_2.a(it.expiryMode, "timed")) {
                active = it.endsAt != null && it.endsAt > now;
            } else if (D5.i_2.a(it.expiryMode, "until_user_release")) {
                active = true;
            } else {
                // For any other or null mode, the overall value's expiry decides, not the source's
                // own endsAt.
                active = isActiveAt(now);
            }
            if (active) collection.add(element);
        }
        int capacity = p5.v.b(p5.l_2.k(collection));
        // The map capacity never goes below 16.
        if (capacity < 16) capacity = 16;
        LinkedHashMap map = new LinkedHashMap(capacity);
        Iterator iterator2 = collection.iterator();
        while (iterator2.hasNext()) {
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) iterator2.next();
            // A later source with the same assistantId replaces the earlier one but keeps the
            // earlier one's position. For example, A1, B, A2 becomes A2, B.
            map.put(it.assistantId, it);
        }
        List list = p5.j_2.G(map.values());
        List assistantIds = new ArrayList(p5.l_2.k(list));
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            assistantIds.add(((AppRestrictionSourceValue) it2.next()).assistantId);
        }
        List assistantNames = new ArrayList(p5.l_2.k(list));
        Iterator it3 = list.iterator();
        while (it3.hasNext()) {
            assistantNames.add(((AppRestrictionSourceValue) it3.next()).assistantName);
        }
        // The overall expiryMode and endsAt are kept even when every source was dropped, so the
        // result may have empty lists.
        return new AppRestrictionValue(
            expiryMode,
            endsAt,
            assistantIds,
            p5.j_2.o(assistantNames),
            list
        );
    }

    /**
     * "until_user_release" is always active. Otherwise endsAt must be later than now, and a null
     * endsAt counts as inactive.
     */
    public final boolean isActiveAt(long now) {
        if (D5.i_2.a(expiryMode, "until_user_release")) return true;
        return endsAt != null && endsAt > now;
    }

    /**
     * Each source becomes a map with one key per field. Null values are carried through as they
     * are.
     */
    public final Map toMap() {
        Collection items = sources;
        List sources = new ArrayList(p5.l_2.k(items));
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            AppRestrictionSourceValue it = (AppRestrictionSourceValue) item;
            sources.add(p5.v.d(
                new o5.b_2("assistantId", it.assistantId),
                new o5.b_2("assistantName", it.assistantName),
                new o5.b_2("message", it.message),
                new o5.b_2("expiryMode", it.expiryMode),
                new o5.b_2("endsAt", it.endsAt)
            ));
        }
        return p5.v.d(
            new o5.b_2("expiryMode", expiryMode),
            new o5.b_2("endsAt", endsAt),
            new o5.b_2("assistantIds", assistantIds),
            new o5.b_2("assistantNames", assistantNames),
            new o5.b_2("sources", sources)
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppRestrictionValue)) return false;
        AppRestrictionValue o = (AppRestrictionValue) other;
        if (!D5.i_2.a(expiryMode, o.expiryMode)) return false;
        if (!D5.i_2.a(endsAt, o.endsAt)) return false;
        if (!D5.i_2.a(assistantIds, o.assistantIds)) return false;
        if (!D5.i_2.a(assistantNames, o.assistantNames)) return false;
        if (!D5.i_2.a(sources, o.sources)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = expiryMode.hashCode();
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
