package unnamed;

/**
 * Posted when the notification setting changes; its value is stored under
 * "pref_setting_notification".
 */
public class NotificationSettingEvent {
}
