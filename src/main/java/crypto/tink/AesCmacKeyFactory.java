/*
 * Empty KeyFactory implementation that declares no members of its own.
 */
package crypto.tink;

import keyapi.KeyFactory;

public final class AesCmacKeyFactory implements KeyFactory {}
