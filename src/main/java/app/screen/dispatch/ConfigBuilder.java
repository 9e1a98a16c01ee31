package app.screen.dispatch;

import android.graphics.Typeface;

import androidx.emoji2.text.MetadataRepo;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The emoji metadata of a font with its typeface, built by emoji2's MetadataRepo. */
public final class ConfigBuilder {
    public final MetadataRepo repo;

    public ConfigBuilder(Typeface typeface, ByteBuffer metadata) throws IOException {
        this.repo = MetadataRepo.create(typeface, metadata);
    }
}
