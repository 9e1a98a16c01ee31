package crypto;

import crypto.core.KeyEntry;

/**
 * The parameters a key of the key registries (KeyBase) is made with.
 */
public abstract class ParametersBase extends KeyEntry {
}
