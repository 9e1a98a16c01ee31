package app.input;

import org.jsoup.nodes.Node;
import kotlin.jvm.internal.Intrinsics;
import org.jsoup.select.NodeVisitor;

/**
 * Iterative depth-first walk: onEnter fires before a node's children, onExit after them, with
 * depth tracked without recursion.
 */
public abstract class TreeTraversal {
    public static void walk(NodeVisitor nodeVisitor, Node root) {
        Intrinsics.checkNotNull(root);
        Node node = root;
        int depth = 0;
        while (node != null) {
            Node parent = node.parentNode();
            // Taken before onEnter so a removal by the visitor shows up as a changed child count.
            int origSize = parent != null ? parent.childNodeSize() : 0;
            Node nextSourceElement = node.nextSibling();
            nodeVisitor.head(node, depth);
            // the visitor detached the node from its parent
            if (parent != null && node.parentNode() == null) {
                if (origSize != parent.childNodeSize()) {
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
                    node = parent.childNode(node.siblingIndex());
                }
            }
            if (node.childNodeSize() > 0) {
                node = node.childNode(0);
                depth++;
            } else {
                // depth > 0 stops the climb at root.
                while (node.nextSibling() == null && depth > 0) {
                    nodeVisitor.tail(node, depth);
                    node = node.parentNode();
                    depth--;
                }
                nodeVisitor.tail(node, depth);
                // Root's onExit has fired, so stop here rather than move on to root's siblings.
                if (node == root)
                break;
                node = node.nextSibling();
            }
        }
    }
}
