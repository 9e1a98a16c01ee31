package app.result;

/**
 * The result type of ConstantProvider.build.
 */
public final class Result {
}
