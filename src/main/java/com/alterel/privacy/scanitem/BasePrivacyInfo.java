/*
 * Abstract Parcelable base holding the fields every privacy item shares; subclasses fix only the
 * kind and map their own accessors onto name, id, type, count and date.
 */
package com.alterel.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every item a privacy cleaner reports: its kind, and the name, id, type, count and date
 * the manager passes on to the client callbacks.
 */
public abstract class BasePrivacyInfo implements Parcelable {
	public enum INFO_TYPE {
		BROWSER_INFO,
		HISTORY_INFO,
		APP_DATA_INFO,
		SMS_INFO,
		CALL_LOG_INFO,
	}

	private INFO_TYPE infoType;
	/**
	 * Name and date start as "" rather than null, so writeToParcel never writes a null string for
	 * an unset value.
	 */
	private String name = "";
	private int id;
	private int type;
	private int count;
	private String date = "";

	public BasePrivacyInfo(INFO_TYPE infoType) {
		this.infoType = infoType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes name, id, type, count, then date.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The kind is not written; a reader must read these five fields in this order.
		dest.writeString(name);
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(count);
		dest.writeString(date);
	}
}
