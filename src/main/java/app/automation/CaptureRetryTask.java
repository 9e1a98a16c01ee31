package app.automation;

import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService;

public final class CaptureRetryTask implements Runnable {
    public final TogetherPlayCaptureService service;
    public final int displayWidth;
    public final int displayHeight;

    public CaptureRetryTask(TogetherPlayCaptureService togetherPlayCaptureService, int displayWidth, int displayHeight) {
        this.service = togetherPlayCaptureService;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    @Override
    public final void run() {
        this.service.updateDisplaySize(this.displayWidth, this.displayHeight);
    }
}
