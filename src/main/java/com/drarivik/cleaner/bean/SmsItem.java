/*
 * One SMS message for privacy scanning, built on BasePrivacyInfo: body, address, contact name,
 * subject, thread id, timestamp, message id and a checked flag.
 */
package com.drarivik.cleaner.bean;

import android.os.Parcel;

import com.alterel.privacy.scanitem.BasePrivacyInfo;
import com.alterel.privacy.scanitem.BasePrivacyInfo.INFO_TYPE;

public class SmsItem extends BasePrivacyInfo {
	private String body; // sms content
	private String address; // number
	private String contactName; // contacts name
	private int threadId;
	private int timestamp;
	/**
	 * SmsGroup's bulk check methods read and write this flag.
	 */
	private boolean checked;
	private String subject;
	private int messageId;

	/**
	 * String fields start empty, but unlike CallLogItem's, these setters store null as given.
	 */
	public SmsItem(INFO_TYPE info_type) {
		super(info_type);
		body = "";
		checked = false;
		address = "";
		contactName = "";
		subject = "";
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;

	}

	public boolean isChecked() {
		return checked;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int id) {
		this.messageId = id;
	}

	@Override
	public int describeContents() {
		// No special contents such as file descriptors are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only body, address, contactName, subject and messageId are written, in this order;
		// threadId, timestamp and checked are not. Any reader must read the same five values in
		// the same order.
		dest.writeString(body);
		dest.writeString(address);
		dest.writeString(contactName);
		dest.writeString(subject);
		dest.writeInt(messageId);
	}
	
}
