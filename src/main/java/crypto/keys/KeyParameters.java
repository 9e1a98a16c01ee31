package crypto.keys;

import crypto.core.KeyEntry;

/**
 * The parameters of one of the project's keys; the same thing as KeyEntry.
 */
public abstract class KeyParameters extends KeyEntry {
}
