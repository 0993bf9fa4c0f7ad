package android.hardware.scontext;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Samsung's SContext sensor hub (stubs/). Listeners are called on the Looper they
 * were registered with; a run or test feeds the pedometer through feedPedometer.
 */
public class SContextManager {

    private static class Registration {
        final int type;
        final Handler handler;

        Registration(int type, Looper looper) {
            this.type = type;
            this.handler = new Handler(looper);
        }
    }

    private static final Map<SContextListener, Registration> listeners = new ConcurrentHashMap<>();
    private static volatile SContextPedometer lastPedometer;

    public static void registerListener(SContextListener listener, int type, Looper looper) {
        listeners.put(listener, new Registration(type, looper));
    }

    public static void unregisterListener(SContextListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers the last reading again to that listener, if there is one.
     */
    public static void requestToUpdate(SContextListener listener) {
        Registration registration = listeners.get(listener);
        if (registration != null && registration.type == SContext.TYPE_PEDOMETER && lastPedometer != null) {
            deliver(listener, registration, new SContextEvent(SContext.TYPE_PEDOMETER, lastPedometer));
        }
    }

    /**
     * The stand-in device's entry: the pedometer counts so far.
     */
    public static void feedPedometer(SContextPedometer reading) {
        lastPedometer = reading;
        SContextEvent event = new SContextEvent(SContext.TYPE_PEDOMETER, reading);
        for (Map.Entry<SContextListener, Registration> entry : listeners.entrySet()) {
            if (entry.getValue().type == SContext.TYPE_PEDOMETER) {
                deliver(entry.getKey(), entry.getValue(), event);
            }
        }
    }

    private static void deliver(final SContextListener listener, Registration registration, final SContextEvent event) {
        registration.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSContextChanged(event);
            }
        });
    }
}
