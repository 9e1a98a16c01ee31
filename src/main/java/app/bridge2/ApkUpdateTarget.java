/*
 * Immutable description of an APK update, checked on construction. It requires a positive version
 * and size, lowercase hex digests for the file and signing certificate, a dotted package name and
 * an https URL with a host and no user info. It derives a download file name and a colon-joined
 * description, and compares itself with an installed package's name, version and signer set. Any
 * failed check throws IllegalArgumentException; an unparsable URL throws URISyntaxException.
 */
package app.bridge2;

import androidx.fragment.app.D0_2;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.regex.Pattern;

public final class ApkUpdateTarget {
    public final long versionCode;
    public final long sizeBytes;
    public final String sha256;
    public final String packageName;
    public final String certificate;
    public final String url;

    public ApkUpdateTarget(long versionCode, long sizeBytes, String sha256, String packageName, String certificate, String url)
            throws URISyntaxException {
        this.versionCode = versionCode;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.packageName = packageName;
        this.certificate = certificate;
        this.url = url;
        // The size must also stay below the fixed upper bound.
        if (versionCode <= 0 || sizeBytes <= 0 || sizeBytes >= 4611686018427387903L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Requires exactly 64 characters from 0-9 and a-f; uppercase digests fail.
        if (!Pattern.compile("[0-9a-f]{64}").matcher(sha256).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Pattern.compile("[0-9a-f]{64}").matcher(certificate).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Needs at least two segments: "com.example" passes, while "app" and "a..b" fail.
        if (!Pattern.compile("[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)+")
                .matcher(packageName)
                .matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        URI root = new URI(url);
        if (!Intrinsics.areEqual(root.getScheme(), "https")
                || root.getHost() == null
                || root.getHost().length() == 0
                || root.getUserInfo() != null) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Built only from validated fields; version 42 gives "update-42-", then the 64-character
     * digest, then ".apk".
     */
    public final String fileName() {
        return "update-" + versionCode + "-" + sha256 + ".apk";
    }

    /**
     * The URL itself contains colons, so splitting this string on ':' yields more than six parts.
     */
    public final String describe() {
        return packageName
                + ":"
                + versionCode
                + ":"
                + sizeBytes
                + ":"
                + sha256
                + ":"
                + certificate
                + ":"
                + url;
    }

    /**
     * The signer set must equal exactly the one-element set holding this certificate; a set with
     * this certificate plus another digest does not match.
     */
    public final boolean matchesExactly(String target, long code, Set children) {
        return this.packageName.equals(target)
                && this.versionCode == code
                && children.equals(SetsKt.setOf(this.certificate));
    }

    /**
     * Same as matchesExactly but needs a strictly higher version, so an equal version is not
     * newer.
     */
    public final boolean isNewerThan(String other, long number, Set hashes) {
        return this.packageName.equals(other)
                && this.versionCode > number
                && hashes.equals(SetsKt.setOf(this.certificate));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApkUpdateTarget)) return false;
        ApkUpdateTarget other = (ApkUpdateTarget) o;
        if (this.versionCode != other.versionCode) return false;
        if (this.sizeBytes != other.sizeBytes) return false;
        if (!Intrinsics.areEqual(this.sha256, other.sha256)) return false;
        if (!Intrinsics.areEqual(this.packageName, other.packageName)) return false;
        if (!Intrinsics.areEqual(this.certificate, other.certificate)) return false;
        return Intrinsics.areEqual(this.url, other.url);
    }

    @Override
    public final int hashCode() {
        return this.url.hashCode()
                + D0_2.i(
                        this.certificate,
                        D0_2.i(
                                this.packageName,
                                D0_2.i(
                                        this.sha256,
                                        D0_2.h(
                                                this.sizeBytes,
                                                Long.hashCode(this.versionCode) * 31,
                                                31),
                                        31),
                                31),
                        31);
    }

    @Override
    public final String toString() {
        // Labels versionCode as "version" and sizeBytes as "size".
        return "ApkUpdateTarget(version="
                + this.versionCode
                + ", size="
                + this.sizeBytes
                + ", sha256="
                + this.sha256
                + ", packageName="
                + this.packageName
                + ", certificate="
                + this.certificate
                + ", url="
                + this.url
                + ")";
    }
}
