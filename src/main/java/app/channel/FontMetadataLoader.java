package app.channel;

import android.content.Context;

import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontProviderHelper;

import app.emoji.MetadataCallback;
import app.fonts.FontEntry;

/** Loads the emoji font's metadata from a font provider and reports to its callback. */
public abstract class FontMetadataLoader {
    public final Object lock = new Object();
    public MetadataCallback callback;
    public Context context;
    public FontProviderHelper fontProviderHelper;

    public abstract FontEntry fetchFonts();

    public abstract void cleanUp();
}
