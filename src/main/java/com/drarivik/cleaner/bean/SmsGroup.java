/*
 * Gathers SMS items under one group id, number and contact name, with a selection flag, bulk check
 * operations, and lookups by position or id over the items in insertion order.
 */
package com.drarivik.cleaner.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SmsGroup  {

	Context context;
	private int groupId;
	private String number;
	private String name;
	private List items;
	private boolean selected;

	public SmsGroup(Context context) {
		number = "";
		name = "";
		items = null;
		selected = false;
		this.context = context;
		items = new ArrayList();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		// Writes the number into the address of each item already added; items added later keep
		// their own address.
		for (int i = 0; i < items.size(); i++)
			((SmsItem) items.get(i)).setAddress(number);

	}
	
	public String getDisplayTitle(){
		String title = number;
		// Falls back to name only when number is empty: number "" and name "Home" gives "Home",
		// while an empty name leaves "". number must not be null, or equals throws.
		if(title.equals("")&&!name.equals(""))
			title = name;
		return title;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getItemCount() {
		return items.size();
	}

	public void addItem(SmsItem item) {
		items.add(item);
	}

	/**
	 * Matches on message id and removes only the first match.
	 */
	public boolean removeItemById(int id) {
		// Compares against getId(), inherited from BasePrivacyInfo, not getMessageId(). Returning
		// right after the remove means the shifted list is never iterated further.
		for (int i = 0; i < items.size(); i++)
			if (((SmsItem) items.get(i)).getId() == id) {
				items.remove(i);			
				return true;
			}

		return false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public SmsItem getItem(int position){
		// Out-of-range positions return null instead of throwing.
		if(position < 0 || position >= items.size())
			return null;
		else 
			return (SmsItem)items.get(position);
	}
	
	/**
	 * Returns message ids of checked items as boxed integers.
	 */
	public List getCheckedIds() {
		List result = new ArrayList();
		for(int i=0;i<items.size();i++)
			if (((SmsItem) items.get(i)).isChecked())
				result.add( ((SmsItem) items.get(i)).getId());

		return result;
	}
	
	public void setAllChecked(boolean isChecked){
		for(int i=0;i<items.size();i++)
			((SmsItem) items.get(i)).setChecked(isChecked);
	}

	public boolean areAllChecked() {
		// An empty group counts as all checked and returns true.
		for(int i=0;i<items.size();i++)
			if(!((SmsItem) items.get(i)).isChecked())
				return false;
		
		return true;
	}
	
	public String getFirstBody(){
		// An empty group gives an empty string rather than failing on get(0).
		return items.size() == 0 ? "" : ((SmsItem)items.get(0)).getBody();
	}
}
