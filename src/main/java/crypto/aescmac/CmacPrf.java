/*
 * A PRF contract: compute returns outputLength bytes derived from input, or throws
 * GeneralSecurityException.
 */
package crypto.aescmac;

import java.security.GeneralSecurityException;

public interface CmacPrf {
  public byte[] compute(int outputLength, byte[] input) throws GeneralSecurityException;
}
