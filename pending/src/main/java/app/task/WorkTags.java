package app.task;

import app.input.Checks;
import app.work.WorkLog;

public abstract class WorkTags {

    public static final String TAG;

    static {
        // Tag is computed once at class load and shared by the worker's log calls.
        String tag = WorkLog.tagWithPrefix("ConstraintTrkngWrkr");
        Checks.checkNotNullValue(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }
}
