/*
 * Mutable record of one direct message and its owning tenant and profile, serialised by
 * generateStr into a single delimited line. All fields start as empty strings, so unset fields
 * serialise as empty rather than "null".
 */
package com.bellelio.pro;

public class Message {

    String conversationId = "", id = "", fromAddress = "", userId = "", createdDate = "", subject = "", body = "", tenantId = "", profileId = "";

    public String generateStr() {

        String res = "";

        // Writes id before conversationId, then the other seven fields, a constant 1 and a
        // constant 0. That gives eleven values with ten field separators, and the item terminator
        // closes the record. These separators are literals written here and differ from
        // Keys.FIELD_SEPARATOR and Keys.ITEM_EOL.
        res = id + "****HFN**HFN"
                + conversationId + "****HFN**HFN"
                + fromAddress + "****HFN**HFN"
                + userId + "****HFN**HFN"
                + createdDate + "****HFN**HFN"
                + subject + "****HFN**HFN"
                + body + "****HFN**HFN"
                + tenantId + "****HFN**HFN"
                + profileId + "****HFN**HFN"
                + "1" + "****HFN**HFN"
                + "0" + "**HFN******HFN";

        return res;
    }

    public final String getConversationId() {
        return conversationId;
    }

    public final void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getFromAddress() {
        return fromAddress;
    }

    public final void setFromAddress(String from) {
        this.fromAddress = from;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getCreatedDate() {
        return createdDate;
    }

    public final void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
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
}
