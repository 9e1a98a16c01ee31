package app.bridge2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the main thread out of an ANR trace that Android kept for an exit. Only the first 512 KiB
 * are read and at most 32 frames kept; no other thread and no other text leaves this class.
 */
public final class ExitTraceParser {
    static final int READ_LIMIT_CHARS = 512 * 1024;
    static final int FRAME_LIMIT = 32;

    private ExitTraceParser() {
    }

    public static Map<String, Object> parse(InputStream stream, String packageName) throws IOException {
        if (stream == null) return unavailableResult("trace_missing");
        boolean inPackage = false;
        boolean inMain = false;
        boolean truncated = false;
        String state = null;
        List<String> frames = new ArrayList<>();
        int read = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                read += line.length() + 1;
                if (read > READ_LIMIT_CHARS) {
                    truncated = true;
                    break;
                }
                // The dump of each process starts with "Cmd line: <process name>".
                if (line.startsWith("Cmd line:")) {
                    String process = line.substring("Cmd line:".length()).trim();
                    inPackage = process.equals(packageName) || process.startsWith(packageName + ":");
                    continue;
                }
                if (!inPackage) continue;
                if (!inMain) {
                    if (line.startsWith("\"main\"")) {
                        inMain = true;
                        int index = line.lastIndexOf(' ');
                        state = index >= 0 ? line.substring(index + 1) : null;
                    }
                    continue;
                }
                // A blank line ends the main thread's block.
                if (line.trim().isEmpty()) break;
                String frame = line.trim();
                if (frame.startsWith("at ") || frame.startsWith("native:") || frame.startsWith("- ")) {
                    if (frames.size() >= FRAME_LIMIT) {
                        truncated = true;
                        break;
                    }
                    frames.add(frame);
                }
            }
        }
        if (!inMain) return unavailableResult("main_thread_not_found");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "available");
        result.put("mainThreadState", state);
        result.put("mainThreadFrames", frames);
        result.put("truncated", truncated);
        return result;
    }

    public static Map<String, Object> unavailableResult(String reason) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "unavailable");
        result.put("missingReason", reason);
        return result;
    }
}
