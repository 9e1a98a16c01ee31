package app.monitor;

/** A restriction source under the name the rule parser uses. */
public final class RestrictionSource2 extends AppRestrictionSourceValue {
    public RestrictionSource2(String assistantId, String assistantName, String message, String expiryMode, Long endsAt) {
        super(assistantId, assistantName, message, expiryMode, endsAt);
    }
}
