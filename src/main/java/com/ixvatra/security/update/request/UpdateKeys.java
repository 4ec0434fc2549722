/*
 * Key constants for the cloud data version map; ItemDbDataRequest reads the database version under
 * UP_DATABASE_KEY.
 */
package com.ixvatra.security.update.request;

public class UpdateKeys {
    public static final String UP_APK_KEY = "upApk";
    public static final String CLOUD_CFG_KEY = "cloudCfg";
    public static final String UP_DATABASE_KEY = "upDatabase";//ItemDbDataRequest
    public static final String PUSH_ITEM_ID_KEY= "net_control_push_item_id";
    public static final String AD_RESOURCE_KEY= "adresource";
    public static final String SDK_SWITCH_KEY = "sdkswitch";
}
