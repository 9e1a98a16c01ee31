package app.keyset;

import bytes.ByteSequence;
import crypto.ParametersBase;

/**
 * A key of the key registries: its parameters, its output prefix (metadata) and the key id it
 * must be used under (count, null when none is required).
 */
public abstract class KeyBase {

    public abstract Integer getCount();

    public abstract ParametersBase getParams();

    public abstract ByteSequence getMetadata();
}
