/*
 * Sets one span over a range so that at most one span of its class with exactly those bounds and
 * flag 33 remains.
 */
package app.input;

import android.text.SpannableStringBuilder;

public abstract class SpanUtils {
   // Replaces an equal exclusive-exclusive span of the same type before setting the new one.
   public static void setSpanUnique(SpannableStringBuilder builder, Object span, int start, int end) {
      Object[] spans = builder.getSpans(start, end, span.getClass());
      int length = spans.length;
      int i = 0;

      while(true) {
         if (i >= length) {
            // The new span is set only after the loop, so it is never among the spans checked for
            // removal; spans that only overlap the range, or that carry other flags, are left in
            // place.
            builder.setSpan(span, start, end, 33);
            return;
         }

         Object existing = spans[i];
         if (builder.getSpanStart(existing) == start && builder.getSpanEnd(existing) == end && builder.getSpanFlags(existing) == 33) {
            builder.removeSpan(existing);
         }

         ++i;
      }
   }
}
