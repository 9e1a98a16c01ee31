// Stand-in for media3's AudioSink.Listener under its obfuscated name (M0.p_2): what TaskRunnable
// kind 18 hands back to the caller's thread once the audio track is released.
package M0;

public interface p_2 {}
