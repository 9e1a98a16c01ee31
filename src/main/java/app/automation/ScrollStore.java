package app.automation;

/** The scroll awaiting verification: ScrollVerifyResultTask checks and clears it. */
public final class ScrollStore {
    public ScrollRecord pending;
}
