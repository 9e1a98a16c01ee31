package com.quatetra.azruiyoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

/**
 * What the system does when it installs the app, which Robolectric leaves out: the package carries
 * its signing certificate, and the device's AndroidKeyStore provider is there.
 */
public final class InstalledApp {
    /** The app's signing certificate, made up here: its SHA-256 is what an update names as `certificate`. */
    private static final Signature SIGNER = new Signature("azruiyoi test signer".getBytes());
    public static final String CERTIFICATE_SHA256 = sha256(SIGNER.toByteArray());

    private InstalledApp() {}

    public static void install(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {SIGNER});
        // Re-registered with each sandbox's class, which must be the one that knows its KeyGenParameterSpec.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new keystore.AndroidKeyStoreProvider());
    }

    private static String sha256(byte[] bytes) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
