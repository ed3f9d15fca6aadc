// Stand-in for net.minecraftforge.eventbus.EventBus (Forge EventBus 6): in-process event bus with priorities and cancel.
// addListener(Consumer) cannot see the erased event type of a lambda or method reference. Where the consumer is a plain
// class, the type comes from its accept method; otherwise the listener is tried once per posted event class: a
// ClassCastException raised by the lambda's own argument cast (thrown right at the call site in this bus, before the
// listener body runs) means "not this listener's event type" and is remembered; any other exception propagates.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final String INVOKE = "invokeUntyped";

    private final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;      // null: unknown until probed
        final Type genericFilter; // for GenericEvent listeners, else null
        final Consumer<Event> target;
        final Map<Class<?>, Boolean> probed = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type genericFilter, Consumer<Event> target) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.genericFilter = genericFilter;
            this.target = target;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Objects and classes already registered: registering one again adds nothing (as in Forge). */
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method m : clazz.getMethods()) {
            SubscribeEvent sub = findAnnotation(m);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation but does not take one Event argument");
            }
            Type filter = null;
            Type generic = m.getGenericParameterTypes()[0];
            if (GenericEvent.class.isAssignableFrom(params[0]) && generic instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                filter = arg instanceof ParameterizedType ap ? ap.getRawType() : arg;
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(target, sub.priority(), sub.receiveCanceled(), params[0], filter, e -> {
                try {
                    m.invoke(receiver, e);
                } catch (java.lang.reflect.InvocationTargetException ex) {
                    Throwable c = ex.getCause();
                    if (c instanceof RuntimeException re) throw re;
                    if (c instanceof Error er) throw er;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            }));
        }
    }

    private static SubscribeEvent findAnnotation(Method m) {
        SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
        if (s != null) return s;
        for (Class<?> c = m.getDeclaringClass().getSuperclass(); c != null; c = c.getSuperclass()) {
            try {
                s = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (s != null) return s;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // Forge resolves a lambda's event type when the listener is added; here typeOf gives null
        // for lambdas, and post finds the type by probing.
        add(consumer, priority, receiveCancelled, typeOf(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(consumer, priority, receiveCancelled, eventType, consumer);
    }

    @SuppressWarnings("unchecked")
    private void add(Object owner, EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<?> consumer) {
        Consumer<Event> c = (Consumer<Event>) consumer;
        listeners.add(new Listener(owner, priority, receiveCancelled, type, null, c));
    }

    /** The event type of a consumer declared as a real class (its accept(T) method); null for lambdas. */
    private static Class<?> typeOf(Consumer<?> consumer) {
        Class<?> c = consumer.getClass();
        if (c.isSynthetic() || c.isHidden()) return null;
        for (Method m : c.getMethods()) {
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        return null;
    }

    @Override
    public void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
        registered.remove(object);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot = new ArrayList<>(listeners);
        for (EventPriority priority : EventPriority.values()) {
            event.setPhase(priority);
            for (Listener l : snapshot) {
                if (l.priority != priority) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                if (l.genericFilter != null && (!(event instanceof GenericEvent<?> g) || !l.genericFilter.equals(g.getGenericType()))) continue;
                if (l.type != null) {
                    if (l.type.isInstance(event)) l.target.accept(event);
                    continue;
                }
                Boolean known = l.probed.get(event.getClass());
                if (known == Boolean.FALSE) continue;
                if (known == Boolean.TRUE) {
                    l.target.accept(event);
                    continue;
                }
                try {
                    invokeUntyped(l, event);
                    l.probed.put(event.getClass(), Boolean.TRUE);
                } catch (ClassCastException ex) {
                    if (!isArgumentCast(ex, event)) {
                        l.probed.put(event.getClass(), Boolean.TRUE);
                        throw ex;
                    }
                    l.probed.put(event.getClass(), Boolean.FALSE);
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private void invokeUntyped(Listener l, Event event) {
        l.target.accept(event);
    }

    /** True when the exception is the lambda's own cast of this event, thrown before the listener body ran. */
    private static boolean isArgumentCast(ClassCastException ex, Event event) {
        String msg = ex.getMessage();
        // A cast site the JIT found hot throws a pre-made exception with neither message nor stack
        // (-XX:+OmitStackTraceInFastThrow, on by default): in a probe that is the lambda's argument cast.
        if (msg == null && ex.getStackTrace().length == 0) return true;
        if (msg == null || !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        StackTraceElement[] st = ex.getStackTrace();
        int i = 0;
        // with -XX:+ShowHiddenFrames the lambda's accept frame is visible on top
        if (i < st.length && st[i].getClassName().contains("$$Lambda")) i++;
        return i < st.length && st[i].getClassName().equals(EventBus.class.getName()) && st[i].getMethodName().equals(INVOKE);
    }
}
