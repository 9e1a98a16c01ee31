/*
 * An immutable snapshot of what the music overlay shows and which controls it allows. equals
 * compares all fourteen fields, and MusicOverlay.refresh relies on that to decide whether to
 * rebuild the view. hashCode folds the same fields with a multiplier of 31, so equal snapshots
 * hash alike, and toString lists every field.
 */
package app.bridge2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.D0_2;

import kotlin.jvm.internal.Intrinsics;

public final class MusicOverlayState {
  /**
   * When false, refresh removes the overlay and dispatchAction ignores every action.
   */
  public final boolean visible;

  /**
   * Matched against the identity carried by each action; on a mismatch the action is dropped.
   */
  public final String identity;

  public final String text;

  public final boolean playing;

  /**
   * Gates the toggle action in dispatchAction.
   */
  public final boolean canToggle;

  public final int accent;

  public final int surface;

  public final int textColor;

  public final boolean tinted;

  public final String title;

  public final String subtitle;

  /**
   * Gates the previous action in dispatchAction.
   */
  public final boolean canPrevious;

  /**
   * Gates the next action in dispatchAction.
   */
  public final boolean canNext;

  public final int onAccent;

  public MusicOverlayState(
      final boolean visible,
      @NonNull final String identity,
      @NonNull final String text,
      final boolean playing,
      final boolean canToggle,
      final int accent,
      final int surface,
      final int textColor,
      final boolean tinted,
      @NonNull final String title,
      @NonNull final String subtitle,
      final boolean canPrevious,
      final boolean canNext,
      final int onAccent) {
    this.visible = visible;
    this.identity = identity;
    this.text = text;
    this.playing = playing;
    this.canToggle = canToggle;
    this.accent = accent;
    this.surface = surface;
    this.textColor = textColor;
    this.tinted = tinted;
    this.title = title;
    this.subtitle = subtitle;
    this.canPrevious = canPrevious;
    this.canNext = canNext;
    this.onAccent = onAccent;
  }

  public boolean equals(@Nullable final Object other) {
    if (this == other) return true;
    // Any other type, null included, is unequal; after that each field must match, strings
    // compared null-safely.
    if (!(other instanceof MusicOverlayState that)) return false;
    if (visible != that.visible) return false;
    if (!Intrinsics.areEqual(identity, that.identity)) return false;
    if (!Intrinsics.areEqual(text, that.text)) return false;
    if (playing != that.playing) return false;
    if (canToggle != that.canToggle) return false;
    if (accent != that.accent) return false;
    if (surface != that.surface) return false;
    if (textColor != that.textColor) return false;
    if (tinted != that.tinted) return false;
    if (!Intrinsics.areEqual(title, that.title)) return false;
    if (!Intrinsics.areEqual(subtitle, that.subtitle)) return false;
    if (canPrevious != that.canPrevious) return false;
    if (canNext != that.canNext) return false;
    return onAccent == that.onAccent;
  }

  public int hashCode() {
    // Each step adds a field's hash and multiplies by 31; the last field, onAccent, is added
    // without multiplying.
    int result = Boolean.hashCode(visible) * 31;
    result = D0_2.i(identity, result, 31);
    result = D0_2.i(text, result, 31);
    result = (Boolean.hashCode(playing) + result) * 31;
    result = (Boolean.hashCode(canToggle) + result) * 31;
    result = D0_2.v(accent, result, 31);
    result = D0_2.v(surface, result, 31);
    result = D0_2.v(textColor, result, 31);
    result = (Boolean.hashCode(tinted) + result) * 31;
    result = D0_2.i(title, result, 31);
    result = D0_2.i(subtitle, result, 31);
    result = (Boolean.hashCode(canPrevious) + result) * 31;
    result = (Boolean.hashCode(canNext) + result) * 31;
    return Integer.hashCode(onAccent) + result;
  }

  public String toString() {
    return "MusicOverlayState(visible="
        + visible
        + ", identity="
        + identity
        + ", text="
        + text
        + ", playing="
        + playing
        + ", canToggle="
        + canToggle
        + ", accent="
        + accent
        + ", surface="
        + surface
        + ", textColor="
        + textColor
        + ", tinted="
        + tinted
        + ", title="
        + title
        + ", subtitle="
        + subtitle
        + ", canPrevious="
        + canPrevious
        + ", canNext="
        + canNext
        + ", onAccent="
        + onAccent
        + ")";
  }
}
