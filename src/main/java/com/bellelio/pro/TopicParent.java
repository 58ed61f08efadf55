/*
 * Pairs a topic id with a parent id; both fields start null until their setters run.
 */
package com.bellelio.pro;

public class TopicParent {
    String topicId;
    String parentId;

    public final String getTopicId() {
        return topicId;
    }

    public final void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public final String getParentId() {
        return parentId;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
