/*
 * Picks out files whose names start with "music-cover-" and end with ".png", and both tests are
 * case-sensitive. For example, "music-cover-7.png" passes, while "music-cover-7.PNG" and
 * "cover-7.png" do not.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;

public final class MusicCoverFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        if (StringsKt.startsWith(name, "music-cover-", false)) {
            String name2 = file.getName();
            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
            if (StringsKt.endsWith(name2, ".png", false)) {
                return true;
            }
        }
        return false;
    }
}
