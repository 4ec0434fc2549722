/*
 * Describes one cleanable path rule from a cache answer: where it is, its rule id and name record,
 * and the clean, data, privacy and source types that RecordStore saves and loads. New items start
 * with no clean type, privacy type -1 and risk level, order, count and extra at zero.
 */
package com.alterel.cleancloud;

import android.text.TextUtils;

public class CachePathItem implements Cloneable
{
	public String path;
	public String pathString;
	public String signId;
	public RuleInfo signature;
	public int removeType;
	public int scanType;
	public int dataType;
	public int cleanType = CleanTypes.typeNone;
	public int riskLevel = 0;
	public int order = 0;
	public int count = 0;
	public int extra = 0;
	public boolean pathExists;
	public int privacyType = -1;
	public int sourceType = 0;

	/**
	 * Object.clone makes a shallow copy, so the copy shares the signature RuleInfo. The class
	 * implements Cloneable, so the catch never fires and a non-null item never yields null.
	 */
	public static CachePathItem cloneItem(CachePathItem item) {
		CachePathItem result= null;
		try {
			// Because the copy shares the RuleInfo, setting a field on the copy's signature also
			// changes the original's, while giving the copy a new signature object does not.
			result= (CachePathItem)item.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows pathString when it is non-empty, otherwise path.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[signId:");
		builder.append(this.signId);
		builder.append(", mPath/String:");
		builder.append(!TextUtils.isEmpty(this.pathString)?this.pathString:this.path);
		builder.append(", mPrivacyType:");
		builder.append(this.privacyType);
		builder.append(", mCleanType:");
		builder.append(this.cleanType);
		builder.append(", mIsPathStringExist:");
		builder.append(this.pathExists);
		builder.append("]");
		return builder.toString();
	}

}
