// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec: the stand-in messenger passes
// objects, so the codec only names the encoding.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
