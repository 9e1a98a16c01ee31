package app.monitor;

/**
 * One source behind a restriction. assistantId and assistantName are required. message, expiryMode
 * and endsAt may be null.
 */
public final class AppRestrictionSourceValue {
    public AppRestrictionSourceValue(
        String assistantId,
        String assistantName,
        String message,
        String expiryMode,
        Long endsAt
    ) {
        D5.i_2.e(assistantId, "assistantId");
        D5.i_2.e(assistantName, "assistantName");
        this.assistantId = assistantId;
        this.assistantName = assistantName;
        this.message = message;
        this.expiryMode = expiryMode;
        this.endsAt = endsAt;
    }

    public final String assistantId;
    public final String assistantName;
    public final String message;
    /**
     * "timed" means the source ends at endsAt. "until_user_release" means it never expires by
     * time.
     */
    public final String expiryMode;
    public final Long endsAt;

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppRestrictionSourceValue)) return false;
        AppRestrictionSourceValue o = (AppRestrictionSourceValue) other;
        if (!D5.i_2.a(assistantId, o.assistantId)) return false;
        if (!D5.i_2.a(assistantName, o.assistantName)) return false;
        if (!D5.i_2.a(message, o.message)) return false;
        if (!D5.i_2.a(expiryMode, o.expiryMode)) return false;
        if (!D5.i_2.a(endsAt, o.endsAt)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = assistantId.hashCode();
        result = 31 * result + assistantName.hashCode();
        // Nullable fields contribute 0 to the hash when they are null.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (expiryMode != null ? expiryMode.hashCode() : 0);
        result = 31 * result + (endsAt != null ? endsAt.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "AppRestrictionSourceValue(assistantId=" + assistantId
            + ", assistantName=" + assistantName
            + ", message=" + message
            + ", expiryMode=" + expiryMode
            + ", endsAt=" + endsAt
            + ")";
    }
}
