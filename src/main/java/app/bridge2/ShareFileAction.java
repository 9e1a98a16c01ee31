/*
 * A callback that opens a file URI in another app, either by sharing it through a chooser or by
 * viewing it. It sets the shared started flag to false if launching fails.
 */
package app.bridge2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class ShareFileAction implements Function0 {
    public final DiagnosticExporter exporter;

    public final BooleanRef started;
    public final Uri uri;
    public final String title;
    public final boolean share;

    public ShareFileAction(boolean z, DiagnosticExporter diagnosticExporter, BooleanRef booleanRef, Uri uri, String str) {
        this.share = z;
        this.exporter = diagnosticExporter;
        this.started = booleanRef;
        this.uri = uri;
        this.title = str;
    }

    @Override
    public final Object invoke() {
        DiagnosticExporter diagnosticExporter = this.exporter;
        boolean z = this.share;
        try {
            // share selects ACTION_SEND, which carries the URI as the stream extra, or
            // ACTION_VIEW, which carries it as the intent data.
            Intent intent = new Intent(z ? "android.intent.action.SEND" : "android.intent.action.VIEW");
            intent.setType("application/octet-stream");
            Uri uri = this.uri;
            String str = this.title;
            if (z) {
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("android.intent.extra.TITLE", str);
            } else {
                intent.setDataAndType(uri, "application/octet-stream");
            }
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. The ClipData that holds the URI lets
            // Android apply that grant to the receiving app.
            intent.addFlags(1);
            intent.setClipData(ClipData.newRawUri(str, uri));
            Activity activity = diagnosticExporter.activity;
            if (z) {
                // The chooser wraps the send intent and gets the same flag and ClipData, so the
                // grant also reaches the app picked from it.
                Intent intentCreateChooser = Intent.createChooser(intent, "\u5206\u4eab\u8bca\u65ad\u5305");
                intentCreateChooser.addFlags(1);
                intentCreateChooser.setClipData(ClipData.newRawUri(str, uri));
                intent = intentCreateChooser;
            }
            activity.startActivity(intent);
        } catch (Exception unused) {
            this.started.element = false;
        }
        return Unit.INSTANCE;
    }
}
