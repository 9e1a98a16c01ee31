/*
 * An immutable value made of a failure code, a message and a flag for sensitive content. Equality,
 * hashing and the text form all use these three fields.
 */
package app.automation;

import java.util.Objects;

/**
 * 代码、消息和敏感性标志。
 */
public final class Failure {

    public final String code;

    public final String message;

    public final boolean sensitive;

    public Failure(String code, String message, boolean sensitive) {
        this.code = code;
        this.message = message;
        this.sensitive = sensitive;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // This check also returns false for null, so equals(null) is false.
        if (!(other instanceof Failure o)) {
            return false;
        }
        if (!Objects.equals(this.code, o.code)) {
            return false;
        }
        if (!Objects.equals(this.message, o.message)) {
            return false;
        }
        return this.sensitive == o.sensitive;
    }

    @Override
    public int hashCode() {
        // The hash uses the usual 31-multiplier scheme over code, message and sensitive, in that
        // order, which keeps it consistent with equals.
        int codeHash = this.code.hashCode();
        int messageHash = this.message.hashCode();
        int sensitiveHash = Boolean.hashCode(this.sensitive);
        return sensitiveHash + ((messageHash + (codeHash * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Failure(code=" + this.code + ", message=" + this.message + ", sensitive=" + this.sensitive + ")";
    }
}
