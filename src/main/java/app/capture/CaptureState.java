package app.capture;

import kotlin.Pair;

/**
 * What happened during one capture attempt. failure() turns it into the error reported when the
 * attempt ends without a usable frame.
 */
public final class CaptureState {
    public int frameCount;
    public boolean blackFrameSeen;
    public boolean readFailed;
    public boolean acquireFailed;
    public boolean failed;

    public CaptureState(int frameCount) {
        this.frameCount = frameCount;
    }

    /** (code, message): a failed read first, then only black frames, else no frame in time. */
    public Pair<String, String> failure() {
        if (readFailed || acquireFailed || failed) {
            return new Pair<>("CAPTURE_READ_FAILED", "画面读取失败，请重试");
        }
        if (blackFrameSeen) {
            return new Pair<>("CAPTURE_BLACK_FRAME", "画面为黑屏，可能受到保护，请稍后重试");
        }
        return new Pair<>("CAPTURE_TIMEOUT", "未能获取到画面，请重试");
    }
}
