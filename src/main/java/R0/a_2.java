package R0;

// Merged library code: a name ChannelHandler (and the task classes) use for media-player internals that nothing in the app constructs; only the members they use.
public class a_2 {
}
