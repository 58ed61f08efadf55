/*
 * Holds one profile's identity, group, credentials, per-channel settings and time bounds as plain
 * mutable state. It has no behaviour beyond getters and setters. Every field has a non-null
 * default, so a freshly built profile never returns null until a setter stores one. No method here
 * reads one field to compute another, so the fields can be set in any order.
 */
package com.bellelio.pro;

/**
 * Class to represent the Profile
 */
public class Profile {

	/**
	 * Every String field starts empty rather than null, except latestItemReceivedDate, which
	 * starts as "-1".
	 */
	private String id = "";
	private String tenantId = "";
	private String name = "";
	private String siteUrl ="";
	private String groupName = "";
	private String groupId ="";
	private String userName = "";
	private String userId = "";
	private String apiKey = "";
	/**
	 * Kept as text with default "-1", while beforeDate and afterDate hold the same default as a
	 * long.
	 */
	private String latestItemReceivedDate = "-1";
	private String blogid = "";
	private String wikiid = "";
	private String forumid = "";
	/**
	 * All four channel flags start false and change only through their setters.
	 */
	private boolean useBlog = false;
	private boolean useForum = false;
	private boolean useWiki = false;
	private boolean useStatus = false;
	private String avatarURL = "";
	/**
	 * lastActivity starts at 0, but both bounds below start at -1; the setters store any long
	 * exactly as given.
	 */
	private long lastActivity = 0;
	private long beforeDate = -1L;
	private long afterDate = -1L;
	private String auxGroupId = "";
	
	
	/**
	 * Most accessors are final, so a subclass cannot override them; each setter stores its
	 * argument as given, so passing null replaces the non-null default.
	 */
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getUserName() {
		return userName;
	}
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	public final String getUserId() {
		return userId;
	}
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	public final String getApiKey() {
		return apiKey;
	}
	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	/**
	 * This setter sits apart from its getter, which appears further down with the other date
	 * accessors.
	 */
	public final void setLatestItemReceivedDate(String latestItemReceivedDate) {
		this.latestItemReceivedDate = latestItemReceivedDate;
	}
	public final String getTenantId() {
		return tenantId;
	}
	public final void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public final String getGroupName() {
		return groupName;
	}
	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public final String getGroupId() {
		return groupId;
	}
	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public final String getSiteUrl() {
		return siteUrl;
	}
	public final void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}
	public final String getBlogid() {
		return blogid;
	}
	public final void setBlogid(String blogid) {
		this.blogid = blogid;
	}
	public final String getWikiid() {
		return wikiid;
	}
	public final void setWikiid(String wikiid) {
		this.wikiid = wikiid;
	}
	public final String getForumid() {
		return forumid;
	}
	public final void setForumid(String forumid) {
		this.forumid = forumid;
	}
	public final boolean isUseBlog() {
		return useBlog;
	}
	public final void setUseBlog(boolean useBlog) {
		this.useBlog = useBlog;
	}
	public final boolean isUseForum() {
		return useForum;
	}
	public final void setUseForum(boolean useForum) {
		this.useForum = useForum;
	}
	public final boolean isUseWiki() {
		return useWiki;
	}
	public final void setUseWiki(boolean useWiki) {
		this.useWiki = useWiki;
	}
	public final String getAvatarURL() {
		return avatarURL;
	}
	public final void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}
	public final long getLastActivity() {
		return lastActivity;
	}
	public final void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}
	public final String getLatestItemReceivedDate() {
		return latestItemReceivedDate;
	}
	public final long getBeforeDate() {
		return beforeDate;
	}
	public final void setBeforeDate(long beforeDate) {
		this.beforeDate = beforeDate;
	}
	public final long getAfterDate() {
		return afterDate;
	}
	public final void setAfterDate(long afterDate) {
		this.afterDate = afterDate;
	}
	/**
	 * Unlike the accessors above, this pair and the useStatus pair below are not final, so a
	 * subclass may override them.
	 */
	public String getAuxGroupId() {
		return auxGroupId;
	}
	public void setAuxGroupId(String auxGroupId) {
		this.auxGroupId = auxGroupId;
	}
	public boolean isUseStatus() {
		return useStatus;
	}
	public void setUseStatus(boolean useStatus) {
		this.useStatus = useStatus;
	}
	
}
