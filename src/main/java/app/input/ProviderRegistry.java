/*
 * Base lookup that turns a dependency class into a value by asking subclasses for a ProviderSlot
 * and then reading that slot.
 */
package app.input;

import e4.ProviderSlot;
import java.util.Set;

public abstract class ProviderRegistry {

   public Object getOrNull(Class dependencyClass) {
      ProviderSlot slot = this.findProvider(dependencyClass);
      // When no provider is found the result is null rather than an exception.
      return slot == null ? null : slot.get();
   }

   public abstract ProviderSlot findProvider(Class dependencyClass);

   public Set getSetOf(Class dependencyClass) {
      // Unlike getOrNull, this reads the set slot without a null check and casts the result to
      // Set.
      return (Set) this.findSetProvider(dependencyClass).get();
   }

   public abstract ProviderSlot findSetProvider(Class dependencyClass);
}
