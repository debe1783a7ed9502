package com.renlalia.client;

/**
 * One task of the user's task list. reqType is the kind of requirement (1 = general tasks);
 * taskStatus 3 is a finished task (the client reports it with "updatetaskstatus").
 */
public class TaskItem {
	private Integer taskID;
	private Integer reqType;
	private Integer taskStatus;

	public Integer getTaskID() {
		return taskID;
	}
	public void setTaskID(Integer taskID) {
		this.taskID = taskID;
	}
	public Integer getReqType() {
		return reqType;
	}
	public void setReqType(Integer reqType) {
		this.reqType = reqType;
	}
	public Integer getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(Integer taskStatus) {
		this.taskStatus = taskStatus;
	}
}
