/*
 * Registers one MonitorEventReceiver for package add and remove, screen on and off, and the app's
 * IPC broadcast action. It keeps a copy-on-write list of listener entries keyed by event type.
 * triggerMonitor walks that list on the caller's thread and forwards each event to every matching
 * listener's send. Because the class is itself an IpcSender, it can also be passed wherever a
 * listener is expected. Iterating over a snapshot lets listeners register during a trigger without
 * changing the delivery in progress.
 */
package com.ixvatra.security.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixvatra.security.MoSecurityApplication;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: listeners register for an event type and every trigger of that type is
 * delivered to them at once, in the calling thread, in the order they registered. It also turns
 * package, screen and inter-process broadcasts into events.
 */
public class MonitorManager implements IpcSender {
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_CLOUD_DATA_VERSION_INDEX = 2;
    /** The versions list; the same event the version observers listen to. */
    public static final int MONITOR_TYPE_VERSIONS = TYPE_CLOUD_DATA_VERSION_INDEX;
    public static final int UPDATE_MODULE = 3;
    public static final int EVENT_PACKAGE_ADDED = 4;
    public static final int EVENT_PACKAGE_REMOVED = 5;
    public static final int EVENT_SCREEN_ON = 6;
    public static final int EVENT_SCREEN_OFF = 7;
    public static final int EVENT_CONNECTIVITY_CHANGE = 8;

    private static MonitorManager instance = null;

    /**
     * Holds the application context, so the receiver registrations are not tied to any activity.
     */
    Context context;
    /**
     * Lets register and triggerMonitor run on different threads without locking. Each add copies
     * the list, which suits rare registration.
     */
    private final List<IpcListenerEntry> listeners = new CopyOnWriteArrayList<IpcListenerEntry>();

    /**
     * Arguments of an event carried by the inter-process broadcast.
     */
    public static class MonitorIpcArgs implements Serializable {
        /**
         * Sent as a Serializable extra, so target and data must themselves be serializable for the
         * broadcast to carry them.
         */
        private static final long serialVersionUID = 1L;
        public final int eventId;
        public final Object target;
        public final Object data;

        public MonitorIpcArgs(int eventId, Object target, Object data) {
            this.eventId = eventId;
            this.target = target;
            this.data = data;
        }
    }

    private MonitorManager() {
        context = MoSecurityApplication.getInstance().getApplicationContext();
        MonitorEventReceiver receiver = new MonitorEventReceiver(this);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so this filter needs the scheme to match
        // them. The screen and IPC actions carry no data and sit in a separate filter, because a
        // filter with a scheme rejects intents that have no data.
        packages.addDataScheme("package");
        IntentFilter others = new IntentFilter();
        others.addAction(Intent.ACTION_SCREEN_ON);
        others.addAction(Intent.ACTION_SCREEN_OFF);
        others.addAction("action.com.alterel.ipc.broadcast");
        // From API 33 the flagged form is used. RECEIVER_NOT_EXPORTED still admits system
        // broadcasts and those sent from this app's own processes.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, packages, Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(receiver, others, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, packages);
            context.registerReceiver(receiver, others);
        }
    }

    public static synchronized MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    /**
     * Adds a listener of one event type. Every caller passes the same priority, so listeners are
     * called in the order they registered.
     */
    public void register(int type, IpcSender listener, int priority) {
        // priority is not stored, and duplicates are kept, so registering one listener twice
        // delivers each event to it twice.
        listeners.add(new IpcListenerEntry(listener, type));
    }

    public void addMonitor(int type, IpcSender listener, int priority) {
        register(type, listener, priority);
    }

    /**
     * Calls every listener of type with the two arguments, in this thread.
     */
    public int triggerMonitor(int type, Object target, Object data) {
        // A listener that throws stops delivery to the rest of the list, and the exception reaches
        // the caller.
        for (IpcListenerEntry entry : listeners) {
            if (entry.eventType == type) {
                entry.listener.send(type, target, data);
            }
        }
        // Returns 0 whatever the listeners answered.
        return 0;
    }

    @Override
    public int send(int type, Object target, Object data) {
        return triggerMonitor(type, target, data);
    }

    public void triggerMonitors(int event, Context ctx, Intent intent) {
        // The broadcast's Context and Intent become the target and data of the event.
        triggerMonitor(event, ctx, intent);
    }

    /**
     * Delivers an event sent by IpcBroadcastSender from the other process.
     */
    public void handleIpcBroadcast(Intent intent) {
        // getSerializableExtra returns null when the extra is absent, so the intent must carry a
        // MonitorIpcArgs under this key.
        MonitorIpcArgs args = (MonitorIpcArgs) intent.getSerializableExtra("extra_ipc_broadcast");
        triggerMonitor(args.eventId, args.target, args.data);
    }
}
