package app.bridge2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Where diagnostic files live. Export copies sit under the files dir, one folder per export id
 * (the folder is named by the id's SHA-256, so any id gives a safe name); numbered folders there
 * are left by older versions (legacyParent). Shared and saved diagnostics sit under the cache dir
 * (sharedParent, also called root).
 */
public final class DiagnosticStore {
    /** How many export folders besides the one just written are kept. */
    static final int KEPT_EXPORTS = 4;
    private static final Pattern EXPORT_NAME = Pattern.compile("[0-9a-f]{64}");

    public final File legacyParent;
    public final File exportParent;
    public final File sharedParent;
    public final File root;

    public DiagnosticStore(File exportParent, File sharedParent) {
        this.exportParent = exportParent;
        this.legacyParent = exportParent;
        this.sharedParent = sharedParent;
        this.root = sharedParent;
    }

    public final File exportFileFor(String exportId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(exportId.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(64);
            for (byte b : hash) name.append(String.format("%02x", b & 0xff));
            return new File(exportParent, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes a file or folder tree; links are removed, never followed. */
    public final void deleteRecursively(File file) throws IOException {
        BasicFileAttributes attributes = readAttributesNoFollow(file);
        if (attributes == null) return;
        if (attributes.isDirectory()) {
            for (File child : listFilesOrThrow(file)) deleteRecursively(child);
        }
        Files.deleteIfExists(file.toPath());
    }

    public final void deleteShared(File file) throws IOException {
        deleteRecursively(file);
    }

    /** Keeps the newest KEPT_EXPORTS export folders besides current and deletes older ones. */
    public final void trimCache(File current) throws IOException {
        File[] children = exportParent.listFiles();
        if (children == null) return;
        List<File> others = new ArrayList<>();
        for (File child : children) {
            if (!child.equals(current) && child.isDirectory() && EXPORT_NAME.matcher(child.getName()).matches()) {
                others.add(child);
            }
        }
        others.sort(new SortingComparator(0));
        for (int i = 0; i < others.size() - KEPT_EXPORTS; i++) {
            deleteRecursively(others.get(i));
        }
    }

    /** The file's own attributes (a link is not followed), or null when it does not exist. */
    public static BasicFileAttributes readAttributesNoFollow(File file) {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            return null;
        }
    }

    public static File[] listFilesOrThrow(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) throw new IOException("diagnostic_list_failed");
        return files;
    }

    /** The names in the folder, or null when it cannot be listed (for example, it is missing). */
    public static String[] listChildren(File directory) {
        return directory.list();
    }

    public static File[] childFiles(File directory) {
        File[] files = directory.listFiles();
        return files != null ? files : new File[0];
    }
}
