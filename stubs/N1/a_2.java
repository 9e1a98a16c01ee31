// Stand-in for media3's TTML DeleteTextSpan (package-private there): marks text that PluginHandler
// kind 3 removes from a cue.
package N1;

public class a_2 {
}
