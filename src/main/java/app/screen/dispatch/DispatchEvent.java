package app.screen.dispatch;

/**
 * An event handed to EventListeners (CompositeListener forwards one to each of its listeners).
 */
public class DispatchEvent {
}
