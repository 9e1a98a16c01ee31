package app.provider;

/** A value a ChannelHandler supplies through get(). */
public interface ProvidedValue {
}
