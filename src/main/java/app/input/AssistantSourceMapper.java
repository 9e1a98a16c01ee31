/*
 * Produces a copy of an app restriction in which every source has a blank assistant name and the
 * restriction-level name list is empty, while ids, messages, expiry modes and endsAt values carry
 * over.
 */
package app.input;

import app.monitor.AppRestrictionSourceValue;
import app.monitor.AppRestrictionValue;
import app.automation.SortComparator;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AssistantSourceMapper {
   // Clears the assistant names and returns the sources sorted.
   public static AppRestrictionValue normalizeSources(AppRestrictionValue v) {
      // The ids go into a new mutable list, so the result does not share its id list with v.
      List assistantIds = CollectionsKt.toMutableList(v.assistantIds);
      Iterable oSource = v.sources;
      // The list is presized to the source count, or to 10 when the sources are not a Collection.
      ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(oSource, 10));
      Iterator iterator = oSource.iterator();

      while(iterator.hasNext()) {
         AppRestrictionSourceValue e = (AppRestrictionSourceValue)iterator.next();
         list.add(new AppRestrictionSourceValue(e.assistantId, "", e.message, e.expiryMode, e.endsAt));
      }

      return new AppRestrictionValue(v.expiryMode, v.endsAt, assistantIds, CollectionsKt.emptyList(), CollectionsKt.sortedWith(list, new SortComparator(1)));
   }
}
