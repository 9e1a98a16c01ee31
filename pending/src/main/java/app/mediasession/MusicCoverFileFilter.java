package app.mediasession;

import checks.Checks;

import app.text.StringOps;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts any file whose name starts "music-cover-" and ends ".png", such as "music-cover-1.png".
 * Only the name is tested, so a directory with such a name passes too.
 */
public final class MusicCoverFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Checks.checkNotNullExpressionValue(name, "getName(...)");
        if (StringOps.startsWith(name, "music-cover-")) {
            String name2 = file.getName();
            Checks.checkNotNullExpressionValue(name2, "getName(...)");
            if (StringOps.endsWith(name2, ".png")) {
                return true;
            }
        }
        return false;
    }
}
