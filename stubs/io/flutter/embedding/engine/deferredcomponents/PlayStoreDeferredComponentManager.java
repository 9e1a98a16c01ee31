// Stand-in for Flutter's PlayStoreDeferredComponentManager: the app attaches none, only the type is named.
package io.flutter.embedding.engine.deferredcomponents;

public final class PlayStoreDeferredComponentManager {}
