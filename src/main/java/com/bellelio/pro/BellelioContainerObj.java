/*
 * Holds the ids, type, name and enable flag of one container and flattens them into delimited
 * strings. Each call to generateStr or generateStrForTopic reads the fields as they are at that
 * moment, so the setters must run first.
 */
package com.bellelio.pro;

public class BellelioContainerObj {

	/**
	 * All String fields start empty rather than null, so an unset object prints as empty text; a
	 * setter given null makes the concatenations below print "null".
	 */
	String profileId = "";
	String groupId = "";
	String containerId = "";
	String containerType = "";
	String containerName = "";
	String tenantId = "";
	String uniqueId = "";
	int enable = 0;
	
	
	public final String getProfileId() {
		return profileId;
	}
	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public final String getGroupId() {
		return groupId;
	}
	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public final String getContainerId() {
		return containerId;
	}
	public final void setContainerId(String containerId) {
		this.containerId = containerId;
	}
	public final String getContainerType() {
		return containerType;
	}
	public final void setContainerType(String containerType) {
		this.containerType = containerType;
	}
	public final String getContainerName() {
		return containerName;
	}
	public final void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	public final String getTenantId() {
		return tenantId;
	}
	public final void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public final String getUniqueId() {
		return uniqueId;
	}
	public final void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public final int getEnable() {
		return enable;
	}
	public final void setEnable(int enable) {
		this.enable = enable;
	}
	
	public String generateStr(){
		String res;
		
		// The order is positional: enable sits between name and tenant, not in declaration order,
		// and the last value ends with its own terminator instead of the separator.
		res=this.profileId+"****HFN**HFN"+
			this.groupId+"****HFN**HFN"+
			this.containerId+"****HFN**HFN"+
			this.containerType+"****HFN**HFN"+
			this.containerName+"****HFN**HFN"+
			this.enable+"****HFN**HFN"+
			this.tenantId+"****HFN**HFN"+
			this.uniqueId+"**HFN******HFN";
		
		return res;
	}
	
	
	
	public String generateStrForTopic(){
		String res;
		
		// Whole seconds since the epoch; integer division drops the milliseconds, for example
		// 12345 ms gives 12.
		long lvNow = System.currentTimeMillis() / 1000;
		
		// Only three fields are written here, followed by the timestamp and two fixed zeros.
		res = this.uniqueId+"****HFN**HFN"+ 
				this.tenantId+"****HFN**HFN"+
				this.containerName+"****HFN**HFN"+
				lvNow+"****HFN**HFN"+
				0+"****HFN**HFN"+
				0+"**HFN******HFN"; 
		
		return res;
	}
	
}
