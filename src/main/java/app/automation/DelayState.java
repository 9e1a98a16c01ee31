package app.automation;

/**
 * The budget PluginHandler.scheduleUrlCheck starts for one browser call (20 s, 25 s with search
 * candidates) and hands on to the page checks. Kind 0 is the only kind made.
 */
public final class DelayState extends TimeBudget {
    public final int kind;

    public DelayState(int kind) {
        this.kind = kind;
    }
}
