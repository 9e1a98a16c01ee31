/*
 * Holds one mutable static CallAudioController slot that any code may read or replace.
 */
package app.input;

import P4.CallAudioController;

public abstract class StaticSlotHolderA {

   public static CallAudioController converterSlot;
}
