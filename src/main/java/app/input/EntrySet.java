/*
 * Single-entry immutable set view of a SingletonImmutableMap: membership is answered through the
 * map, while iteration and array copying go through an EntryList over the interleaved objects
 * array, which is created lazily and cached in asList.
 */
package app.input;

import app.collect.ImmutableList;
import java.util.Iterator;
import java.util.Map;

public final class EntrySet extends ImmutableSetBase {

   public final transient SingletonImmutableMap map;

   public final transient Object[] objects;

   /**
    * This is fixed at 1; EntryList uses it both as its size and as its index bound.
    */
   public final transient int entryCount = 1;

   public EntrySet(SingletonImmutableMap map, Object[] objects) {
      this.map = map;
      this.objects = objects;
   }

   @Override
   public final int copyIntoArray(Object[] out) {
      ImmutableList list = this.asList;
      // The first use creates the list, and later calls, including iterator, reuse the cached
      // asList.
      if (list == null) {
         list = new EntryList(this);
         this.asList = list;
      }
      return list.copyIntoArray(out);
   }

   @Override
   public final boolean contains(Object entry) {
      if (!(entry instanceof Map.Entry)) return false;
      Map.Entry e = (Map.Entry) entry;
      Object key = e.getKey();
      Object value = e.getValue();
      // An entry whose value is null is never contained; otherwise the value must equal the map's
      // lookup for that key.
      return value != null && value.equals(this.map.get(key));
   }

   @Override
   public final Iterator iterator() {
      ImmutableList list = this.asList;
      if (list == null) {
         list = new EntryList(this);
         this.asList = list;
      }
      return list.listIterator(0);
   }

   @Override
   public final int size() {
      return this.entryCount;
   }
}
