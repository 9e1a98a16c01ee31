/*
 * Reads this app's recorded process exits on Android 11 and later, attaches trace details for a
 * recent ANR, and lists up to six exits as candidates. Results leave through the two shared
 * reference holders: the trace map goes to tracesSink and the candidate list to candidatesSink,
 * while the returned map only carries the candidate count. The caller supplies the reference time
 * and a function that turns a numeric exit reason into a label.
 */
package app.bridge2;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import app.dispatch.LambdaInvoker;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExitInfoCollector implements Function0 {
    public final Context context;
    public final Ref.ObjectRef tracesSink;
    public final Ref.ObjectRef candidatesSink;
    public final long cutoffTime;
    public final LambdaInvoker reasonLabeler;

    public ExitInfoCollector(Context context, Ref.ObjectRef tracesSink, Ref.ObjectRef candidatesSink, long cutoffTime, LambdaInvoker reasonLabeler) {
        this.context = context;
        this.tracesSink = tracesSink;
        this.candidatesSink = candidatesSink;
        this.cutoffTime = cutoffTime;
        this.reasonLabeler = reasonLabeler;
    }

    @Override
    public Object invoke() {
        // Exit reasons need API 30, so older devices fail here before either sink is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) throw new UnsupportedOperationException();
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null) throw new ServiceUnavailableException();
        List<ApplicationExitInfo> items = AndroidApiCompat.getProcessExitReasons(manager, context.getPackageName());
        // First ANR exit within the 30 minutes up to the reference time
        ApplicationExitInfo trace = null;
        for (ApplicationExitInfo item : items) {
            if (item.getReason() != ApplicationExitInfo.REASON_ANR) continue;
            long timestamp = item.getTimestamp();
            // Both ends are inclusive; with cutoffTime 10,000,000 an ANR stamped 8,200,000 counts
            // but one stamped 8,199,999 does not.
            if (cutoffTime - 1_800_000L <= timestamp && timestamp <= cutoffTime) {
                trace = item;
                break;
            }
        }
        if (trace != null) {
            String packageName = context.getPackageName();
            Map<String, Object> parsed;
            Exception error;
            try {
                parsed = ExitTraceParser.parse(trace.getTraceInputStream(), packageName);
            } catch (Exception exception) {
                error = exception;
                parsed = ExitTraceParser.unavailableResult(error instanceof SecurityException ? "permission_denied" : "trace_read_failed");
            }
            // Pid and timestamp are layered over the parsed map, overriding same-named keys;
            // without a matching ANR tracesSink keeps its prior value.
            tracesSink.element = MapsKt.plus(parsed, MapsKt.mapOf(
                new Pair("processId", trace.getPid()),
                new Pair("exitTimestampMs", trace.getTimestamp()),
                new Pair("identityMatch", "candidate_only"),
                new Pair("identityMatchReason", "process_instance_not_reported_by_android")
            ));
        }
        List<ExitCandidate> mapped = new ArrayList<>();
        // Candidates are the first six exits in list order, whatever their reason, not only ANRs.
        for (ApplicationExitInfo item : CollectionsKt.take(items, 6)) {
            mapped.add(new ExitCandidate(
                item.getPid(),
                item.getImportance(),
                item.getTimestamp(),
                (String) reasonLabeler.invoke(item.getReason())
            ));
        }
        candidatesSink.element = mapped;
        return MapsKt.mapOf(new Pair("candidateCount", mapped.size()));
    }
}
