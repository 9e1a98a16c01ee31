package app.monitor;

import java.util.List;

/** The restriction under the name the rule parser and AppRestrictionSync use. */
public final class RestrictionValue extends AppRestrictionValue {
    public RestrictionValue(String expiryMode, Long endsAt, List assistantIds, List assistantNames, List sources) {
        super(expiryMode, endsAt, assistantIds, assistantNames, sources);
    }

    /** AppRestrictionSync's name for {@link #isActiveAt}. */
    public boolean isActive(long now) {
        return isActiveAt(now);
    }
}
