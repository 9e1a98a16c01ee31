/*
 * Holds one mutable static CallCapturePlugin slot that any code may read or replace.
 */
package app.input;

import P4.CallCapturePlugin;

public abstract class StaticSlotHolderB {

   public static CallCapturePlugin registrySlot;
}
