/*
 * Immutable value describing one restriction source. It holds an assistant id and name, which must
 * be non-null, and an optional message, expiry mode and end time. The end time is compared against
 * the `now` values passed to AppRestrictionValue. Equality, hashing and the text form all cover
 * every one of the five fields, so two sources match only if all fields match.
 */
package app.monitor;

import kotlin.jvm.internal.Intrinsics;

public class AppRestrictionSourceValue {
    public AppRestrictionSourceValue(
        String assistantId,
        String assistantName,
        String message,
        String expiryMode,
        Long endsAt
    ) {
        // Only the id and name are checked. Message, expiryMode and endsAt may be null, and
        // AppRestrictionValue treats a null mode as neither "timed" nor "until_user_release".
        Intrinsics.checkNotNullParameter(assistantId, "assistantId");
        Intrinsics.checkNotNullParameter(assistantName, "assistantName");
        this.assistantId = assistantId;
        this.assistantName = assistantName;
        this.message = message;
        this.expiryMode = expiryMode;
        this.endsAt = endsAt;
    }

    public final String assistantId;
    public final String assistantName;
    public final String message;
    public final String expiryMode;
    public final Long endsAt;

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppRestrictionSourceValue)) return false;
        AppRestrictionSourceValue o = (AppRestrictionSourceValue) other;
        if (!Intrinsics.areEqual(assistantId, o.assistantId)) return false;
        if (!Intrinsics.areEqual(assistantName, o.assistantName)) return false;
        if (!Intrinsics.areEqual(message, o.message)) return false;
        if (!Intrinsics.areEqual(expiryMode, o.expiryMode)) return false;
        if (!Intrinsics.areEqual(endsAt, o.endsAt)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds each field in declaration order with the multiplier 31. A null nullable
        // field contributes 0, which agrees with equals treating two nulls as equal.
        int result = assistantId.hashCode();
        result = 31 * result + assistantName.hashCode();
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
