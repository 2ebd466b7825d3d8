/*
 * Gives the app a single dispatcher object whose calls all go to EventBus's default bus.
 * Subscribers registered here and those registered on EventBus.getDefault() directly therefore
 * share one bus.
 */
package dispatch;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus (EventBus's default instance). Subscribers use
 * org.greenrobot.eventbus.Subscribe.
 */
public class EventDispatcher {
    /**
     * Created eagerly when the class loads, so both getters need no locking.
     */
    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getDefault() {
        return instance;
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus keeps the last sticky event of each type and delivers it to subscribers that
     * register later.
     */
    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
