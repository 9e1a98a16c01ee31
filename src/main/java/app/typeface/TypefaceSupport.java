package app.typeface;

import app.util.TypefaceBuilder;

/** Holds the typeface builder in use. */
public final class TypefaceSupport {
    public static TypefaceBuilder impl;

    private TypefaceSupport() {
    }
}
