/*
 * Fans each dispatched event out to a list of listeners in list order; the list starts with one
 * ContextEventListener built from the constructor's context and config.
 */
package app.input;

import android.content.Context;

import app.screen.dispatch.DispatchEvent;

import java.util.ArrayList;

public final class CompositeListener implements EventListener {
   public final ArrayList listeners = new ArrayList();

   public CompositeListener(Context context, ListenerConfig config) {
      this.listeners.add(new ContextEventListener(context, config));
   }

   @Override
   public final void onEvent(DispatchEvent event) {
      ArrayList listeners = this.listeners;
      // Size is read once, so a listener added during dispatch is first called on the next event.
      int size = listeners.size();
      int i = 0;

      while(i < size) {
         Object listener = listeners.get(i);
         i++;
         ((EventListener)listener).onEvent(event);
      }
   }
}
