package com.wellenia.dianjiangtai.object;

/**
 * A user of the attendance user list or a staff contact.
 */
public class UserInfo {
	/**
	 * ReportUserListTask fills only id, name, branch, department and section; the other fields
	 * stay null there.
	 */
	public String userId;
	public String name;
	public String gender;
	public String branch;
	public String department;
	public String section;
	public String phone;
	public String email;
	public String address;
	public String cardNo;
	/** "" while the staff member is active. */
	public String suspendDate;
	/** Base64 text, "" when there is no photo. */
	public String photo;
}
