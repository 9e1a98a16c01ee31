package app.automation;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type whose equality covers key, recipient and text.
 */
public final class Grant {
    public final String key;
    public final String recipient;
    public final String text;

    public Grant(String key, String recipient, String text) {
        this.key = key;
        this.recipient = recipient;
        this.text = text;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Grant)) {
            return false;
        }
        Grant grant = (Grant) object;
        if (!Intrinsics.areEqual(this.key, grant.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.recipient, grant.recipient)) {
            return false;
        }
        return Intrinsics.areEqual(this.text, grant.text);
    }

    @Override
    public int hashCode() {
        // The hash combines the same three fields that equals compares, in the same order with
        // multiplier 31, so equal grants get equal hashes.
        int hash = this.key.hashCode() * 31;
        hash = (this.recipient.hashCode() + hash) * 31;
        return this.text.hashCode() + hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Grant(key=");
        sb.append(this.key);
        sb.append(", recipient=");
        sb.append(this.recipient);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(')');
        return sb.toString();
    }

}
