package app.bluetooth;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a MethodChannel.Result; the callers post it with runOnUiThread. kind picks the reply:
 * 1 image saved, 2 image save failed, 5 images released, 6 app list failed.
 */
public final class ResultReplyTask implements Runnable {
    public final Object result;
    public final int kind;

    public ResultReplyTask(Object result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MethodChannel.Result reply = (MethodChannel.Result) this.result;
        switch (this.kind) {
            case 1:
                reply.success(Boolean.TRUE);
                return;
            case 2:
                reply.error("SAVE_FAILED", "保存失败", null);
                return;
            case 5:
                reply.success(null);
                return;
            default:
                reply.error("APP_LIST_FAILED", "无法读取应用列表", null);
                return;
        }
    }
}
