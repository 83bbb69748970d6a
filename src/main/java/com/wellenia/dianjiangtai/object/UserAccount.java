/*
 * Plain bean of four string fields for the signed-in account, each read and written only through
 * its own getter and setter; nothing is checked or defaulted, so a field never set stays null and
 * the password is kept exactly as given.
 */
package com.wellenia.dianjiangtai.object;

/**
 * The signed-in account, saved by DatabaseHelper.saveUserAccount.
 */
public class UserAccount {
	private String userId;
	private String username;
	private String password;
	private String fullName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
