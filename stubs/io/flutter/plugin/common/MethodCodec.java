// Stand-in for Flutter's io.flutter.plugin.common.MethodCodec.
package io.flutter.plugin.common;

public interface MethodCodec {}
