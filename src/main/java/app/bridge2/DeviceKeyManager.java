/*
 * Serves a platform channel with a keystore-held signing key and app identity data. publicKeyInfo
 * creates an EC P-256 key under the given alias on first use and returns its public key.
 * signWithKey signs a base64 payload with that key and fails if the key was never created, so the
 * key must be ensured before signing. readAppIdentity hashes the app's signing certificate and
 * reports it with package and version details. Each method answers through the
 * MethodChannel.Result it is given.
 */
package app.bridge2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import app.dispatch.MappingLambda;
import kotlin.text.Regex;
import kotlin.Pair;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

public final class DeviceKeyManager {
    /**
     * Matches the fixed prefix followed by a lowercase version-4 UUID, whose third group starts
     * with 4 and fourth with 8, 9, a or b.
     */
    public static final Regex BETA_ID_PATTERN =
            new Regex(
                    "^azruiyoi_beta_"
                            + "[0-9a-f]{8}-"
                            + "[0-9a-f]{4}-"
                            + "4[0-9a-f]{3}-"
                            + "[89ab][0-9a-f]{3}-"
                            + "[0-9a-f]{12}$");
    /** The name the device-key channel (ChannelHandler kind 4) checks aliases with. */
    public static final Regex ALIAS_PATTERN = BETA_ID_PATTERN;
    public final Context context;
    public MethodChannel listener;

    public DeviceKeyManager(Context context) {
        this.context = context;
    }

    public static void publicKeyInfo(MethodChannel.Result result, String alias)
            throws IOException,
                    InvalidAlgorithmParameterException,
                    KeyStoreException,
                    NoSuchAlgorithmException,
                    NoSuchProviderException,
                    CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Loading with null parameters opens the AndroidKeyStore provider.
        keyStore.load(null);

        // Existing keys are reused, so repeated calls return the same public key.
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator generator =
                    KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            // Purposes 12 combine sign and verify, and no user authentication is required to use
            // the key.
            KeyGenParameterSpec spec =
                    new KeyGenParameterSpec.Builder(alias, 12)
                            .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                            .setDigests("SHA-256")
                            .setUserAuthenticationRequired(false)
                            .build();
            generator.initialize(spec);
            generator.generateKeyPair();
        }

        Certificate certificate = keyStore.getCertificate(alias);

        if (certificate == null) {
            throw new IllegalArgumentException("Required value was null.");
        }

        // getEncoded gives X.509 SubjectPublicKeyInfo DER bytes; flag 2 is NO_WRAP, so the base64
        // has no line breaks.
        PublicKey publicKey = certificate.getPublicKey();
        Pair[] info =
                new Pair[] {
                    new Pair("algorithm", "ECDSA_P256_SHA256"),
                    new Pair(
                            "publicKey", Base64.encodeToString(publicKey.getEncoded(), 2))
                };
        result.success(MapsKt.mapOf(info));
    }

    public static void signWithKey(
            String keyAlias, String base64Payload, MethodChannel.Result result)
            throws IOException,
                    InvalidKeyException,
                    KeyStoreException,
                    NoSuchAlgorithmException,
                    SignatureException,
                    UnrecoverableKeyException,
                    CertificateException {
        if (base64Payload == null) {
            throw new IllegalArgumentException("Required value was null.");
        }

        // Flag 0 is DEFAULT; malformed base64 throws IllegalArgumentException from the decoder.
        byte[] payload = Base64.decode(base64Payload, 0);
        int size = payload.length;
        // Accepts 1 to 4096 decoded bytes.
        if (1 > size || size >= 4097) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Returns null for an unknown alias, which the check below turns into "device key
        // missing".
        Key key = keyStore.getKey(keyAlias, null);

        PrivateKey privateKey = key instanceof PrivateKey ? (PrivateKey) key : null;
        if (privateKey == null) {
            throw new IllegalStateException("device key missing");
        }

        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        signature.update(payload);

        // SHA256withECDSA yields a DER-encoded signature, returned as no-wrap base64.
        byte[] signatureBytes = signature.sign();
        result.success(Base64.encodeToString(signatureBytes, 2));
    }

    public final void readAppIdentity(MethodChannel.Result result)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        int sdkVersion = Build.VERSION.SDK_INT;
        Context context = this.context;

        PackageInfo packageInfo;
        // 134217728 is GET_SIGNING_CERTIFICATES, which fills signingInfo; older releases use
        // GET_SIGNATURES (64).
        if (sdkVersion >= 28) {
            packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 134217728);
        } else {
            packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 64);
        }

        android.content.pm.Signature signature;
        if (sdkVersion >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // Only the first current signer is hashed, and ArraysKt.first throws on an empty
            // array.
            android.content.pm.Signature[] contents = signingInfo.getApkContentsSigners();
            signature = (android.content.pm.Signature) ArraysKt.first(contents);
        } else {
            android.content.pm.Signature[] legacySigners = packageInfo.signatures;
            if (legacySigners == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            signature = (android.content.pm.Signature) ArraysKt.first(legacySigners);
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] certBytes = digest.digest(signature.toByteArray());

        // Each digest byte is mapped by MappingLambda(4) and joined with no separator; a limit of
        // -1 disables truncation, so the "..." marker never appears.
        String fingerprint = ArraysKt.joinToString(certBytes, "", "", "", -1, "...", new MappingLambda(4));
        // getLongVersionCode exists from API 28; on earlier releases the int versionCode is
        // widened.
        long versionCode =
                sdkVersion >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

        Pair[] map =
                new Pair[] {
                    new Pair("packageName", context.getPackageName()),
                    new Pair("signingCertificateSha256", fingerprint),
                    new Pair("versionCode", versionCode),
                    new Pair("versionName", packageInfo.versionName),
                    new Pair("firstInstallTime", packageInfo.firstInstallTime),
                    new Pair("lastUpdateTime", packageInfo.lastUpdateTime)
                };
        result.success(MapsKt.mapOf(map));
    }

    /** ChannelHandler kind 4's names for the three key methods. */
    public static void ensureKey(MethodChannel.Result result, String alias) throws Exception {
        // Delegates unchanged, and exceptions propagate to the caller.
        publicKeyInfo(result, alias);
    }

    public static void sign(String alias, String payload, MethodChannel.Result result) throws Exception {
        signWithKey(alias, payload, result);
    }

    public final void sendAppIdentity(MethodChannel.Result result) throws Exception {
        readAppIdentity(result);
    }
}
