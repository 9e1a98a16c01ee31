/*
 * Holds four values set once through the constructor and exposes three of them through KeyBase
 * overrides. params, declared as TimeBudget, is returned as ParametersBase, and count may be null
 * since it is a boxed Integer.
 */
package app.keyset;

import bytes.ByteSequence;
import crypto.ParametersBase;
import secret.SecretKeyBytes;

public final class KeyTypeEntry extends KeyBase {

  public final TimeBudget params;
  public final SecretKeyBytes provider;
  public final ByteSequence metadata;
  public final Integer count;

  public KeyTypeEntry(
      TimeBudget params,
      SecretKeyBytes provider,
      ByteSequence metadata,
      Integer count) {
    this.params = params;
    this.provider = provider;
    this.metadata = metadata;
    this.count = count;
  }

  @Override
  public final Integer getCount() {
    return count;
  }

  @Override
  public final ParametersBase getParams() {
    return params;
  }

  @Override
  public final ByteSequence getMetadata() {
    return metadata;
  }
}
