// Stand-in for com.ryanheise.audioservice.MediaControl of the audio_service Flutter plugin: one button of the
// media notification.
package com.ryanheise.audioservice;

public class MediaControl {
    public final String icon;
    public final String label;
    public final long actionCode;
    public final CustomMediaAction customAction;

    public MediaControl(String icon, String label, long actionCode, CustomMediaAction customAction) {
        this.icon = icon;
        this.label = label;
        this.actionCode = actionCode;
        this.customAction = customAction;
    }
}
