package crypto.keyset;

/**
 * What a KeysetHandleProvider is made from: the context, the keyset's name and preferences file
 * (null for the default one), and the KeysetManager that holds the keyset.
 */
public final class Builder {
    public Object context;
    public Object keysetName;
    public Object prefName;
    public Object store;
}
