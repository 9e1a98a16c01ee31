package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.bridge2.ApkUpdateTarget;
import app.bridge2.VerificationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamCopierTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static ApkUpdateTarget target(long size, String sha256) throws Exception {
        return new ApkUpdateTarget(2, size, sha256, "com.quatetra.azruiyoi", sha256, "https://example.org/u.apk");
    }

    @Test
    public void onlyTheAnnouncedSizeAndDigestPass() throws Exception {
        byte[] apk = "apk-bytes".getBytes("UTF-8");
        File out = folder.newFile("update.apk.partial");
        StreamCopier.copy(target(apk.length, sha256(apk)), new ByteArrayInputStream(apk), out);
        assertEquals(apk.length, Files.readAllBytes(out.toPath()).length);

        VerificationException changed = assertThrows(VerificationException.class,
                () -> StreamCopier.copy(target(apk.length, sha256("other!!!!".getBytes("UTF-8"))), new ByteArrayInputStream(apk), out));
        assertEquals(sha256(apk), ((Map<?, ?>) changed.details).get("actualSha256"));
        VerificationException longer = assertThrows(VerificationException.class,
                () -> StreamCopier.copy(target(apk.length - 1, sha256(apk)), new ByteArrayInputStream(apk), out));
        assertEquals("verification_failed", longer.getMessage());
    }
}
