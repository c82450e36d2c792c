/*
 * Holds one contact's name, phone contact id and photo string, plus a selected flag that starts
 * false; its plain accessors leave phoneContactID write-only.
 */
package com.tordario.contactkit;

/**
 * One row of the Display list: a contact that has a phone.
 */
public class Contact_data
{
	String name;
	String phoneContactID;
	String contactPhoto;
	boolean selected = false;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setPhoneContactID(String phoneContactID) { this.phoneContactID = phoneContactID; }
	public String getContactPhoto() { return contactPhoto; }
	public void setContactPhoto(String contactPhoto) { this.contactPhoto = contactPhoto; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
