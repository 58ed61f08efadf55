/*
 * Holds a conversation id and its two participants, letting a caller find the other side of a
 * conversation from a message's sender.
 */
package com.bellelio.pro;

public class MessageConversationObject {

    String conversationId, participantOne, participantTwo;

    public final String getConversationId() {
        return conversationId;
    }

    public final void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getParticipantOne() {
        return participantOne;
    }

    public final void setParticipantOne(String participantOne) {
        this.participantOne = participantOne;
    }

    public final String getParticipantTwo() {
        return participantTwo;
    }

    public final void setParticipantTwo(String participantTwo) {
        this.participantTwo = participantTwo;
    }

    public String getOtherParticipant(String fromAddress) {
        // The match ignores case, and a sender matching neither participant also gets
        // participantOne. With one "ann" and two "bob", sender "BOB" gets "ann" and sender "cy"
        // gets "ann".
        if (fromAddress.toLowerCase().equalsIgnoreCase(participantOne.toLowerCase())) {
            return participantTwo;
        } else {
            return participantOne;
        }
    }
}
