// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec. Messages pass as objects here, so
// a codec encodes nothing; it only names the type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {}
