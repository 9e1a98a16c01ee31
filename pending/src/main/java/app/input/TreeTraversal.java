package app.input;

import Y5.FrameReadyContinuation;
import kotlin.jvm.internal.Intrinsics;
import a6.WebViewLoader;

/**
 * Iterative depth-first walk: onEnter fires before a node's children, onExit after them, with
 * depth tracked without recursion.
 */
public abstract class TreeTraversal {
    public static void walk(WebViewLoader nodeVisitor, FrameReadyContinuation root) {
        Intrinsics.checkNotNull(root);
        FrameReadyContinuation node = root;
        int depth = 0;
        while (node != null) {
            FrameReadyContinuation parent = node.parent;
            // Taken before onEnter so a removal by the visitor shows up as a changed child count.
            int origSize = parent != null ? parent.childCount() : 0;
            FrameReadyContinuation nextSourceElement = node.nextSibling();
            nodeVisitor.onEnter(node, depth);
            // the visitor detached the node from its parent
            if (parent != null && node.parent == null) {
                if (origSize != parent.childCount()) {
                    if (nextSourceElement == null) {
                        node = parent;
                        depth--;
                        continue;
                    } else {
                        node = nextSourceElement;
                        continue;
                    }
                } else {
                    // Same child count means the node was replaced in place, so the walk continues
                    // from the replacement at the old index.
                    node = (FrameReadyContinuation) parent.children().get(node.index);
                }
            }
            if (node.childCount() > 0) {
                node = (FrameReadyContinuation) node.children().get(0);
                depth++;
            } else {
                // depth > 0 stops the climb at root.
                while (node.nextSibling() == null && depth > 0) {
                    nodeVisitor.onExit(node, depth);
                    node = node.parent;
                    depth--;
                }
                nodeVisitor.onExit(node, depth);
                // Root's onExit has fired, so stop here rather than move on to root's siblings.
                if (node == root)
                break;
                node = node.nextSibling();
            }
        }
    }
}
