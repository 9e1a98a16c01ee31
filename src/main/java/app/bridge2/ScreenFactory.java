/*
 * Builds one of four objects for the main activity. The index given at construction picks the
 * type, so a single class can serve as several lazy factories.
 */
package app.bridge2;

import com.quatetra.azruiyoi.MainActivity;

import kotlin.jvm.functions.Function0;

public final class ScreenFactory
        implements Function0 {
    public final MainActivity activity;
    public final int index;

    public ScreenFactory(MainActivity mainActivity, int n) {
        this.index = n;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        // Index 1 gives ActivityState and index 2 gives CameraLauncher. Any index besides 0, 1 and
        // 2 gives DiagnosticExporter.
        switch (this.index) {
            default: {
                int n = MainActivity.NO_VALUE;
                return new DiagnosticExporter(this.activity);
            }
            case 1: {
                int n = MainActivity.NO_VALUE;
                return new ActivityState(this.activity);
            }
            case 2: {
                int n = MainActivity.NO_VALUE;
                return new CameraLauncher(this.activity);
            }
            // Index 0 has no body and leaves the switch, so it reaches the ActivityHolder return
            // below.
            case 0: 
        }
        int n = MainActivity.NO_VALUE;
        return new ActivityHolder(this.activity);
    }
}
