/*
 * Thirty-two int constants whose distinct values together fill 0x7f050000 through 0x7f05001f with
 * no gap. Values follow the listing except for the last constant, so listing order is not numeric
 * order. As compile-time constants they are inlined into the classes that read them, and those
 * classes must be recompiled after any change here.
 */
package com.alterel.sdk;

public final class ResString {
    public static final int abc_action_bar_home_description=0x7f050000;
    public static final int abc_action_bar_home_description_format=0x7f050001;
    public static final int abc_action_bar_home_subtitle_description_format=0x7f050002;
    public static final int abc_action_bar_up_description=0x7f050003;
    public static final int abc_action_menu_overflow_description=0x7f050004;
    public static final int abc_action_mode_done=0x7f050005;
    public static final int abc_activity_chooser_view_see_all=0x7f050006;
    public static final int abc_activitychooserview_choose_application=0x7f050007;
    public static final int abc_capital_off=0x7f050008;
    public static final int abc_capital_on=0x7f050009;
    public static final int abc_search_hint=0x7f05000a;
    public static final int abc_searchview_description_clear=0x7f05000b;
    public static final int abc_searchview_description_query=0x7f05000c;
    public static final int abc_searchview_description_search=0x7f05000d;
    public static final int abc_searchview_description_submit=0x7f05000e;
    public static final int abc_searchview_description_voice=0x7f05000f;
    public static final int abc_shareactionprovider_share_with=0x7f050010;
    public static final int abc_shareactionprovider_share_with_application=0x7f050011;
    public static final int abc_toolbar_collapse_description=0x7f050012;
    /**
     * Jumps from 0x7f050012 on the line above to 0x7f050014; the skipped 0x7f050013 belongs to the
     * last constant in the class.
     */
    public static final int app_name=0x7f050014;
    public static final int browser_scan_history_desc=0x7f050015;
    public static final int browser_search_history_desc=0x7f050016;
    public static final int call_log=0x7f050017;
    public static final int clip_board_history_desc=0x7f050018;
    public static final int clipboard=0x7f050019;
    public static final int junk_tag_RF_EmptyFolders=0x7f05001a;
    public static final int junk_tag_RF_ImageThumbnails=0x7f05001b;
    public static final int phone_search=0x7f05001c;
    public static final int privacy_appdata_chrome_history_des=0x7f05001d;
    public static final int search_history=0x7f05001e;
    /**
     * Highest value, 0x7f05001f: 0x1f is 31, so the range from 0x7f050000 holds 32 values, one for
     * each constant.
     */
    public static final int sms=0x7f05001f;
    /**
     * Holds 0x7f050013, the value missing between abc_toolbar_collapse_description and app_name,
     * although it is listed last.
     */
    public static final int status_bar_notification_info_overflow=0x7f050013;
}
