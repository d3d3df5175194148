package unnamed;

import java.util.AbstractMap;

/**
 * A pair: a ringing alarm (reminder, notificationId), or one map entry (key, value) for Maps.
 */
public final class ActiveAlarm extends AbstractMap.SimpleImmutableEntry<Object, Object> {
    public final Object notificationId;

    public ActiveAlarm(Object first, Object second) {
        super(first, second);
        this.notificationId = second;
    }
}
