/*
 * Holds one subscriber-to-executor entry and one event, so the event bus can hand delivery to that
 * entry's executor; running it passes the event to the subscriber's handle.
 */
package app.di;

import event.Event;
import events.EventSubscriber;

import java.util.Map;

final class DispatchTask implements Runnable {
   private final Map.Entry entry;
   private final Event event;

   private DispatchTask(Map.Entry entry, Event event) {
      this.entry = entry;
      this.event = event;
   }

   public static Runnable create(Map.Entry entry, Event event) {
      return new DispatchTask(entry, event);
   }

   @Override
   public void run() {
      ((EventSubscriber)this.entry.getKey()).handle(this.event);
   }
}
