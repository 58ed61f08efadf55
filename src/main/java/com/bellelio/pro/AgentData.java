/*
 * Holds an agent's numeric id and email, set by the constructor and read through the two getters.
 */
package com.bellelio.pro;

public class AgentData {
    Long agentId;
    String agentEmail;

    public AgentData(Long agentId, String agentEmail) {
        this.agentId = agentId;
        this.agentEmail = agentEmail;
    }

    public Long getAgentId() {
        return agentId;
    }

    public String getAgentEmail() {
        return agentEmail;
    }
}
