/*
 * Translates between CacheMode variants and Tink's OutputPrefixType in both directions. On class
 * load it also builds four registry objects for the AES-CMAC key type URL, each backed by an
 * IndexedFactory.
 */
package crypto.tink;

import registry.KeyManagerEntry;
import registry.KeySerialization;
import registry.ParametersManagerEntry;
import registry.ParametersSerialization;
import registry.ProtoKeyTypes;

import com.google.crypto.tink.proto.OutputPrefixType;

import com.google.crypto.tink.util.Bytes;

import factory.IndexedFactory;

import crypto.aescmac.AesCmacKey;
import app.config.CacheMode;
import app.config.DiskCacheConfig;

import java.security.GeneralSecurityException;

public abstract class AesCmacProtoSerialization {
    public static final KeySerialization aesCmacKeyType;
    public static final KeyManagerEntry aesCmacKeyManager;
    public static final ParametersSerialization aesCmacKeySerialization;
    public static final ParametersManagerEntry aesCmacParametersSerialization;

    /**
     * Checks the four modes in turn. Anything else, null included, throws with the variant in the
     * message.
     */
    public static OutputPrefixType toOutputPrefixType(CacheMode variant)
        throws GeneralSecurityException {
        if (CacheMode.TINK.equals(variant)) {
            return OutputPrefixType.TINK;
        }
        if (CacheMode.CRUNCHY.equals(variant)) {
            return OutputPrefixType.CRUNCHY;
        }
        if (CacheMode.RAW.equals(variant)) {
            return OutputPrefixType.RAW;
        }
        if (!CacheMode.LEGACY.equals(variant)) {
            throw new GeneralSecurityException("Unable to serialize variant: " + variant);
        }
        return OutputPrefixType.LEGACY;
    }

    public static CacheMode fromOutputPrefixType(OutputPrefixType typeProto)
        throws GeneralSecurityException {
        // Switches on the ordinal rather than the wire number, so these cases follow the proto
        // enum's declaration order. Ordinal 0 and anything past 4 are rejected, with the wire
        // number in the message.
        switch (typeProto.ordinal()) {
        case 1:
            return CacheMode.TINK;
        case 2:
            return CacheMode.LEGACY;
        case 3:
            return CacheMode.RAW;
        case 4:
            return CacheMode.CRUNCHY;
        default:
            throw new GeneralSecurityException(
                "Unable to parse OutputPrefixType: " + typeProto.getNumber());
        }
    }

    static {
        // Both manager entries below are keyed by this one type URL.
        Bytes typeUrl = ProtoKeyTypes.typeUrlOf("type.googleapis.com/google.crypto.tink.AesCmacKey");
        aesCmacKeyType = new KeySerialization(DiskCacheConfig.class, new IndexedFactory(17));
        aesCmacKeyManager = new KeyManagerEntry(typeUrl, new IndexedFactory(18));
        aesCmacKeySerialization =
                new ParametersSerialization(AesCmacKey.class, new IndexedFactory(19));
        aesCmacParametersSerialization =
                new ParametersManagerEntry(typeUrl, new IndexedFactory(20));
    }
}
