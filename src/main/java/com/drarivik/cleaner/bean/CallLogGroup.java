/*
 * Gathers call-log items under one number, with the contact name, location and label shown for the
 * group and a selection flag.
 */
package com.drarivik.cleaner.bean;

import java.util.ArrayList;
import java.util.List;

public class CallLogGroup {
	private String number;
	private String name;
	private String location;
	private String label;
	private List items;
	private boolean selected;

	public CallLogGroup() {
		number = "";
		name = "";
		location = "";
		label = "";
		items = null;
		selected = false;
		items = new ArrayList();
	}

	public void addItem(CallLogItem item) {
		items.add(item);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		// Pushes the number into each item already added; items added later keep their own number.
		// CallLogItem.setNumber ignores null, so a null here changes only the group.
		for (int i = 0; i < items.size(); i++)
			((CallLogItem) items.get(i)).setNumber(number);

	}

	public int getItemCount() {
		return items.size();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
