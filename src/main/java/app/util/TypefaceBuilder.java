package app.util;

import android.content.Context;
import android.graphics.Typeface;

import app.fonts.FontEntry;

/** Builds a typeface from the fonts a font provider returned. */
public interface TypefaceBuilder {
    Typeface createFromFontInfo(Context context, FontEntry[] fonts, int style);
}
