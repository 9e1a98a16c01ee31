/*
 * Resolves style ids against a map of StyleNodes and folds them, in array order, into either the
 * given style or a fresh node.
 */
package app.input;

import app.style.StyleNode;

import java.util.Map;

public abstract class GroupMerger {
   // Merges the styles named by ids into style, or builds a new one when style is null.
   public static StyleNode mergeStyles(StyleNode style, String[] ids, Map styles) {
      if (style == null) {
         if (ids == null) {
            return null;
         }

         if (ids.length == 1) {
            // With one id and no base style, the map's own node is returned rather than a copy,
            // and the result is null when the id is missing.
            return (StyleNode)styles.get(ids[0]);
         }

         if (ids.length > 1) {
            StyleNode mergedNode = new StyleNode();
            int i = 0;

            for(int size = ids.length; i < size; ++i) {
               mergedNode.merge((StyleNode)styles.get(ids[i]));
            }

            return mergedNode;
         }
      } else {
         if (ids != null && ids.length == 1) {
            style.merge((StyleNode)styles.get(ids[0]));
            return style;
         }

         if (ids != null && ids.length > 1) {
            int i = 0;

            for(int size = ids.length; i < size; ++i) {
               style.merge((StyleNode)styles.get(ids[i]));
            }
         }
      }

      // Reached when style is null and ids is empty, giving null, or when a style was given,
      // giving that same instance after any in-place merges.
      return style;
   }
}
