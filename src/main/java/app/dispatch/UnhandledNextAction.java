package app.dispatch;

import kotlin.NoWhenBranchMatchedException;

/** A NextAction that no branch of SearchResultTask handles. */
public final class UnhandledNextAction extends NoWhenBranchMatchedException {
}
