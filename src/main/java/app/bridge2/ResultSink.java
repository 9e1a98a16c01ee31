/*
 * One-shot reply channel for a PCM request: the first success or error posts its reply to the
 * bridge's handler, and later ones are dropped.
 */
package app.bridge2;

import app.channel.TaskRunnable;

import java.util.Map;

public final class ResultSink {
    public Object data;
    public boolean finished = false;
    public boolean replied = false;
    public Object player;

    public void error(String str) {
        K5.g_2 reply = new K5.g_2(this, 3, str);
        // Only the first reply is delivered
        if (this.replied) {
            return;
        }
        this.replied = true;
        // player must be the PcmOutputBridge, and the reply is delivered by a task on its handler,
        // not on the calling thread.
        PcmOutputBridge pcmOutputBridge = (PcmOutputBridge) this.player;
        pcmOutputBridge.handler.post(new TaskRunnable(this, pcmOutputBridge, reply, 7));
    }

    public void success(Map map) {
        K5.g_2 reply = new K5.g_2(this, 2, map);
        if (this.replied) {
            return;
        }
        this.replied = true;
        PcmOutputBridge pcmOutputBridge = (PcmOutputBridge) this.player;
        pcmOutputBridge.handler.post(new TaskRunnable(this, pcmOutputBridge, reply, 7));
    }
}
