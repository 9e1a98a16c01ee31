package app.task;

import kotlin.jvm.internal.Intrinsics;
import androidx.work.Logger;

public abstract class WorkTags {

    public static final String TAG;

    static {
        // Tag is computed once at class load and shared by the worker's log calls.
        String tag = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }
}
