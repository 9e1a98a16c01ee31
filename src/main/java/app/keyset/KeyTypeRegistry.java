/*
 * Builds three shared objects once, when the class is first initialized. These are a factory
 * linking KeyTypeEntry to AeadPrimitive through a KeyFunction, a KeyTypeManager for the AES-EAX
 * type URL with symmetric key material, and a KeyHandler. EaxKeyMessage.defaultInstance() is
 * called before the manager is made.
 */
package app.keyset;

import app.bridge.KeyFunction;
import crypto.AeadPrimitive;
import proto.EaxKeyMessage;
import proto.KeyMaterialKind;
import registry.KeyTypeManager;
import registry.PrimitiveFactory;

public abstract class KeyTypeRegistry {

  public static final PrimitiveFactory aesEaxKeyFormat;
  public static final KeyTypeManager aesEaxTypeUrl;
  public static final KeyHandler defaultRegistration;

  static {
    Class<KeyTypeEntry> entryClass = KeyTypeEntry.class;
    Class<AeadPrimitive> primitiveClass = AeadPrimitive.class;
    KeyFunction keyFunction = new KeyFunction(15);
    aesEaxKeyFormat = new PrimitiveFactory(entryClass, primitiveClass, keyFunction);
    EaxKeyMessage.defaultInstance();
    aesEaxTypeUrl =
        new KeyTypeManager(
            "type.googleapis.com/google.crypto.tink.AesEaxKey",
            AeadPrimitive.class,
            KeyMaterialKind.SYMMETRIC);
    defaultRegistration = new KeyHandler(1);
  }
}
