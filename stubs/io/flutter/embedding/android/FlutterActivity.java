// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: runs the engine lifecycle that
// subclasses override. onCreate takes the engine from provideFlutterEngine (or makes one it owns) and
// hands it to configureFlutterEngine; onDestroy hands it to cleanUpFlutterEngine and destroys an owned one.
// Its content is the Flutter view, which takes the platform views the Dart side creates.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            ownsEngine = true;
        }
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
        android.widget.FrameLayout flutterView = new android.widget.FrameLayout(this);
        setContentView(flutterView);
        flutterEngine.getPlatformViewsController().attach(this, flutterView, flutterEngine.getDartExecutor());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.getPlatformViewsController().detach();
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.getPlugins().detachFromActivity(this, isChangingConfigurations());
            if (ownsEngine) flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
