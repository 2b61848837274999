package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one EventBus, under both names its callers use.
 */
public class EventBusManager {

  public static EventBus getInstance() {
    return EventBus.getDefault();
  }

  public static EventBus getDefault() {
    return getInstance();
  }
}
