/*
 * Plain data holder for one customer-service feedback entry and how it was handled. All six fields
 * are Strings, including both date fields, so no date parsing or ordering happens here. Unset
 * fields read back as null.
 */
package com.braretix.intelem.bean;

/**
 * 客户服务记录中的一条反馈
 */
public class Feedback {
	private String feedbackType;
	private String feedbackContent;
	private String createDate;
	/**
	 * Kept as raw text; display order and format depend entirely on what the caller sets.
	 */
	private String handleDateTime;
	private String handleActives;
	private String handleResult;

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHandleDateTime() {
		return handleDateTime;
	}

	public void setHandleDateTime(String handleDateTime) {
		this.handleDateTime = handleDateTime;
	}

	public String getHandleActives() {
		return handleActives;
	}

	public void setHandleActives(String handleActives) {
		this.handleActives = handleActives;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
	}
}
