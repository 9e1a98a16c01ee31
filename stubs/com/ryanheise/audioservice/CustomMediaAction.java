// Stand-in for com.ryanheise.audioservice.CustomMediaAction of the audio_service Flutter plugin: a button the
// Dart side names itself.
package com.ryanheise.audioservice;

import java.util.Map;

public class CustomMediaAction {
    public final String name;
    public final Map<?, ?> extras;

    public CustomMediaAction(String name, Map<?, ?> extras) {
        this.name = name;
        this.extras = extras;
    }
}
