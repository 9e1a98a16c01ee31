package app.marker;

/**
 * Tags the constructor of a keys iterator (TransformIterator type 1); it carries no members.
 */
public interface Marker {
}
