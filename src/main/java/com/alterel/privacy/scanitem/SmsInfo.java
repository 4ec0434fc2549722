/*
 * SMS summary item named from a localized string resource at construction, so a context is needed.
 */
package com.alterel.privacy.scanitem;

import android.content.Context;

import com.alterel.sdk.R;

/**
 * Summary of an SMS scan: named after the SMS category, its count is the number of messages found.
 */
public class SmsInfo extends BasePrivacyInfo {
	public SmsInfo(Context context) {
		super(INFO_TYPE.SMS_INFO);
		setName(context.getString(R.string.sms));
	}
}
