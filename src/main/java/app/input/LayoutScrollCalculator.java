/*
 * Static helpers that derive scroll metrics for a list-style layout from an item counter, a state
 * object and the first and last laid-out children, measured through LayoutHelper.
 */
package app.input;

import android.view.View;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutScrollCalculator {

   public static int computeScrollFallback(RecyclerView.State state, OrientationHelper helper,
                                           View startChild, View endChild,
                                           RecyclerView.LayoutManager counter, boolean reverse) {
      // An empty adapter, an empty state or a missing child yields 0 before any measuring happens.
      if (counter.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) return 0;

      if (reverse) {
         helper.getDecoratedEnd(endChild);
         helper.getDecoratedStart(startChild);
         RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) startChild.getLayoutParams();
         throw null;
      }
      // In the forward direction the value is simply state.getCount().
      return state.getItemCount();
   }

   public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper,
                                         View startChild, View endChild,
                                         RecyclerView.LayoutManager counter, boolean reverse) {
      // The same early exit as the fallback: no items, a zero count or a missing child gives 0.
      if (counter.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null || endChild == null) return 0;

      if (!reverse) {
         RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) startChild.getLayoutParams();
         throw null;
      } else {
         // This is the pixel span from the start of startChild to the end of endChild; start 100
         // and end 900 give 800, and a total space of 600 caps the result at 600.
         int widthSum = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
         return Math.min(helper.getTotalSpace(), widthSum);
      }
   }
}
