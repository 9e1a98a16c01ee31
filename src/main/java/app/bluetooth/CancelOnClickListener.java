package app.bluetooth;

import android.content.DialogInterface;
import android.os.CancellationSignal;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CancellationSignal signal;

    public CancelOnClickListener(CancellationSignal signal, int kind) {
        this.kind = kind;
        this.signal = signal;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every kind cancels the signal, and the clicked button index is not consulted.
        switch (this.kind) {
            case 0:
                this.signal.cancel();
                break;
            default:
                this.signal.cancel();
        }

    }
}
