/*
 * Five int constants with distinct values 0x7f090000 to 0x7f090004, copied as compile-time
 * constants into any class that reads them.
 */
package com.alterel.sdk;

public final class ResDimen {

	public static final int abc_config_activityDefaultDur=0x7f090001;
	public static final int abc_config_activityShortDur=0x7f090002;
	public static final int abc_max_action_buttons=0x7f090000;
	public static final int cancel_button_image_alpha=0x7f090003;
	public static final int status_bar_notification_info_maxnum=0x7f090004;
}
