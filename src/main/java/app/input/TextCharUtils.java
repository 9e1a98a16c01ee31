/*
 * Character helpers: a radix range check, a char equality test that can ignore case, and a blank
 * test that accepts both Java whitespace and Unicode space characters.
 */
package app.input;

import androidx.fragment.app.D0_2;
import kotlin.ranges.IntRange;

public abstract class TextCharUtils {
   public static void checkRadix(int radix) {
      // Accepted radixes are 2 through 36; both 1 and 37 throw.
      if (2 > radix || radix >= 37) {
         StringBuilder sb = D0_2.n("radix ", radix, " was not in valid range ");
         sb.append(new IntRange(2, 36));
         throw new IllegalArgumentException(sb.toString());
      }
   }

   public static final boolean equalsMaybeIgnoreCase(char first, char second, boolean ignoreCase) {
      if (first == second) {
         return true;
      } else if (!ignoreCase) {
         return false;
      } else {
         char upper1 = Character.toUpperCase(first);
         char upper2 = Character.toUpperCase(second);
         if (upper1 == upper2) {
            return true;
         } else {
            // Lowercasing the uppercase forms catches letters whose uppercase forms differ but
            // whose lowercase forms agree.
            return Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
         }
      }
   }

   public static boolean isWhitespaceOrSpace(char c) {
      // isSpaceChar adds characters such as the no-break space U+00A0, which isWhitespace rejects.
      return Character.isWhitespace(c) || Character.isSpaceChar(c);
   }
}
