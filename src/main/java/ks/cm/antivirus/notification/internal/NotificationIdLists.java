/*
 * Static lists of notification ids grouped by category. All are empty unless code assigns new
 * arrays.
 */
package ks.cm.antivirus.notification.internal;

final public class NotificationIdLists {
	/**
	 * The fields are public and not final, so callers can replace each array as a whole.
	 */
	public static Integer defaultIds[] = new Integer[0];
	public static Integer hiddenIds[] = new Integer[0];
	public static Integer dismissIds[] = new Integer[0];
	public static Integer clickIds[] = new Integer[0];
	public static Integer ignoredIds[] = new Integer[0];
}
