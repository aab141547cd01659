/*
 * Keeps a set of listeners and one broadcast receiver, registered with the stored context only
 * while listeners exist or keepRegistered is set. The receiver is unregistered once neither holds.
 * Subclasses turn broadcasts into events in onReceive, and notifyListeners hands an event to each
 * listener. Every public method synchronizes on the instance, so listener-set changes and receiver
 * state updates never interleave.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import core.ContextUtils;
import core.Preconditions;
import core.ZoomAnimator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ListenerRegistry {

   public final ZoomAnimator logger;
   /**
    * Raw set whose elements are cast to Listener when notified; adding the same listener twice
    * keeps one entry.
    */
   protected final Set listeners = new HashSet();
   private final IntentFilter filter;
   private final Context context;
   private ListenerReceiver receiver = null;
   private volatile boolean keepRegistered = false;

   protected ListenerRegistry(ZoomAnimator logger, IntentFilter filter, Context context) {
      this.logger = logger;
      this.filter = filter;
      this.context = ContextUtils.applicationContext(context);
   }

   protected abstract void onReceive(Context context, Intent intent);

   // Keeps the receiver registered only while it is wanted or someone is listening.
   private final void updateReceiver() {
      // Registers only when registration is wanted and no receiver exists yet, so repeated calls
      // never register twice.
      if ((this.keepRegistered || !this.listeners.isEmpty()) && this.receiver == null) {
         this.receiver = new ListenerReceiver(this, null);
         this.context.registerReceiver(this.receiver, this.filter);
      }

      // Drops the receiver reference after unregistering so a later need creates a fresh one.
      if (!this.keepRegistered && this.listeners.isEmpty() && this.receiver != null) {
         this.context.unregisterReceiver(this.receiver);
         this.receiver = null;
      }

   }

   /**
    * true registers even with no listeners; false unregisters only if the set is also empty.
    */
   public final synchronized void setKeepRegistered(boolean keepRegistered) {
      this.keepRegistered = keepRegistered;
      this.updateReceiver();
   }

   public final synchronized void registerListener(Listener listener) {
      this.logger.d("registerListener");
      Preconditions.checkNotNull(listener, "Registered Play Core listener should not be null.");
      this.listeners.add(listener);
      this.updateReceiver();
   }

   public final synchronized void notifyListeners(Object event) {
      // Iterating a copy lets a listener change the set from onEvent; an exception from a listener
      // stops delivery to the rest.
      HashSet snapshot = new HashSet(this.listeners);
      Iterator iterator = snapshot.iterator();

      while (iterator.hasNext()) {
         Listener listener = (Listener) iterator.next();
         listener.onEvent(event);
      }

   }

   public final synchronized boolean isRegistered() {
      // True from the moment updateReceiver registers until it unregisters.
      return this.receiver != null;
   }
}
