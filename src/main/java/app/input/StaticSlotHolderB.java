/*
 * Holds one mutable static CallCapturePlugin slot that any code may read or replace.
 */
package app.input;

import app.bridge2.CallCapturePlugin;

public abstract class StaticSlotHolderB {

   public static CallCapturePlugin registrySlot;
}
