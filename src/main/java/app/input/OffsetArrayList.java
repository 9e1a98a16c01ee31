/*
 * Immutable list that reads every second element of a shared array starting at offset, so offset 0
 * picks the even slots and offset 1 the odd ones; its length is fixed at 1.
 */
package app.input;

import u3.IndexChecks;
import app.collect.ImmutableList;

public final class OffsetArrayList extends ImmutableList {

   public final transient Object[] elements;

   public final transient int offset;

   public final transient int length = 1;

   public OffsetArrayList(int offset, Object[] array) {
      this.elements = array;
      this.offset = offset;
   }

   @Override
   public final Object get(int index) {
      IndexChecks.checkIndex(index, this.length);
      // With offset 1, index 0 reads slot 1; the getClass() call below rejects a null element.
      int pos = index * 2 + this.offset;
      Object obj = this.elements[pos];
      obj.getClass();
      return obj;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
