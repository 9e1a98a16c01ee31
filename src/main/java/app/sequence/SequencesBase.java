package app.sequence;

/**
 * Superclass of SequencesKt; the sequence helpers themselves are static members of SequencesKt.
 */
public abstract class SequencesBase {
}
