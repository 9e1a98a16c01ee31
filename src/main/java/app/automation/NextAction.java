package app.automation;

/** What a parsed search page leads to: answer, parse the page again, try the next provider, or stop on the deadline. */
public enum NextAction {
    COMPLETE, POLL, NEXT_PROVIDER, TIMEOUT
}
