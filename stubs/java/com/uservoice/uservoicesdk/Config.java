package com.uservoice.uservoicesdk;

import java.util.Map;

/**
 * Stand-in for the UserVoice SDK's configuration: the feedback site, topic, forum and the custom
 * fields sent with feedback.
 */
public class Config {

	private final String site;
	private int topicId;
	private int forumId;
	private Map<String, String> customFields;

	public Config(String site) {
		this.site = site;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public void setCustomFields(Map<String, String> customFields) {
		this.customFields = customFields;
	}

	public Map<String, String> getCustomFields() {
		return customFields;
	}

	@Override
	public String toString() {
		return "site=" + site + " topic=" + topicId + " forum=" + forumId + " fields=" + customFields;
	}
}
