package app.input;

import app.bridge2.ApkUpdateTarget;
import app.bridge2.VerificationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies a downloaded update into a file while hashing it. The copy must have exactly the size and
 * SHA-256 the target announces; otherwise VerificationException carries what was found.
 */
public final class StreamCopier {
    private StreamCopier() {
    }

    public static void copy(ApkUpdateTarget target, InputStream input, File output) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long copied = 0L;
        try (FileOutputStream stream = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = input.read(buffer)) >= 0) {
                copied += count;
                // A source longer than announced is refused as soon as it passes the size.
                if (copied > target.sizeBytes) {
                    throw new VerificationException(details(target, copied, null));
                }
                digest.update(buffer, 0, count);
                stream.write(buffer, 0, count);
            }
            stream.getFD().sync();
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        String actual = hex.toString();
        if (copied != target.sizeBytes || !actual.equals(target.sha256)) {
            throw new VerificationException(details(target, copied, actual));
        }
    }

    private static Map<String, Object> details(ApkUpdateTarget target, long actualBytes, String actualSha256) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("stage", "content_copy");
        details.put("expectedBytes", target.sizeBytes);
        details.put("actualBytes", actualBytes);
        details.put("expectedSha256", target.sha256);
        details.put("actualSha256", actualSha256);
        return details;
    }
}
