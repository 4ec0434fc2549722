/*
 * History entry that keeps most of its values in the base fields under other names, so parcelling
 * and the manager see them as name, count, type and id.
 */
package com.alterel.privacy.scanitem;

import android.graphics.drawable.Drawable;

/**
 * One history entry (clipboard, an app's search history, YouTube, phone search). The title is its
 * name, the url its content, the visit count its count, the priority its type and the flags its id;
 * the domain is the prefix of its record label.
 */
public class PriHistoryItem extends BasePrivacyInfo {
	/**
	 * Icon, path, category, checked and selected are not written by the base writeToParcel.
	 */
	private Drawable icon;
	private String domain;
	private String url;
	private boolean checked;
	private boolean selected;
	private String path;
	private String category;

	public PriHistoryItem() {
		super(INFO_TYPE.HISTORY_INFO);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * getPrefix and getDomain return the same field.
	 */
	public String getPrefix() {
		return domain;
	}

	public void setTitle(String title) {
		setName(title);
	}

	public String getContent() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Visit count lives in the base count, so setCount and setVisitCount change the same value.
	 */
	public int getVisitCount() {
		return getCount();
	}

	public void setVisitCount(int visitCount) {
		setCount(visitCount);
	}

	/**
	 * Priority shares the base type field, as flags below share the base id.
	 */
	public int getPriority() {
		return getType();
	}

	public void setPriority(int priority) {
		setType(priority);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getFlags() {
		return getId();
	}

	public void setFlags(int flags) {
		setId(flags);
	}
}
