package app.chain;

/**
 * The options an OptionsHolder keeps; the holder only reads them back.
 */
public class Options {
}
