package app.config;

/** Audio focus to request while recording; NONE requests none. */
public enum FocusMode {
    NONE
}
