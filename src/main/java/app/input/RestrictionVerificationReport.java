/*
 * Turns the outcome of applying or clearing app restrictions into a status map. The first failing
 * check names a phase, and the phase decides the effect and a user-facing reason. The raw inputs
 * are echoed under checks. Only the complete phase counts as verified; every other result is
 * reported as partial or unknown and marked not retryable.
 */
package app.input;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import app.monitor.WindowObservation;

public abstract class RestrictionVerificationReport {

    public static Map buildVerificationReport(boolean rulesPersisted, boolean snapshotMatches, boolean restrictionsActive, boolean usageAccessGranted, boolean accessibilityPermissionGranted, boolean serviceConnected, boolean homeEnforcementSucceeded, Boolean foregroundVerified, long observedAt, int activeRestrictionCount, WindowObservation snapshot) {
        String reason;
        // Checks run in a fixed order and the first false one names the phase. When restrictions
        // are inactive, which means a clear, the snapshot's clearPhase or complete is used. When a
        // snapshot is present, its enforcementPhase replaces the home and foreground checks.
        // Example: all flags true, no snapshot and foregroundVerified null give
        // foreground_readback.
        String phase = !rulesPersisted ? "persistence" : !snapshotMatches ? "consistency" : !restrictionsActive ? (snapshot != null && snapshot.clearPhase != null ? snapshot.clearPhase : "complete") : !usageAccessGranted ? "usage_access" : !accessibilityPermissionGranted ? "restriction_access" : !serviceConnected ? "service_connection" : snapshot != null ? snapshot.enforcementPhase() : !homeEnforcementSucceeded ? "home_action" : !Intrinsics.areEqual(foregroundVerified, Boolean.TRUE) ? "foreground_readback" : "complete";
        // Unknown covers results that could not be observed: rules not persisted or mismatched, a
        // window_* phase, or a null foreground readback. A readback of false gives partial, like
        // the other failing phases.
        String effect = Intrinsics.areEqual(phase, "complete") ? "completed" : (!rulesPersisted || !snapshotMatches || CollectionsKt.listOf(new String[]{"window_query", "window_identity", "window_geometry"}).contains(phase) || (foregroundVerified == null && Intrinsics.areEqual(phase, "foreground_readback"))) ? "unknown" : "partial";
        // Each phase maps to a Chinese message. The default branch covers complete and any other
        // phase string a snapshot returns.
        switch (phase) {
            case "persistence":
                reason = "限制规则的保存结果尚未确认";
                break;
            case "consistency":
                reason = "系统限制规则与请求不一致";
                break;
            case "overlay_attach":
                reason = "规则已保存，但目标窗口遮挡尚未完成";
                break;
            case "overlay_remove":
                reason = "规则已更新，但旧窗口遮挡尚未撤除";
                break;
            case "usage_access":
                reason = "规则已保存，但使用情况访问未开启";
                break;
            case "restriction_access":
                reason = "规则已保存，但 Lumen · App 限制未开启";
                break;
            case "service_connection":
                reason = "规则已保存，但 App 限制服务未连接";
                break;
            case "home_action":
                reason = "规则已保存，但系统未完成返回桌面";
                break;
            case "foreground_readback":
                reason = "规则已保存，但前台效果尚未核实";
                break;
            case "window_query":
                reason = "规则已保存，但系统交互窗口尚不可读取";
                break;
            case "window_identity":
                reason = "规则已保存，但部分窗口无法可靠识别所属应用";
                break;
            case "window_geometry":
                reason = "规则已保存，但部分窗口的可见范围尚不可读取";
                break;
            default:
                // An active restriction with a snapshot gets a caveat that unexposed system
                // windows cannot be guaranteed. Otherwise the text says the rules were verified,
                // or cleared and verified.
                if (restrictionsActive && snapshot != null) {
                    reason = "规则及当前可识别窗口已核验，未暴露的系统小窗仍无法保证";
                } else {
                    reason = restrictionsActive ? "限制规则已核验" : "限制规则已清除并核验";
                }
                break;
        }
        boolean verified = Intrinsics.areEqual(effect, "completed");
        String nextStep;
        if (verified) {
            nextStep = "可以说明已核验结果";
        } else {
            nextStep = "先查询 App 控制状态并检查对应系统条件，核实当前规则；不要重复执行限制";
        }
        // currentWindowCoverageVerified is null, not false, when there is no snapshot or the
        // snapshot saw no target regions.
        Map checks = MapsKt.mapOf(new Pair[]{
                new Pair("rulesPersisted", Boolean.valueOf(rulesPersisted)),
                new Pair("snapshotMatches", Boolean.valueOf(snapshotMatches)),
                new Pair("usageAccessGranted", Boolean.valueOf(usageAccessGranted)),
                new Pair("accessibilityPermissionGranted", Boolean.valueOf(accessibilityPermissionGranted)),
                new Pair("serviceConnected", Boolean.valueOf(serviceConnected)),
                new Pair("homeEnforcementSucceeded", Boolean.valueOf(homeEnforcementSucceeded)),
                new Pair("foregroundVerified", foregroundVerified),
                new Pair("currentWindowCoverageVerified", snapshot != null ? snapshot.targetRegionCount > 0 ? snapshot.isCoverageVerified() : null : null),
                new Pair("windowCoverageScope", "current_standard_interactive_windows"),
                new Pair("observedTargetRegionCount", snapshot != null ? Integer.valueOf(snapshot.targetRegionCount) : null),
                new Pair("attachedOverlayCount", snapshot != null ? Integer.valueOf(snapshot.attachedOverlayCount) : null)});
        // status is success when verified and otherwise repeats effect. retryable is always false,
        // which matches the next-step text telling the caller not to repeat the restriction.
        return MapsKt.mapOf(new Pair[]{
                new Pair("status", verified ? "success" : effect),
                new Pair("verified", Boolean.valueOf(verified)),
                new Pair("phase", phase),
                new Pair("effect", effect),
                new Pair("reason", reason),
                new Pair("nextStep", nextStep),
                new Pair("retryable", Boolean.FALSE),
                new Pair("observedAt", Long.valueOf(observedAt)),
                new Pair("activeRestrictionCount", Integer.valueOf(activeRestrictionCount)),
                new Pair("checks", checks)});
    }
}
