// Stand-in for com.ryanheise.audioservice.AudioProcessingState of the audio_service Flutter plugin, which no
// registry serves: the processing states in the order the Dart side numbers them.
package com.ryanheise.audioservice;

public enum AudioProcessingState {
    idle, loading, buffering, ready, completed, error
}
