/*
 * Routes events to subscribers registered per payload class, delivering each one through the
 * executor registered with that subscriber. Events posted before drainPendingEvents are held in a
 * queue. The first drain switches the bus to direct delivery for good and replays the held events
 * in posting order.
 */
package app.di;

import event.Event;
import app.interop.Preconditions;
import events.EventPoster;
import events.EventRegistry;
import events.EventSubscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements EventRegistry, EventPoster {
   private final Map subscribers = new HashMap();
   private Queue pendingEvents = new ArrayDeque();
   private final Executor executor;

   EventBus(Executor executor) {
      this.executor = executor;
   }

   private synchronized Set getSubscribers(Event event) {
      // Lookup uses the payload's exact class, so subscribers registered for a supertype or
      // interface of it are not called.
      Map handlers = (Map)this.subscribers.get(event.getPayload().getClass());
      return handlers == null ? Collections.emptySet() : handlers.entrySet();
   }

   @Override
   public void addSubscriber(Class type, EventSubscriber subscriber) {
      this.subscribe(type, this.executor, subscriber);
   }

   void drainPendingEvents() {
      Queue pending;
      synchronized(this) {
         pending = this.pendingEvents;
         if (pending != null) {
            // Setting the queue to null is the one-way switch that post checks; a second drain
            // finds null and does nothing.
            this.pendingEvents = null;
         } else {
            pending = null;
         }
      }

      if (pending != null) {
         Iterator iterator = pending.iterator();

         while(iterator.hasNext()) {
            this.post((Event)iterator.next());
         }
      }

   }

   public void post(Event event) {
      Preconditions.checkNotNull(event);
      synchronized(this) {
         if (this.pendingEvents != null) {
            this.pendingEvents.add(event);
            return;
         }
      }

      // The entry set comes from a ConcurrentHashMap, so iterating it here, outside the lock,
      // tolerates concurrent subscribe calls.
      Iterator iterator = this.getSubscribers(event).iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         ((Executor)entry.getValue()).execute(DispatchTask.create(entry, event));
      }

   }

   public synchronized void subscribe(Class type, Executor executor, EventSubscriber subscriber) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(subscriber);
      Preconditions.checkNotNull(executor);
      if (!this.subscribers.containsKey(type)) {
         this.subscribers.put(type, new ConcurrentHashMap());
      }

      ((Map)this.subscribers.get(type)).put(subscriber, executor);
   }
}
