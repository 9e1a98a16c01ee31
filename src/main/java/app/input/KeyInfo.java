/*
 * Abstract pairing of a boxed Integer id with a key entry.
 */
package app.input;

import crypto.core.KeyEntry;

public abstract class KeyInfo {
   public abstract Integer getId();

   public abstract KeyEntry getKeyData();
}
