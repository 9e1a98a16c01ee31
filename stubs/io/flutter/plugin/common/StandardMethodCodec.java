// Stand-in for Flutter's io.flutter.plugin.common.StandardMethodCodec: the stand-in messenger passes
// objects, so the codec only names the encoding.
package io.flutter.plugin.common;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {}
}
