package com.renlalia.client;

import java.util.Date;

/**
 * End of the user's current protection or holiday status.
 */
public class UserStatusInfo {
	private Date endTime;

	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
