package app.input;

import java.io.File;
import java.util.regex.Pattern;

/** Deletes the frames a screen-control session saved under cache/together_play_frames. */
public final class TogetherPlayFrameCleaner {
    private TogetherPlayFrameCleaner() {
    }

    /** Both sanitised forms of the session id are cleared (the capture service keeps dots). */
    public static void clearFrameFiles(File cacheDir, String sessionId) {
        if (sessionId == null) {
            return;
        }
        File frames = new File(cacheDir, "together_play_frames");
        deleteTree(new File(frames, Pattern.compile("[^A-Za-z0-9_.-]").matcher(sessionId).replaceAll("_")));
        deleteTree(new File(frames, Pattern.compile("[^A-Za-z0-9_-]").matcher(sessionId).replaceAll("_")));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
