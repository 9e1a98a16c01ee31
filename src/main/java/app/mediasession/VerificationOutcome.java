/*
 * Three verdicts of a command check, whose declaration order matters because PlaybackCommandRetry
 * branches on their ordinals.
 */
package app.mediasession;

public enum VerificationOutcome {
    confirmed, retry, timedOut
}
