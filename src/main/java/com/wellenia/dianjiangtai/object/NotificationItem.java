package com.wellenia.dianjiangtai.object;

/**
 * A cached notification. type is "1" to "6"; status is "0" unread or "1" read.
 */
public class NotificationItem {
	/**
	 * Every field is text, type and status included.
	 */
	public String userId;
	public String messageId;
	public String type;
	public String subject;
	public String message;
	public String dateTime;
	public String status;
}
