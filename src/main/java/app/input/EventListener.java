/*
 * Callback contract that CompositeListener uses to receive and forward dispatched events.
 */
package app.input;

import app.screen.dispatch.DispatchEvent;

public interface EventListener {
   void onEvent(DispatchEvent event);
}
