/*
 * Reads an accessibility node lazily: invoke builds a small map of flags when it is called, not
 * when the object is created. With mode 0, the node may be null, and the map reports whether a
 * root exists and whether its package equals targetPackage. With any other mode, the node must not
 * be null; the map reports the password flag, the input class, the package match and whether the
 * node offers a set-text action.
 */
package app.automation;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * 无障碍节点诊断快照：模式 0 描述根节点，其余模式描述单个节点的输入属性。
 */
public final class NodeInfoSnapshot implements Function0 {

    public final int mode;

    public final AccessibilityNodeInfo nodeInfo;

    public final String targetPackage;

    /**
     * defaultName becomes targetPackage, the name every packageMatches result is compared against.
     */
    public NodeInfoSnapshot(AccessibilityNodeInfo nodeInfo, String defaultName, int mode) {
        this.mode = mode;
        this.nodeInfo = nodeInfo;
        this.targetPackage = defaultName;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0:
                // Mode 0 checks for null, so a missing root gives rootPresent=false.
                // packageMatches is then true only if targetPackage is also null.
                boolean rootPresent = nodeInfo != null;
                CharSequence cs = nodeInfo != null ? nodeInfo.getPackageName() : null;
                String content = cs != null ? cs.toString() : null;
                return MapsKt.mapOf(new Pair[]{
                        new Pair("rootPresent", rootPresent),
                        new Pair("packageMatches", Objects.equals(content, targetPackage))});
            default:
                // Other modes call the node with no null check, so they need a node that is
                // present.
                boolean password = nodeInfo.isPassword();
                // Keeps the low four bits of the input type, which are the class bits of Android's
                // InputType, such as text or number.
                int inputClass = nodeInfo.getInputType() & 0xF;
                CharSequence packageName = nodeInfo.getPackageName();
                String pkg = packageName != null ? packageName.toString() : null;
                List<AccessibilityNodeInfo.AccessibilityAction> actions = nodeInfo.getActionList();
                boolean canSet = false;
                // The scan goes on after a match, so canSet is true if any action in the list has
                // that ID, and false for an empty list.
                if (!actions.isEmpty()) {
                    Iterator<AccessibilityNodeInfo.AccessibilityAction> it = actions.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            // 2097152 为设置文本操作的 ID。
                            if (it.next().getId() == 2097152) {
                                canSet = true;
                            }
                        } else {
                            break;
                        }
                    }
                }
                return MapsKt.mapOf(new Pair[]{
                        new Pair("isSensitive", password),
                        new Pair("inputClass", inputClass),
                        new Pair("packageMatches", Objects.equals(pkg, targetPackage)),
                        new Pair("canSet", canSet)});
        }
    }
}
