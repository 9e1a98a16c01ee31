/*
 * Holds one mutable static CallAudioController slot that any code may read or replace.
 */
package app.input;

import app.bridge2.CallAudioController;

public abstract class StaticSlotHolderA {

   public static CallAudioController converterSlot;
}
