/*
 * Exposes an EntrySet's entries as an immutable indexed list, building a fresh key-value entry on
 * each get from the set's interleaved objects array.
 */
package app.input;

import java.util.AbstractMap;
import u3.IndexChecks;
import app.collect.ImmutableList;

public final class EntryList extends ImmutableList {

   public final EntrySet source;

   public EntryList(EntrySet source) {
      this.source = source;
   }

   @Override
   public final Object get(int index) {
      EntrySet source = this.source;
      IndexChecks.checkIndex(index, source.entryCount);
      Object[] entries = source.objects;
      // Keys sit at even slots and values at odd slots, so index 0 reads slots 0 and 1; the
      // getClass() calls below force a NullPointerException on a null key or value.
      int pos = index * 2;
      Object key = entries[pos];
      key.getClass();
      Object value = entries[pos + 1];
      value.getClass();
      return new AbstractMap.SimpleImmutableEntry<>(key, value);
   }

   @Override
   public final int size() {
      return this.source.entryCount;
   }
}
