// Stand-in for Flutter's io.flutter.embedding.engine.FlutterJNI: there is no native engine library here.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
