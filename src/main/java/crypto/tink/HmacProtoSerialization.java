/*
 * Sets up lookup tables and registry objects for HMAC keys on class load. Two bidirectional maps
 * pair OutputPrefixType with ConfigKey and HashType with Priority. Each is built from two HashMaps
 * filled in lockstep and then wrapped read-only. Four registry objects are then created for the
 * HMAC key type URL, with IndexedFactory indices 21 to 24.
 */
package crypto.tink;

import java.util.Collections;
import java.util.HashMap;

import registry.BidirectionalMaps;
import registry.KeyManagerEntry;
import registry.KeySerialization;
import registry.ParametersManagerEntry;
import registry.ParametersSerialization;
import registry.ProtoKeyTypes;

import factory.IndexedFactory;

import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;

import com.google.crypto.tink.util.Bytes;

import app.config.CacheConfig;
import app.config.ConfigKey;
import com.google.crypto.tink.mac.HmacParameters;
import app.config.Priority;

public abstract class HmacProtoSerialization {
    public static final BidirectionalMaps outputPrefixTypeMaps;
    public static final BidirectionalMaps hashTypeMaps;
    public static final KeySerialization hmacKeyType;
    public static final KeyManagerEntry hmacKeySerialization;
    public static final ParametersSerialization hmacParametersSerialization;
    public static final ParametersManagerEntry hmacParametersType;

    static {
        Bytes typeUrl =
                ProtoKeyTypes.typeUrlOf(
                        "type.googleapis.com/google.crypto.tink.HmacKey");

        // The first map is keyed by the proto OutputPrefixType and the second by ConfigKey. Each
        // put on one side must be mirrored on the other, or a round trip loses the value.
        HashMap variantToTypeProto = new HashMap();
        HashMap typeProtoToVariant = new HashMap();
        variantToTypeProto.put(OutputPrefixType.RAW, ConfigKey.RAW);
        typeProtoToVariant.put(ConfigKey.RAW, OutputPrefixType.RAW);
        variantToTypeProto.put(OutputPrefixType.TINK, ConfigKey.TINK);
        typeProtoToVariant.put(ConfigKey.TINK, OutputPrefixType.TINK);
        variantToTypeProto.put(OutputPrefixType.LEGACY, ConfigKey.LEGACY);
        typeProtoToVariant.put(ConfigKey.LEGACY, OutputPrefixType.LEGACY);
        variantToTypeProto.put(OutputPrefixType.CRUNCHY, ConfigKey.CRUNCHY);
        typeProtoToVariant.put(ConfigKey.CRUNCHY, OutputPrefixType.CRUNCHY);
        // The read-only wrappers mean the tables cannot be altered through these views once built.
        outputPrefixTypeMaps =
                new BidirectionalMaps(
                        Collections.unmodifiableMap(variantToTypeProto),
                        Collections.unmodifiableMap(typeProtoToVariant));
        // Only the five SHA hash types are paired, so any other HashType has no entry in either
        // direction.
        HashMap variantToTypeProto2 = new HashMap();
        HashMap typeProtoToVariant2 = new HashMap();
        variantToTypeProto2.put(HashType.SHA1, Priority.SHA1);
        typeProtoToVariant2.put(Priority.SHA1, HashType.SHA1);
        variantToTypeProto2.put(HashType.SHA224, Priority.SHA224);
        typeProtoToVariant2.put(Priority.SHA224, HashType.SHA224);
        variantToTypeProto2.put(HashType.SHA256, Priority.SHA256);
        typeProtoToVariant2.put(Priority.SHA256, HashType.SHA256);
        variantToTypeProto2.put(HashType.SHA384, Priority.SHA384);
        typeProtoToVariant2.put(Priority.SHA384, HashType.SHA384);
        variantToTypeProto2.put(HashType.SHA512, Priority.SHA512);
        typeProtoToVariant2.put(Priority.SHA512, HashType.SHA512);
        hashTypeMaps =
                new BidirectionalMaps(
                        Collections.unmodifiableMap(variantToTypeProto2),
                        Collections.unmodifiableMap(typeProtoToVariant2));
        hmacKeyType = new KeySerialization(CacheConfig.class, new IndexedFactory(21));
        hmacKeySerialization = new KeyManagerEntry(typeUrl, new IndexedFactory(22));
        hmacParametersSerialization =
                new ParametersSerialization(HmacParameters.class, new IndexedFactory(23));
        hmacParametersType = new ParametersManagerEntry(typeUrl, new IndexedFactory(24));
    }
}
