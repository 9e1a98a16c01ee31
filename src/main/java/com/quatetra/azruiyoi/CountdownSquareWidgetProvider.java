/*
 * Second widget provider inheriting all behaviour from CountdownAppWidgetProvider unchanged.
 */
package com.quatetra.azruiyoi;

public final class CountdownSquareWidgetProvider extends CountdownAppWidgetProvider {
}
