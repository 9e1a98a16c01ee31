/*
 * Bundles the accessibility service, the callback told when overlay views attach, the system
 * WindowManager, and a RuleMap whose view factory is bound back to this controller.
 * allRulesSatisfied asks the RuleMap to check every key it currently holds and reports whether all
 * of those checks passed.
 */
package app.monitor;

import android.accessibilityservice.AccessibilityService;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import overlay.OverlayViewFactory;
import app.screen.dispatch.RuleMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class OverlayRuleController {
    /**
     * 无障碍服务实例
     */
    public final AccessibilityService service;

    /**
     * 服务回调（遮罩视图 attach 时通知）
     */
    public final ServiceActionProvider callback;

    /**
     * WindowManager 系统服务。
     */
    public final WindowManager windowManager;

    /**
     * 按 key 索引的条目表。
     */
    public final RuleMap ruleMap;

    public OverlayRuleController(AccessibilityService service, ServiceActionProvider callback) {
        this.service = service;
        this.callback = callback;
        this.windowManager = service.getSystemService(WindowManager.class);
        // The factory receives this controller mid-construction. At that point service, callback
        // and windowManager are already set, but ruleMap is still unassigned.
        this.ruleMap = new RuleMap(new OverlayViewFactory(this));
    }

    /** The restriction service builds it with itself only: overlay attaches make it re-evaluate. */
    public OverlayRuleController(AccessibilityService service) {
        this(service, new ServiceActionProvider(service));
    }

    /** The restriction service's name for the overlay table. */
    public RuleMap getRegistry() {
        return ruleMap;
    }

    /**
     * 先复制 key 列表，再对每个条目逐一调用 check（不短路），全部为 true 时返回 true。
     */
    public final boolean allRulesSatisfied() {
        RuleMap ruleMap = this.ruleMap;
        Set keySet = ((LinkedHashMap) ruleMap.entries).keySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
        // Keys are copied first, so the loop runs over a fixed list. Any change check makes to the
        // entries map does not disturb the iteration.
        Iterable keys = CollectionsKt.toList(keySet);
        ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
        for (String key : (Iterable<String>) keys) {
            Intrinsics.checkNotNull(key);
            results.add(Boolean.valueOf(ruleMap.check(key)));
        }
        // An empty map gives no results and counts as satisfied. For checks returning [true,
        // false, true], all three run and the scan then returns false at the second.
        if (!results.isEmpty()) {
            int size = results.size();
            int i = 0;
            while (i < size) {
                Object result = results.get(i);
                i++;
                if (!(Boolean) result) {
                    return false;
                }
            }
        }
        return true;
    }
}
