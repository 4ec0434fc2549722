/*
 * Call-log summary item whose name comes from a localized string resource, so it needs a context
 * at construction.
 */
package com.alterel.privacy.scanitem;

import android.content.Context;

import com.alterel.sdk.R;

/**
 * Summary of a call-log scan: named after the call-log category, its count is the number of calls
 * found.
 */
public class CallLogInfo extends BasePrivacyInfo {
	public CallLogInfo(Context context) {
		super(INFO_TYPE.CALL_LOG_INFO);
		setName(context.getString(R.string.call_log));
	}
}
