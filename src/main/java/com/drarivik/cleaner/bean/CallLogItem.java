/*
 * One call-log record for privacy scanning, built on BasePrivacyInfo: number, contact name, call
 * type, location, label and duration.
 */
package com.drarivik.cleaner.bean;

import android.os.Parcel;

import com.alterel.privacy.scanitem.BasePrivacyInfo;
import com.alterel.privacy.scanitem.BasePrivacyInfo.INFO_TYPE;

public class CallLogItem extends BasePrivacyInfo{
	private String number;
	private String name;
	private int callType;
	private String location;
	private String label;
	private int duration;//呼叫持续的时间
	/**
	 * All string fields start empty and their setters ignore null, so the string getters never
	 * return null.
	 */
	public CallLogItem(INFO_TYPE info_type) {
		super(info_type);
		number = "";
		name = "";
		location = "";
		label = "";
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		if(name != null){
			this.name = name;
		}
	}
	public void setCallType(int type) {
		this.callType = type;
	}
	/**
	 * The call type (incoming, outgoing, missed...) is this item's type.
	 */
	@Override
	public int getType() {
		// Set through setCallType; it is 0 until then.
		return callType;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		if(number != null){
			this.number = number;
		}
	}
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		if(location != null){
			this.location = location;
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		if(label != null){
			this.label = label;
		}
	}

	/**
	 * Location holds the call's day and label its time of day, so together they are its date.
	 */
	@Override
	public String getDate() {
		// Concatenated with no separator, so location "Mon" and label "10:00" give "Mon10:00".
		return location + label;
	}
	
	public int getDuration(){
		return duration;
	}
	
	public void setDuration(int dur){
		duration = dur;
	}
	@Override
	public int describeContents() {
		// No special contents such as file descriptors are flagged.
		return 0;
	}

	public void readFromParcel(Parcel in) {
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
	}

}
