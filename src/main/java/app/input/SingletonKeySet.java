/*
 * One-key immutable set view of a SingletonImmutableMap: membership is asked of the map, while
 * iteration and copying delegate to an OffsetArrayList that holds the key.
 */
package app.input;

import java.util.Iterator;

public final class SingletonKeySet extends ImmutableSetBase {

   public final transient SingletonImmutableMap map;

   public final transient OffsetArrayList keyList;

   public SingletonKeySet(SingletonImmutableMap map, OffsetArrayList keyList) {
      this.map = map;
      this.keyList = keyList;
   }

   @Override
   public final int copyIntoArray(Object[] out) {
      return keyList.copyIntoArray(out);
   }

   @Override
   public final boolean contains(Object key) {
      // A key counts as present only if the map returns a non-null value for it.
      return this.map.get(key) != null;
   }

   @Override
   public final Iterator iterator() {
      return keyList.listIterator(0);
   }

   @Override
   public final int size() {
      // The size is always 1; getClass() forces a NullPointerException when map is null.
      this.map.getClass();
      return 1;
   }
}
