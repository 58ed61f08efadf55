/*
 * Models one collected social item and turns it into two delimited records: createSocialItemString
 * writes a fixed 32-value item row, and createSocialItemDataString writes a 9-value row carrying
 * the item text and container id. Both stamp the current time in seconds at the moment of the
 * call, so they must run after all setters. Both pass most fields through isEmpty, which turns
 * null or empty text into a " - " placeholder. Many fields, such as entity, type, fromId, language
 * and the link and media fields, are held only for their getters and appear in neither record.
 */
package com.bellelio.pro;

public class SocialItem {

	/**
	 * Fields declared without an initializer start null, or 0 for numbers, until the constructor
	 * or a setter fills them.
	 */
	private String id;
	private String tenantId;
	private String profileId;
	private String socialItemId;
	private String url;
	private String title;
	private String publicationId;
	private String authorAccount;
	private String datePublished;
	private int mediatype;
	private String author;
	private double influenceScore;
	private double relevancy;
	/**
	 * These start as "0", "-1" and 0, so the item record prints those values rather than the
	 * placeholder when they are never set.
	 */
	private String workedById = "0";
	private String dispositionId = "-1";
	private int wasResponded = 0;
	private String entity;
	private String type;
	private String text;
	private String fromId;
	private String source;
	private String sentiment;
	private String authorId;
	private String personId;
	private String resDate;
	private String language;
	/**
	 * A boxed Long starting at 0L; setLastDispositionId accepts null, and the getter then returns
	 * null.
	 */
	Long lastDispositionId = 0L;
	/**
	 * lang defaults to "en" while language starts null; the two are separate fields with their own
	 * accessors.
	 */
	String lang = "en";
	String linkURL = "";
	String linkCaption = "";
	String iconURL = "";
	int likeCount = 0;
	String pictureURL = "";
	String description = "";
	String place = "";
	String videoURL = "";
	/**
	 * topicId starts as "-1" and parentId and bellelioContainerId start empty; of these, only
	 * bellelioContainerId is written, by createSocialItemDataString.
	 */
	String topicId = "-1";
	String parentId = "";
	String bellelioContainerId = "";
	private int retweet = 0;
	private int favorite = 0;
	String contentId = "";
	
	
	
	/**
	 * Sets only tenant, profile, media type and id; every other field keeps its default until a
	 * setter runs.
	 */
	public SocialItem(String tenantId, String profileId, int mediaType, String id) {
		super();
		this.tenantId = tenantId;
		this.profileId = profileId;
		this.mediatype=mediaType;
		this.id=id;
	}

	/**
	 * Builds a positional record, so adding or removing a value shifts every later position for
	 * whatever splits the string.
	 */
	public String createSocialItemString() {
        String res = "";
        // Both markers carry a single quote at each end, so each separator closes one value's
        // quotes and opens the next.
        String fDelimiter = "'****HFN**HFN**'";
        String lDelimiter = "'**HFN******HFN'";
        // Seconds since the epoch, by integer division of the millisecond clock.
        Long lvNow = System.currentTimeMillis() / 1000;

        // There are 32 values in all: 17 fields and the timestamp up to wasResponded, then nine
        // fixed "0" values, source, authorId, sentiment, another "0", personId and a closing "-1".
        // id is not passed through isEmpty, so a null id prints as "null". The two double scores
        // never become the placeholder, because String.valueOf(0.0) gives "0.0" and is never
        // empty.
        res = this.id + fDelimiter +
                isEmpty(this.tenantId) + fDelimiter +
                isEmpty(this.profileId) + fDelimiter +
                isEmpty(this.socialItemId) + fDelimiter +
                isEmpty(this.url) + fDelimiter +
                isEmpty(this.title) + fDelimiter +
                isEmpty(this.publicationId) + fDelimiter +
                isEmpty(this.authorAccount) + fDelimiter +
                isEmpty(this.datePublished) + fDelimiter +
                this.mediatype + fDelimiter +
                isEmpty(this.author) + fDelimiter +
                isEmpty(String.valueOf(this.influenceScore)) + fDelimiter +
                isEmpty(String.valueOf(this.relevancy)) + fDelimiter +
                lvNow + fDelimiter +
                isEmpty(this.workedById) + fDelimiter +
                isEmpty(this.dispositionId) + fDelimiter +
                this.wasResponded + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                "0" + fDelimiter +
                isEmpty(this.source) + fDelimiter +
                isEmpty(this.authorId) + fDelimiter +
                isEmpty(this.sentiment) + fDelimiter +
                "0" + fDelimiter +
                isEmpty(this.personId) + fDelimiter +
                "-1" +
                lDelimiter;

        return res;
    }


	/**
	 * Builds the shorter record that carries the item text, and reads the same clock as
	 * createSocialItemString.
	 */
	public String createSocialItemDataString(){
		String fDelimiter = "'****HFN**HFN**'";
        String lDelimiter = "'**HFN******HFN'";
        String result="";
        Long lvNow = System.currentTimeMillis()/1000;
        
        // Here socialItemId comes before profileId, the reverse of the item record. The literal ""
        // is not passed through isEmpty, so it stays an empty value, and "N" is fixed. An unset
        // bellelioContainerId, empty by default, prints as " - ".
        result=this.id+fDelimiter+
        		isEmpty(this.tenantId)+fDelimiter+
        		isEmpty(this.socialItemId)+fDelimiter+		
        		isEmpty(this.profileId)+fDelimiter+		
        		lvNow+fDelimiter+		
        		isEmpty(this.text)+fDelimiter+
        		("")+fDelimiter+		
        		("N")+fDelimiter+		
        		isEmpty(this.bellelioContainerId)+
        		lDelimiter;
        
        return result;
	}
	
	
    /**
     * Returns the " - " placeholder for null or zero-length input and the value unchanged
     * otherwise; whitespace-only text such as " " is returned as is.
     */
    private String isEmpty(final String val) {
        if ( (val==null) || (val.equalsIgnoreCase("")) ) {
            return " - ";
        } else {
            return val;
        }
    }
	
	/**
	 * Most accessors are final; getFromId, getSource, retweet, favorite and resDate accessors are
	 * not, so a subclass may override those.
	 */
	public final String getEntity() {
		return entity;
	}
	public final void setEntity(String entity) {
		this.entity = entity;
	}
	public final String getType() {
		return type;
	}
	public final void setType(String type) {
		this.type = type;
	}
	public final String getText() {
		return text;
	}
	public final void setText(String text) {
		this.text = text;
	}
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final String getTenantId() {
		return tenantId;
	}
	public final void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public final String getProfileId() {
		return profileId;
	}
	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public final String getSocialItemId() {
		return socialItemId;
	}
	public final void setSocialItemId(String socialItemId) {
		this.socialItemId = socialItemId;
	}
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getPublicationId() {
		return publicationId;
	}
	public final void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}
	public final String getAuthorAccount() {
		return authorAccount;
	}
	public final void setAuthorAccount(String authorAccount) {
		this.authorAccount = authorAccount;
	}
	public final String getDatePublished() {
		return datePublished;
	}
	public final void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}
	public final int getMediatype() {
		return mediatype;
	}
	public final void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}
	public final String getAuthor() {
		return author;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final double getInfluenceScore() {
		return influenceScore;
	}
	public final void setInfluenceScore(double influenceScore) {
		this.influenceScore = influenceScore;
	}
	public final double getRelevancy() {
		return relevancy;
	}
	public final void setRelevancy(double relevancy) {
		this.relevancy = relevancy;
	}
	public final String getWorkedById() {
		return workedById;
	}
	public final void setWorkedById(String workedById) {
		this.workedById = workedById;
	}
	public final String getDispositionId() {
		return dispositionId;
	}
	public final void setDispositionId(String dispositionId) {
		this.dispositionId = dispositionId;
	}
	public final int getWasResponded() {
		return wasResponded;
	}
	public final void setWasResponded(int wasResponded) {
		this.wasResponded = wasResponded;
	}
	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public final String getSentiment() {
		return sentiment;
	}
	public final void setSentiment(String sentiment) {
		this.sentiment = sentiment;
	}
	public final String getAuthorId() {
		return authorId;
	}
	public final void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public final String getPersonId() {
		return personId;
	}
	public final void setPersonId(String personId) {
		this.personId = personId;
	}
	public final String getLanguage() {
		return language;
	}
	public final void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * Returns the boxed field as is, so callers unboxing it must handle a null stored through the
	 * setter.
	 */
	public final Long getLastDispositionId() {
		return lastDispositionId;
	}
	public final void setLastDispositionId(Long lastDispositionId) {
		this.lastDispositionId = lastDispositionId;
	}
	public final String getLang() {
		return lang;
	}
	public final void setLang(String lang) {
		this.lang = lang;
	}
	public final String getLinkURL() {
		return linkURL;
	}
	public final void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	public final String getLinkCaption() {
		return linkCaption;
	}
	public final void setLinkCaption(String linkCaption) {
		this.linkCaption = linkCaption;
	}
	public final String getIconURL() {
		return iconURL;
	}
	public final void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public final int getLikeCount() {
		return likeCount;
	}
	public final void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public final String getPictureURL() {
		return pictureURL;
	}
	public final void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final String getPlace() {
		return place;
	}
	public final void setPlace(String place) {
		this.place = place;
	}
	public final String getVideoURL() {
		return videoURL;
	}
	public final void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public final String getParentId() {
		return parentId;
	}
	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public final String getBellelioContainerId() {
		return bellelioContainerId;
	}
	public final void setBellelioContainerId(String bellelioContainerId) {
		this.bellelioContainerId = bellelioContainerId;
	}
	public final String getTopicId() {
		return topicId;
	}
	public final void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public int getRetweet() {
		return retweet;
	}
	public void setRetweet(int retweet) {
		this.retweet = retweet;
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	public final String getContentId() {
		return contentId;
	}
	public final void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getResDate() {
		return resDate;
	}
	public void setResDate(String resDate) {
		this.resDate = resDate;
	}
	

	
   
}
