// Stand-in for media3's Subtitle interface under the obfuscated names PluginHandler kind 3 (TTML
// subtitles) implements: a = index of the first event at or after a time, b = time of an event,
// i = number of events, f = cues at a time. media3's own TtmlSubtitle is package-private.
package H1;

import java.util.List;

public interface d_2 {
    int a(long timeUs);

    long b(int index);

    int i();

    List<Object> f(long timeUs);
}
