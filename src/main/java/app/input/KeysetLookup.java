/*
 * Looks up a named key entry in the shared NamedKeyRegistry and wraps it in a TaggedValue with tag
 * 2.
 */
package app.input;

import crypto.core.KeyEntry;
import crypto.core.TaggedValue;
import crypto.internal.NamedKeyRegistry;

import java.security.GeneralSecurityException;

public abstract class KeysetLookup {
   public static TaggedValue getKeysetByName(String name) throws GeneralSecurityException {
      NamedKeyRegistry registry = NamedKeyRegistry.instance;
      KeyEntry keyset;
      // The check and the read happen under the same registry lock, so for code that also locks
      // the registry an entry cannot disappear between them; a missing name throws.
      synchronized(registry) {
         if (!registry.entries.containsKey(name)) {
            throw new GeneralSecurityException("Name " + name + " does not exist");
         }

         keyset = (KeyEntry)registry.entries.get(name);
      }

      return new TaggedValue(2, keyset);
   }
}
