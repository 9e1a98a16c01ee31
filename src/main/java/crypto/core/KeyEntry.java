package crypto.core;

import com.google.crypto.tink.Parameters;

/**
 * The parameters of a key as the keyset code handles them: Tink's Parameters.
 */
public abstract class KeyEntry extends Parameters {
}
