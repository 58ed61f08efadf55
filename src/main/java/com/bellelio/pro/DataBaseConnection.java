/*
 * Keeps one shared in-memory cache of tenants, profiles, topic threads, queued social items and
 * authors, and moves that data between the database and a remote HTTP API. The expected order is
 * loadTenants first, since loadProfiles only selects profiles whose tenant is in the tenant list,
 * then loadProfiles, since manageItems only walks the profiles it cached. manageItems fetches each
 * profile's activity over HTTP, then empties three queues in a fixed order: saveItems,
 * sendAuthors, saveLatestReceivedItemDate. Most database methods open their own ODBCAccess
 * connection, use prepared statements and disconnect before returning, so no connection is shared
 * between methods.
 */
package com.bellelio.pro;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One object is shared through getInstance; only profiles and topicThreadsMap are concurrent maps,
 * and the other collections are plain LinkedList or HashMap instances.
 */
public class DataBaseConnection {
	
	/**
	 * Each instance takes the shared logger once; the static methods below fetch it themselves
	 * because they cannot reach this field.
	 */
	LoggerI log = Log4jImp.getInstance(); 
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static DataBaseConnection instance = null;
    /**
     * Cached profiles keyed by profile id; loadProfiles clears and rebuilds it on every call.
     */
    ConcurrentHashMap < String, Profile > profiles        = new ConcurrentHashMap < String, Profile>();
    /**
     * Items waiting to be written; saveItems empties it and then puts back only the items it could
     * not save.
     */
    List         <SocialItem >            itemList        = new LinkedList<SocialItem>();    
    /**
     * Tenant ids from loadTenants; loadProfiles turns them into its WHERE filter.
     */
    List         <Long         >          tenants         = new LinkedList<Long>();
    Map          <String, User >          users           = new HashMap < String, User >();
    /**
     * Maps profile id to container name to an enabled flag, which is true only when the stored
     * value is "1".
     */
    Map          <String, Map<String, Boolean >> profilesContainers           = new HashMap < String, Map<String, Boolean > >();
    /**
     * Maps profile id to the newest item time as a numeric string; saveLatestReceivedItem only
     * ever raises a value, and nothing in this class clears the map, so every stored entry is
     * written again each cycle.
     */
    Map          <String, String    >     latestItemReceivedTime             = new HashMap < String, String    >();
    /**
     * Maps tenant id to topic name to its TopicParent; addTopic fills it and getTopicThreadId
     * reads it.
     */
    ConcurrentMap<String, ConcurrentMap<String, TopicParent> >   topicThreadsMap = new ConcurrentHashMap<String, ConcurrentMap<String, TopicParent>>();
    
          
    /**
     * Returns the live list rather than a copy, so the caller's changes reach loadProfiles.
     */
    public final List<Long> getTenants() {
		return tenants;
	}
    
    /**
     * Swaps the reference; a later loadTenants clears and refills whichever list is set at that
     * point.
     */
    public final void setTenants(List<Long> tenants) {
		this.tenants = tenants;
	}
    
    /**
     * synchronized makes two first calls racing each other still create exactly one instance.
     */
    public static synchronized DataBaseConnection getInstance() {
		
		if (instance == null)
         { 
             instance = new DataBaseConnection();
         }
        return instance;
		
	}
     
    /**
     * Returns a random 36-character UUID string with hyphens.
     */
    public String  generateUUID()
    {        
		return UUID.randomUUID().toString();    	
    }    
	
	/**
	 * Returns the live cache; manageItems and the second pass of loadProfiles both iterate it.
	 */
	public Map <String, Profile> getProfiles()
	{
	    return profiles;
	}
	
	/**
	 * Keyed by profile id, like the profiles map.
	 */
	public Map <String, Map<String, Boolean >>  getContainers()
	{
	    return profilesContainers;
	}
	

	/*
	 *  ================================================================
	 *  TOPIC = Administration of the Table TOPICS on the database 
	 *  ================================================================
	 */

	public final ConcurrentMap<String, ConcurrentMap<String, TopicParent>> getTopicThreadsMap() {
		// Returns the live nested map with no copy.
		return topicThreadsMap;
	}

	public final void setTopicThreadsMap(ConcurrentMap<String, ConcurrentMap<String, TopicParent>> topicThreadsMap) {
		this.topicThreadsMap = topicThreadsMap;
	}

	/**
	 * Finds a topic in three steps: the tenant's cache, then the database, then creating a new
	 * topic. Returns null only when an exception is caught.
	 */
	public final TopicParent addTopic (String tenantId, String topicName,String topicId, String parentId)
	{
		try {
			ConcurrentMap<String, TopicParent> tenantTopics = topicThreadsMap.get(tenantId);
		
			// A new per-tenant map becomes visible in topicThreadsMap only when a topic is put
			// into it below.
			if( tenantTopics == null )
			{
				tenantTopics = new ConcurrentHashMap< String, TopicParent >();
			}
			
			// On a cache hit the cached object is returned unchanged, whatever topicId and
			// parentId were passed.
			if( tenantTopics.containsKey(topicName) )
			{
				return tenantTopics.get(topicName);
			}
				
			// Get topic from database
			TopicParent lvTopic = getTopicFromDataBase(tenantId, topicName);
			
			// On a database hit the ids come from the stored row, not from the arguments.
			if( lvTopic != null )
			{
				tenantTopics.put(topicName, lvTopic);
				topicThreadsMap.put(tenantId, tenantTopics);
				return lvTopic;
			}
			else
			{
				// The logger takes printf-style %s placeholders filled from the following
				// arguments.
				log.info("Creating new topicThread %s - %s - %s",topicName, topicId, parentId);
				lvTopic = new TopicParent();
				lvTopic.setParentId(parentId);
				lvTopic.setTopicId(topicId);
				
				// Save data
				tenantTopics.put(topicName, lvTopic);
				
				log.info("Saving topic"); 
				// saveTopic stores only the topic id, tenant and name, so the parent id exists
				// only in this cached object. saveTopic returns nothing, so the entry stays cached
				// whatever the outcome of the insert.
				saveTopic(tenantId,topicName, topicId);
				
				// Update list
				log.info("Adding to the map");
				topicThreadsMap.put(tenantId, tenantTopics);
				return lvTopic;
			}
		
		} catch (Exception e) {
			log.exception(e, "Exception in AddTopic()");
		}
		
		// Reached only after the catch above.
		return null;
	}
	
	/**
	 * Returns the first root item of a topic as a TopicParent. Null comes back for a missing
	 * driver, a failed connection, no matching rows or an SQLException.
	 */
	private TopicParent getTopicFromDataBase(String tenantId, String topicName)
	{
		log.info(" "); 
        log.info(" ** Loading Topics ** ");         		
	       
		try {
			// Loads the MySQL JDBC driver class by name; if it cannot be found the method returns
			// null silently.
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			return null;
		}

		ODBCAccess odbcAccess = new ODBCAccess ();
		
		// Connection failure is reported as "not found" (null).
		if( !odbcAccess.Connect() )
		{
			return null;
		}
		
		ResultSet r;
		
		try {
			
			// Only rows whose parentId is empty qualify, and ordering by startTime makes the
			// earliest such item come first. The WHERE conditions on topics columns drop the rows
			// the LEFT JOIN leaves unmatched.
			String lvQuery = "SELECT topics.topicId, socialitems.socialItemId, socialitems.parentId FROM socialitems LEFT JOIN topics ON socialitems.topicThreadId = topics.topicId  " +
							"WHERE  topics.topicName = ? AND topics.tenantId = ? AND parentId = '' " +
	        				"ORDER BY socialitems.startTime";
			
			odbcAccess.CreatePrepareStatement(lvQuery);
	           
			// Placeholder 1 is the topic name and 2 the tenant, matching the order in the query.
			odbcAccess.SetField(1, topicName);
			odbcAccess.SetField(2, tenantId);
		
			r = odbcAccess.Select(); 
			
	        // The first readable row ends the method, so later rows are never looked at.
	        while (r.next()) 				 
	        { 				
	        	try
	        	{
	        		log.info(" Found! %s", r.getString("topics.topicId")); 
	        		TopicParent lvTopic = new TopicParent();
	        		
	        		// That row's item id becomes the parent id. JDBC column labels ignore case, so
	        		// this lowercase label matches socialItemId.
	        		lvTopic.setParentId(r.getString("socialitems.socialitemid"));
	        		lvTopic.setTopicId(r.getString("topics.topicId"));
	        		
	        		// Disconnects by hand before returning, because this method has no finally
	        		// block.
	        		odbcAccess.Disconnect();
					return lvTopic;
	        	}
	        	catch (Exception e) {
	        		log.info(" ** Error loading topics "); 
					       		       		
				}
	        } 
		
		}
		catch (SQLException e) {								
			// SQL errors are treated like "no topic found".
			odbcAccess.Disconnect();					
			
			log.info(" No topic found");
			return null;
		}
		catch (Throwable e) {
			// Release the connection before propagating unexpected errors
			odbcAccess.Disconnect();
			// Any other throwable is passed on to the caller after the connection has been
			// released.
			throw e;
		}
		    																
		// The loop finished without returning, meaning no row matched.
		odbcAccess.Disconnect();
		
		log.info(" No topic found");
		return null;
	}

	/**
	 * Reads only the cache and never the database, so topics that addTopic has not yet loaded
	 * return null.
	 */
	public final TopicParent getTopicThreadId(String tenantId, String topicName) {
		
		// A tenant with no cached topics yields null rather than an empty result.
		ConcurrentMap<String, TopicParent> tenantTopics = topicThreadsMap.get(tenantId);

		if( tenantTopics == null )
		{
			return null;
		}
		
		return tenantTopics.get(topicName);
		
	}       
		  	
	/*
	 *  ================================================================
	 *  GET EXISTING TENANTS IN THE DB   
     *  ================================================================
	 */
	 public void loadTenants( String ip1, String ip2)
	 {

		// Replaces the tenant list with the ids of listener rows whose ipaddress equals either
		// argument and whose flag column is 1.
		log.info(" "); 
        log.info(" ** Loading tenants ** ");  
        log.info(" "); 
        log.info("  ips %s | %s ", ip1, ip2);

		// A missing driver returns early and leaves the previous tenant list untouched.
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			return;
		}

		ODBCAccess odbcAccess = new ODBCAccess();
		
		if( !odbcAccess.Connect() )
		{
			return;
		}

		ResultSet r;		
		
		// Cleared only after a connection is made, so a failed connect keeps the old tenants. An
		// SQLException later on can leave the list partly filled.
		tenants.clear();
		
		try {
			
			String lvQuery = "SELECT tenantid FROM sociallisteners WHERE ( ipaddress = ? OR ipaddress = ? ) AND bellelio = 1 ";
				
			odbcAccess.CreatePrepareStatement(lvQuery);
		                
			// The two addresses fill the two placeholders of the OR clause; passing the same value
			// twice matches just one address.
			odbcAccess.SetField(1, ip1);				
			odbcAccess.SetField(2, ip2);
					
			r = odbcAccess.Select(); 
		
			while (r.next()) 				 
	        { 				    		       		       	
	    		try{ 						

	    			// A row whose id cannot be read is logged and skipped without stopping the
	    			// loop.
	    			tenants.add( r.getLong("tenantid"));
	    			
	    			log.info("     - Tenant loaded: " + r.getLong("tenantid")); 
	    		}
	    		catch (Exception e) {
	    			log.info(" ** Error loading tenant "); 

				}
			}						
			
		}
		catch (SQLException e) {								
			return;				
		}
		finally
		{
			// Runs on both the normal and the SQLException path.
			odbcAccess.Disconnect();
		}
	 }	
	
	/*
	 *  ================================================================
	 *  Profiles = Administration of the Table TELLIGENTPROFILES on the database
	 *  ================================================================
	 */
	    
	public void loadProfiles( )
	{
		 
		// Rebuilds profiles and profilesContainers from the database in two passes: rows become
		// Profile objects, then each cached profile gets its group resolved if needed and its
		// containers loaded.
		log.info(" "); 
        log.info(" ** Loading Profiles ** ");         		
	       
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			// A missing driver or failed connection returns early with both caches left as they
			// were.
			return;
		}

		ODBCAccess odbcAccess = new ODBCAccess();
		
		if( !odbcAccess.Connect() )
		{
			return;
		}
		
		ResultSet r;
		
		try {

			// Both caches are emptied only once a connection exists; a failure part way through
			// leaves them partly rebuilt.
			profiles.clear();
			profilesContainers.clear();			
			
            // Starting with tenantid = -1 keeps the clause valid when there are no tenants. For
            // tenants [5, 9] the result is " WHERE ( tenantid = -1 OR tenantid = 5 OR tenantid = 9
            // ) ", and null entries are skipped.
            String params = " WHERE ( tenantid = -1";               	            	
        		for ( Long tenant : tenants )
        		{
        			if( tenant != null )
        			{
        				params+= " OR tenantid = " + tenant;
        			}
        		}  	        	 
        	 params += " ) ";

            	
            String lvQuery = "SELECT *"
	        				+ " FROM telligentprofiles "
	        				+ params;
				
				// The tenant ids are written into the text, so the statement has no parameters to
				// set.
				odbcAccess.CreatePrepareStatement(lvQuery);
				                
				r = odbcAccess.Select(); 
				
	            while (r.next()) 				 
	            { 				    		       		
	                try{ 						

	                	// A Profile is created for every row but kept only when siteurl is
	                	// non-empty and groupid is not "-1", ignoring case. A null groupid throws
	                	// at that check, and the outer catch logs it and skips the row.
	                	Profile profile = new Profile();
	                	
	                	// Check the url's
	                	if( r.getString("siteurl") != null && 
	                		!r.getString("siteurl").isEmpty() &&
	                		!r.getString("groupid").equalsIgnoreCase("-1"))
	                	{
		                	// Fields set before the first optional column; a failure from here
		                	// onward drops the whole row through the outer catch.
		                	profile.setId     (r.getString("id"));
		                	profile.setTenantId(r.getString("tenantId"));
		                	profile.setName   (r.getString("profilename"));	
		                	profile.setUserName(r.getString("username"));
		                	
		                	try 
		                	{
		                		// Fall back to the REST user token when no apiKey is set
		                		if( r.getString("apiKey") != null && !r.getString("apiKey").isEmpty() )
			                	{
		                			// Uses apiKey when it is present and non-empty, otherwise
		                			// restusertoken; if either column cannot be read, the key is
		                			// left unset.
		                			profile.setApiKey (r.getString("apikey"));
			                	}
		                		else
		                		{
		                			profile.setApiKey(r.getString("restusertoken"));
		                		}
		                	}
		                	catch (Exception e) {
				            }
		                	
		                	// Stored as the raw column text; the numeric comparisons happen in
		                	// saveLatestReceivedItem.
		                	profile.setLatestItemReceivedDate(r.getString("latestitemdate"));
		                	
		                	profile.setGroupId (r.getString("groupid"));
		                	profile.setGroupName (r.getString("groupname"));
		                	profile.setSiteUrl (r.getString("siteurl"));		                			                	
		                	// Each flag is true only when the column holds exactly 1.
		                	profile.setUseBlog (   (r.getInt("useBlog") == 1) );
		                    profile.setUseForum( (r.getInt("useForum") == 1) );
		                    profile.setUseWiki (   (r.getInt("useWiki") == 1)   );
		                    
		                	try 
		                	{
		                		// Optional column: a read failure is logged and the flag keeps its
		                		// default.
		                		profile.setUseStatus(     (r.getInt("useStatus") == 1) );
		                	}
		                	catch (Exception e) {
		                		log.info("   -- No parameter found: useStatus");
		                	}
		                	
		                	try {
		                		// Optional column; a read failure is ignored.
		                		profile.setAuxGroupId(r.getString("auxGroupId"));
		                	}
		                	catch (Exception e) {}
		                	
		                	try {
		                		
		                		// The literal texts "''" and "NULL" count as missing, and only
		                		// non-empty ids are set, so the Profile keeps its default in every
		                		// other case.
		                		String aBlogId = r.getString("blogid");
		                		String aForumId = r.getString("forumid");
		                		String aWikiId = r.getString("wikiid");
		                		if( "''".equalsIgnoreCase(aBlogId) || "NULL".equalsIgnoreCase(aBlogId) )
		                		{							                			
		                			aBlogId = null;
		                		}
		                		if(  "''".equalsIgnoreCase(aForumId) || "NULL".equalsIgnoreCase(aForumId) )
		                		{
		                			aForumId = null;
		                		}
		                		if(  "''".equalsIgnoreCase(aWikiId) || "NULL".equalsIgnoreCase(aWikiId) )
		                		{
		                			aWikiId = null;
		                		}
		                		if(  aBlogId != null && !aBlogId.isEmpty() )
		                		{
		                			profile.setBlogid(aBlogId);
		                		}
		                		if(  aForumId != null && !aForumId.isEmpty() )
		                		{
		                			profile.setForumid(aForumId);
		                		}
		                		if(  aWikiId != null && !aWikiId.isEmpty() )
		                		{
		                			profile.setWikiid(aWikiId);
		                		}
		                	}
		                	catch (Exception e) {
		        			}
		                	
		                	// Required: a failure here skips the profile through the outer catch.
		                	profile.setLastActivity(  r.getLong("lastActivityTime") );
		                	
		                	try {
		                		// getLong returns 0 for SQL NULL, so getString is checked first to
		                		// tell NULL apart from a stored 0.
		                		if ( r.getString("historics_beforeDate") != null )
		                			profile.setBeforeDate(    r.getLong("historics_beforeDate") );
					    		}
					    	catch (Exception e) {
					    		}
	
					            try {	
					            	if ( r.getString("historics_afterDate") != null )
		                			profile.setAfterDate(    r.getLong("historics_afterDate") );
		                	
					    		}
					    	catch (Exception e) {
					    		} 
					    		      
		                    // Keyed by id, so a later row with the same id replaces the earlier
		                    // one.
		                    profiles.put(profile.getId(),profile);

		                    log.info(""); 
		                    log.info("      - Profile loaded: " + profile.getId()); 
		                    log.info("            - %s LattestUpdate %s ",profile.getGroupId(), profile.getLatestItemReceivedDate());
		                    log.info("                 - B Active %s - F Active %s - W Active %s - Statuses %s",profile.isUseBlog(),profile.isUseForum(),profile.isUseWiki(),profile.isUseStatus());
		                    // Logged only when at least one historic bound differs from -1.
		                    if( profile.getAfterDate() != -1 ||  profile.getBeforeDate() != -1)
		                    {
		                    log.info("                 - Historics enable after %s and before %s ", profile.getAfterDate(),  profile.getBeforeDate());
		                    }
		                    log.info("");
	                	} 
	                }
	                catch (Exception e) {
	                	// One bad row is logged without stopping the remaining rows.
	                	log.exception(e, "Exception ", "** Error loading profile "); 

					}
	            } 

            	log.info(" "); 
                log.info("************ "); 
                log.info(" "); 
            	
	            	// Second pass over the cache just built, using the same open connection;
	            	// entries with a null or empty id are skipped.
	            	for (Map.Entry<String, Profile> value : getProfiles().entrySet()) 			
	    			{
	    				log.info(" "); 
	    				if ((value.getKey() != null) && !value.getKey().isEmpty())
	    				{
	    				try {
	            			Profile lvProfile = value.getValue();
	            			Utilities lvUt = new Utilities();
	            			
	            			// load and update the groups
	            			if( lvProfile.getGroupId().isEmpty() )
	            			{
	            				log.info("    Getting profile groups"); 
	            				String lvResult = HttpConnection.getGroupsIds(lvProfile);		
	            				
	            				log.info(" groupName " + lvProfile.getGroupName()); 
	            				lvProfile.setGroupId(lvUt.parseGroup(lvResult, lvProfile.getGroupName()));
	            				lvProfile.setAvatarURL(lvUt.parseAvatar(lvResult, lvProfile.getGroupName()));
	            				
	            				// Opens a separate connection of its own, so the connection used
	            				// by this loop stays open.
	            				updateProfileGroupId(lvProfile);	
	            			}
	            			
            				// Check for containers
	    					lvUt.getGroupContainers(lvProfile);
	    					
	    		            String lvContainersQuery = "SELECT * FROM telligentcontainers " +
	    		        				"WHERE profileid = ?";
	    					
	    						// Reuses this method's connection with a new prepared statement
	    						// for each profile.
	    						odbcAccess.CreatePrepareStatement(lvContainersQuery);
	    						odbcAccess.SetField(1, lvProfile.getId());
	    						                
	    						ResultSet rCont = odbcAccess.Select(); 
	    						
	    						Map <String, Boolean > lvMap = new HashMap <String, Boolean >();
	    						
		    		            while (rCont.next()) 				 
		    		            { 
		    		            		// A container counts as enabled only when the column reads
		    		            		// "1"; a null value throws and is caught per profile
		    		            		// below.
		    		            		lvMap.put( rCont.getString("containername"),rCont.getString("enabled").equalsIgnoreCase("1") );
		    		            }
		    		            
		    		            // Replaces any container map already stored for this profile id.
		    		            profilesContainers.put(lvProfile.getId(), lvMap);
	    				}
	    				catch (Exception e) {
	    					// A failure here skips only this profile's containers and group
	    					// update.
	    					log.exception(e, "** Error loading the containers of profile %s", value.getKey());
	    				}
	    				}
	    			}
    	            
            	log.info(" "); 
            	log.info("************ "); 
            	log.info(" ");
	            
		}
		catch (Exception e) {
			log.exception(e, "Exception loading profiles");
		}
		finally
		{
			// One disconnect covers both passes.
			odbcAccess.Disconnect();
		}
	}

	/**
	 * For each cached profile, fetches group activity over HTTP, plus statuses when useStatus is
	 * set, and hands each response to Utilities.parseItem. It then writes queued items, processes
	 * queued authors and stores the latest item times. An exception anywhere stops the rest of the
	 * cycle, including the save steps.
	 */
	public void manageItems() 
	{
		try
		{
	    	log.info(" ");
	    	log.info(" ");
	    	log.info(" ");
	    	log.info("***********************");
	    	log.info("*   Loading items...  *");
	    	log.info("***********************");
	    	
			for (Map.Entry<String, Profile> value : getProfiles().entrySet()) 			
			{
				if ( ( value.getKey() != null ) && ! value.getKey().isEmpty() )
				{							
					log.info(""); 
					log.info("");
					log.info("");
					log.info("");
					log.info("");
					log.info("");
					Profile lvProfile = value.getValue();
					    												
			    	log.info(""); 
			    	log.info("   Calling Bellelio for profile ---> " +  lvProfile.getId()); 
					log.info("");
					Utilities lvUt = new Utilities();
		        	// One HTTP call per profile, made one after another in map order.
		        	String lvActRes = HttpConnection.getGroupActivity(lvProfile);
		        	
		        	// The Keys value tells the parser which kind of response it is reading.
		        	lvUt.parseItem(lvActRes,lvProfile,Keys.activities); 
		        	
		        	// Statuses are fetched separately when enabled for the profile
		        	if( lvProfile.isUseStatus() )
		        	{
		        		log.info("");
		        		log.info(" [use status] ");
			        	String lvStsRes = HttpConnection.getGroupStatuses(lvProfile);
			        	lvUt.parseItem(lvStsRes,lvProfile,Keys.status); 		        		
		        	}
				}    
			}
							
	    	log.info(" ");
	    	log.info(" ");
	    	log.info(" ");
	    	log.info(" ");
	    	
	    	log.info("***********************");
	    	log.info("*   Saving items...   *");
	    	log.info("***********************");
			// The three save steps run in this order once every profile has been fetched.
			saveItems();
			log.info("***********************");
	    	log.info("*   Saving Authr...   *");
	    	log.info("***********************");
			sendAuthors();
			
	    	log.info("***********************");
	    	log.info("*   Saving times...   *");
	    	log.info("***********************");
			saveLatestReceivedItemDate();
	    	log.info(" ");
	    	log.info(" ");
	    	log.info(" ");
	    	log.info(" ");
		}
        catch (Exception e) 
        {
          	log.exception(e, "Exception loading/saving items");                   
    	}
	}
	
	/**
	 * Writes the group, blog, forum and wiki ids of a profile. String.valueOf turns a null id into
	 * the text "null". Errors are swallowed and the connection is always closed.
	 */
	private void updateProfile(Profile lvProfile)
	{
		log.info("Updating profile information");  
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			return;
		}
	
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if( !odbcAccess.Connect() )
		{
			return;
		}
			
		try
		{
			String lvUpdate = "UPDATE telligentprofiles SET groupid  = ?" + 
								", blogid  = ?" + 
								", forumid = ?" +
								", wikiid  = ? WHERE id = ?";
             

			log.info(" Update query: %s",lvUpdate); 
			odbcAccess.CreatePrepareStatement(lvUpdate);	 		
			odbcAccess.SetField(1, String.valueOf(lvProfile.getGroupId()));
			odbcAccess.SetField(2, String.valueOf(lvProfile.getBlogid()));
			odbcAccess.SetField(3, String.valueOf(lvProfile.getForumid()));
			odbcAccess.SetField(4, String.valueOf(lvProfile.getWikiid()));
			odbcAccess.SetField(5, lvProfile.getId());
			
			odbcAccess.InsertUpdate();	 		                  		
           
		}
		catch(Exception e) 
        { 
		}						
		finally
		{
			odbcAccess.Disconnect();
		}
	}
	
	/**
	 * Stores the profile's group id, and its avatar URL when one is set, doing nothing when the
	 * group id is empty or null.
	 */
	private void updateProfileGroupId(Profile lvProfile)
	{
		log.info(""); 
		log.info("Updating profile groupid");  

		try {
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch (ClassNotFoundException e) {
			return;
		}
	
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if( !odbcAccess.Connect() )
		{
			// Connection failure returns before the group id is even checked.
			return;
		}
		
		// Nothing to update without a group id
		if( lvProfile.getGroupId() == null || lvProfile.getGroupId().equalsIgnoreCase("") )
		{
			odbcAccess.Disconnect();
			return;
		}
		
		String params = "SET groupid = ?";
		
		// With an avatar the statement becomes "SET groupid = ? , avatarurl = ?" and the id is
		// parameter 3; without one the id is parameter 2.
		boolean hasAvatar = ! lvProfile.getAvatarURL().isEmpty();
		if( hasAvatar )
		{
			params+= " , avatarurl = ?";
		}
		
		try
		{
			String lvUpdate = "UPDATE telligentprofiles " 
								+ params + 
							" WHERE id = ?";
             
			log.info("  - %s", lvUpdate); 
			odbcAccess.CreatePrepareStatement(lvUpdate);	 		
			odbcAccess.SetField(1, lvProfile.getGroupId());
			// lvIndex tracks the next placeholder so the id lands in the right slot in both cases.
			int lvIndex = 2;
			if( hasAvatar )
			{
				odbcAccess.SetField(lvIndex++, lvProfile.getAvatarURL());
			}
			odbcAccess.SetField(lvIndex, lvProfile.getId());
			 
			odbcAccess.InsertUpdate();	 		                  		
           
		}
		catch(Exception e) 
        { 
		}						
		finally
		{
			odbcAccess.Disconnect();
		}
	}
	
	/*
	 *  ================================================================
	 *  SocialItems = Queues the SocialItems that saveItems() stores in the DB
	 *  ================================================================
	 */
	public void addItem(SocialItem pItem)
	{
	    // Null items are ignored; errors are logged and not passed to the caller.
	    try{    
    		if(pItem != null)
	        {            		        		               	
            	log.info("  ++!!");           		
            	itemList.add(pItem);
	        }
	    }
	    catch (Exception e) {
	    	log.exception(e, "Exception adding the item");                   
		}
	}
	
	/**
	 * Tries each queued item through saveItemInDataBase, which opens its own connection per item.
	 * Failed items are kept for the next call: with three queued and the second failing, only the
	 * second remains afterwards.
	 */
	public void saveItems()
	{		
		List<SocialItem> lvUnsaved = new LinkedList<SocialItem>();
		for (SocialItem lvSocialItem : itemList) 			
		{
			if( !saveItemInDataBase(lvSocialItem) )
			{
				// kept for the next cycle
				lvUnsaved.add(lvSocialItem);
			}
		}
		// The queue is cleared only after the loop, then refilled with the unsaved items.
		itemList.clear();
		itemList.addAll(lvUnsaved);
	}
	
	/**
	 * Writes every stored latest-item time to its profile row over one connection. An empty time
	 * is stored as "-1". The first exception is logged and the remaining entries are not written.
	 */
	public void saveLatestReceivedItemDate()
	{   
		log.info("    [Saving Lattest Received time for each profile] "); 
		
	        try {
	            Class.forName("com.mysql.jdbc.Driver");
	        }
	        catch (ClassNotFoundException e) {
	            return;
	        }
	
	        ODBCAccess odbcAccess = new ODBCAccess();
	        
	        if( !odbcAccess.Connect() )
	        {
	            return;
	        }
	        
	        try
	        {
	        	for (Map.Entry<String, String> value : latestItemReceivedTime.entrySet()) 			
				{
	        		String profileId = value.getKey();
	        		String time = value.getValue();
	        		
	        		if( time.isEmpty() )
	        		{
	        			time = "-1";
	        		}
	        		
	        		String lvUpdate = "UPDATE telligentprofiles SET latestitemdate = ? WHERE id = ?";
		             
					log.info("           [update profile %s set time %s]",profileId, time); 
					odbcAccess.CreatePrepareStatement(lvUpdate);	 		
					 
					odbcAccess.SetField(1, time);
					odbcAccess.SetField(2, profileId);
					
					odbcAccess.InsertUpdate();	 
				}	 		                  				           
	        }
	        catch(Exception e) 
			{        	
	        	log.exception(e, "Exception saving the latest received times");
				return;	
	        }	
			finally
	        {
	            odbcAccess.Disconnect();
	        } 
	}
	    
	/**
	 * Static so it can be called without the instance; it therefore gets the logger on its own.
	 */
	public static void saveActivityTime(String profileId, long activityTime) 
	{
	        try {
	            Class.forName("com.mysql.jdbc.Driver");
	        }
	        catch (ClassNotFoundException e) {
	            return;
	        }
	
	        ODBCAccess odbcAccess = new ODBCAccess();
	        
	        if( !odbcAccess.Connect() )
	        {
	            return;
	        }
	        
	        try
	        {
	        	String lvUpdate = "UPDATE telligentprofiles SET lastActivityTime = ? WHERE id = ?";
		             
				odbcAccess.CreatePrepareStatement(lvUpdate);	 
				// The long time is bound as parameter 1 and the profile id as parameter 2.
				odbcAccess.SetField(1, activityTime);
				odbcAccess.SetField(2, profileId);
				
				odbcAccess.InsertUpdate();	 		                  				           
	        }
	        catch(Exception e) 
			{        	
	        	Log4jImp.getInstance().exception(e, "Exception saving the activity time");
				return;	
	        }	
			finally
	        {
	            odbcAccess.Disconnect();
	        } 
	}
	  
	/**
	 * Passes each queued author of every tenant to handleRequest, then empties the queue so the
	 * next cycle starts fresh. An exception escaping here skips the clear.
	 */
	public void sendAuthors()
	{
		for (Map.Entry<String, Map<String, Author>> value : authorMap.entrySet()) 			
		{
			for (Map.Entry<String, Author> lvAuthor : value.getValue().entrySet()) 			
			{						
				log.info("       Author: %s", lvAuthor.getValue().getName()); 
					// TODO add logic to avoid most repeated tasks
					handleRequest(lvAuthor.getValue());
			}			
		}
		authorMap.clear();
	}
	
    /**
     * This method adds an author to the Hashmap of the actual tenant, so it will be sent as unique when the 
     * whole process has finished. 
     * ------------------------------------------------------------------------------------
     * @param tenantId
     * @param pAuthor Author that will be included on the APPROVED NEWS        
     * @return String Returns the id of the author if it already exists, otherwise NULL
     */            
	
	Map          <String,Map<String,Author>> authorMap           = new HashMap < String,Map<String,Author> >();    
	/**
	 * Queues an author per tenant, unique by name: the first author with a name is stored and null
	 * is returned, and later ones get that author's id back. For example, adding "ann" twice to
	 * tenant 3 returns null and then the first author's id. A null author or empty tenantId stores
	 * nothing.
	 */
	public String addAuthor(String tenantId, Author pAuthor)
	{
		if ( (pAuthor != null) && ! tenantId.isEmpty() )
		{
			Map<String,Author> lvAuthorMap = authorMap.get(tenantId);
			
			if( lvAuthorMap == null )
			{
				lvAuthorMap = new HashMap<String,Author>();
				authorMap.put(tenantId, lvAuthorMap);
			}
			
			Author lvExistingAuthor = lvAuthorMap.get(pAuthor.getName());
			
			if( lvExistingAuthor != null )
			{
				return lvExistingAuthor.getId();
			}
			
			lvAuthorMap.put(pAuthor.getName(), pAuthor);						
		}		
		return null;
	}
	
	/**
	 * Keeps the largest time per profile as a number: with "100" stored, "90" is ignored and "120"
	 * replaces it. A non-numeric value makes parseLong throw; the catch discards it and nothing
	 * changes.
	 */
	public void saveLatestReceivedItem(String profileId, String time)
	{   
		try
		{
			String previousTime = latestItemReceivedTime.get(profileId);
			
			if( previousTime == null || Long.parseLong(previousTime) < Long.parseLong(time) )
			{
				latestItemReceivedTime.put(profileId, time);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	  
    /**
     * Inserts one user row with an empty userkey; errors are logged and the connection is always
     * closed.
     */
    public void saveAuthor( Profile pProfile, String userName, String userId, String uniqueId)
    { 
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            return;
        }

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if( !odbcAccess.Connect() )
        {
            return;
        }
        
        try
        {
        	String insert = "INSERT INTO telligentusers (tenantid, userid, username, userkey, uniqueid) VALUES (?,?,?,?,?)";
        
			odbcAccess.CreatePrepareStatement(insert);	 						
			odbcAccess.SetField(1, pProfile.getTenantId());
			odbcAccess.SetField(2, userId);
			odbcAccess.SetField(3, userName);
			odbcAccess.SetField(4, "");
			odbcAccess.SetField(5, uniqueId);
			odbcAccess.InsertUpdate();	 		           	
              		                  				           
        }
        catch(Exception e) 
		{        	
        	log.exception(e, "Exception saving the author");                   
            return;	
        }	
		finally
        {
            odbcAccess.Disconnect();
        }       
    }
    
    /**
     * Returns username to userkey for a tenant, keeping only pairs where both are non-null and
     * longer than 3 characters, so a key like "abc" is dropped. Returns null when there is no
     * driver, no connection or an SQLException.
     */
    public Map <String, String> loadUsers( String tenantId)
    {    
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            return null;
        }

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if( !odbcAccess.Connect() )
        {
            return null;
        }

        ResultSet r;      
        
        try
        {
        	Map <String, String > lvUsersKeys =  new HashMap <String, String>();
        	
        	String lvQuery = "SELECT * FROM telligentusers WHERE tenantid = ?";
        	
             odbcAccess.CreatePrepareStatement(lvQuery);
             odbcAccess.SetField(1, tenantId);
                
             r = odbcAccess.Select(); 
            
             while (r.next()) 				 
             {
            	try
            	{
            		String user = r.getString("username");
            		String key  = r.getString("userkey");
            		
            		if ( ( key != null ) && (key.length() > 3) && ( user != null ) && (user.length() > 3) )
            		{
            			// A repeated username keeps the key from the last row read.
            			lvUsersKeys.put( user, key);
            		}
            		log.info("                         M-- USER: %s TENANT: %s", user, tenantId); 	
            	}
            	catch(Exception e){}
             }
             // The finally block still disconnects after this return.
             return lvUsersKeys;
        }
        catch (SQLException e) {
            return null;
        }
        finally
        {
            odbcAccess.Disconnect();
        }     
    }
    
    /**
     * Inserts a topic row with its creation, deletion and modification times set to 0; failures
     * are logged and swallowed.
     */
    public void saveTopic(String tenantId, String topicName, String topicId)
    {        	
    	log.info("SaveTopic()");  
		try {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            return;
        }

        ODBCAccess odbcAccess = new ODBCAccess();
        
        if( !odbcAccess.Connect() )
        {
            return;
        }
        
        try
        {
        	log.info("");  
        	log.info("* Inserting new topicThread %s *",topicName); 
        	log.info("");   
        	
        	String insert = "INSERT INTO topics (topicId, tenantId, topicName, creationTime, deletiontime, modificationTime) VALUES (?,?,?,?,?,?)";
        
			odbcAccess.CreatePrepareStatement(insert);	 						
			odbcAccess.SetField(1, topicId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.SetField(3, topicName);
			odbcAccess.SetField(4, 0);
			odbcAccess.SetField(5, 0);
			odbcAccess.SetField(6, 0);
			odbcAccess.InsertUpdate();	 		                  				           
        }
        catch(Exception e) 
		{        	     	
        	log.exception(e, "Exception saving the topic");   
            return;	
        }	
		finally
        {
            odbcAccess.Disconnect();
        }        	
    }

    /**
     * Saves a social item into the socialitems table and its full text into the socialitemsdata table.
     * ------------------------------------------------------------------------------------
     * @param sItem SocialItem to save
     * @return true if the ITEM is saved, otherwise false
     */
	public static boolean saveItemInDataBase(SocialItem sItem )
	{            
        LoggerI log = Log4jImp.getInstance();
        int res = 0; 
        
        log.debug("Saving item into DB"); 
        // Epoch seconds, narrowed to int and stored as startTime.
        long lvNowL = System.currentTimeMillis() / 1000;
        int lvNowI = (int) lvNowL;                
        
        try {
        	Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            return false;
        }

        ODBCAccess odbcAccess = new ODBCAccess();   
        
        if( !odbcAccess.Connect() )
        {
            return false;
        }   

        log.debug("    Connected! ");        
        
        try
        {  
        	String insert = 
        		"INSERT INTO socialitems (" 
                  + "id, tenantId, profileId, socialItemId, url, title, publicationId, authorAccount, " +
                    "datePublished, mediatype, author, influenceScore, relevancy, startTime, workedById, " +
                    "dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, " +
                    "rulesTime, NBATask, NBATime, assignedTime, source, authorId, sentiment, dispositionTime, " +
                    "personId, topicThreadId, lang, pictureURL, linkURL, linkCaption, iconURL, likeCount, description, " +
                    "place, videoURL, parentId, retweet, favorite, contentid) " + 
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + 
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + 
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + 
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + 
                        "?, ?, ?, ?, ?" + 
                        ")";             
      
		        // Parameters 1 to 45 follow the column list in order, so adding a column means
		        // changing the list, the placeholders and these calls together.
		        odbcAccess.CreatePrepareStatement(insert);	 						
		        
		        	odbcAccess.SetField(1,  sItem.getId()) ;
		        	odbcAccess.SetField(2,  sItem.getTenantId());
		        	odbcAccess.SetField(3,  sItem.getProfileId());
		        	odbcAccess.SetField(4,  sItem.getSocialItemId());
		        	odbcAccess.SetField(5,  sItem.getUrl());
		        	odbcAccess.SetField(6,  sItem.getTitle());
		        	odbcAccess.SetField(7,  sItem.getPublicationId());
		        	odbcAccess.SetField(8,  sItem.getAuthorAccount());
		        	odbcAccess.SetField(9,  sItem.getDatePublished());
		        	odbcAccess.SetField(10,  sItem.getMediatype());
		        	odbcAccess.SetField(11, sItem.getAuthor());
		        	odbcAccess.SetField(12, sItem.getInfluenceScore());
		        	odbcAccess.SetField(13, sItem.getRelevancy());
		        	odbcAccess.SetField(14,  lvNowI);
		        	odbcAccess.SetField(15, sItem.getWorkedById());
		        	odbcAccess.SetField(16, sItem.getDispositionId());
		        	odbcAccess.SetField(17, sItem.getWasResponded());
		        	odbcAccess.SetField(18,  sItem.getResDate());
		        	// Parameters 19 to 26 (gotAuthor through assignedTime) start at 0.
		        	odbcAccess.SetField(19,  0);
		        	odbcAccess.SetField(20, 0);
		        	odbcAccess.SetField(21, 0);
		        	odbcAccess.SetField(22, 0);
		        	odbcAccess.SetField(23, 0);
		        	odbcAccess.SetField(24, 0);
		        	odbcAccess.SetField(25, 0);
		        	odbcAccess.SetField(26, 0);
		        	odbcAccess.SetField(27, sItem.getSource());
		        	odbcAccess.SetField(28, sItem.getAuthorId());
		        	odbcAccess.SetField(29, sItem.getSentiment());
		        	odbcAccess.SetField(30, 0);
		        	odbcAccess.SetField(31, sItem.getPersonId());
		        	odbcAccess.SetField(32, sItem.getTopicId());
		        	odbcAccess.SetField(33, sItem.getLanguage());
		        	odbcAccess.SetField(34, sItem.getPictureURL());
		        	odbcAccess.SetField(35, sItem.getLinkURL());
		        	odbcAccess.SetField(36, sItem.getLinkCaption());
		        	odbcAccess.SetField(37, sItem.getIconURL());
		        	odbcAccess.SetField(38, sItem.getLikeCount());
		        	odbcAccess.SetField(39, sItem.getDescription());
		        	odbcAccess.SetField(40, sItem.getPlace());
		        	odbcAccess.SetField(41, sItem.getVideoURL());
		        	odbcAccess.SetField(42, sItem.getParentId());
		        	odbcAccess.SetField(43, sItem.getRetweet());
		        	odbcAccess.SetField(44, sItem.getFavorite());
		        	odbcAccess.SetField(45, sItem.getContentId());
                log.debug("Inserting...");   
	    	
	        res = odbcAccess.InsertUpdate();	 	
	        
	        if( res > 0 )
            {
	        	// Reset so the result reflects only the second insert.
	        	res = 0;
	            insert =
	    				"INSERT INTO socialitemsdata (" +
	    				"id, tenantId, socialitemid, profileid, creationtime, fulldata, replydata, bellelioKnowledged, bellelioContainerId) "+
	    				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	    		
	    			odbcAccess.CreatePrepareStatement(insert);
	    			odbcAccess.SetField(1,  sItem.getId());
	    			odbcAccess.SetField(2,  sItem.getTenantId());
	    			odbcAccess.SetField(3,  sItem.getSocialItemId());	    	
	    			odbcAccess.SetField(4,  sItem.getProfileId());	    			
	    			odbcAccess.SetField(5,  sItem.getDatePublished());
	    			odbcAccess.SetField(6,  sItem.getText());
	    			// The reply data starts empty and the flag column starts as "N".
	    			odbcAccess.SetField(7,  "");
	    			odbcAccess.SetField(8,  "N");
	    			odbcAccess.SetField(9,  sItem.getBellelioContainerId());

	    			res = odbcAccess.InsertUpdate();	 	
            }		        	
        }
        catch(Exception e) 
		{
        	log.exception(e, "Error in saveItemInDataBase()"); 
		}
        finally
        {
            odbcAccess.Disconnect();
        }	        	        
        // A caught exception leaves res unchanged, so the result depends on how far the inserts
        // got.
        return (res > 0) ? true : false;
    }
	
	/**
	 * Links the author to an existing person when one of its accounts or its personal data is already
	 * known, otherwise saves it as a new author with its accounts.
	 */
	private void handleRequest(Author request)
	{
		LoggerI log = Log4jImp.getInstance();
		if( request == null )
		{
			return;
		}
		try
		{
			log.debug("handleRequest:: ******ID[%s]", request.getId());
			log.debug("");
			String lvPersonId = null;
			log.debug("handleRequest::  REQUEST WITH AUTHOR DATA******ID[%s]", request.getId());
			// A non-null result is the id of the person already owning one of this author's
			// accounts.
			lvPersonId = request.checkIfAccountsExistsInDatabase();
			
			if( lvPersonId != null )
			{
				log.debug("Account with Request Author In Database previous Id  [%s]", lvPersonId);
				request.updateSocialItemAuthor(lvPersonId);
				request.setId(lvPersonId);
				// This path updates the stored author without touching its bio and returns.
				request.updateAuthorInDatabaseWithNoBIOUpdate();
				return;
			}
			
			String lvPreviousAuthorId = null;
			log.debug("Previous AuthorId NOT FOUND");
			lvPreviousAuthorId = request.getContactIdFromPersonalData();
			
			if( lvPreviousAuthorId != null )
			{
				// The tenant id is parsed as a long; a non-numeric value throws and the catch
				// below logs it.
				Author lvAuthor = getAuthor(Long.parseLong(request.getTenantId()), lvPreviousAuthorId);
				if( lvAuthor == null )
				{
					// When the matched id has no live author row, the request is saved first, and
					// its accounts are then linked to the matched id.
					request.saveNewAuthorInDatabase();
				}
				request.updateAuthorAccounts(lvPreviousAuthorId);
				request.updateSocialItemAuthor(lvPreviousAuthorId);
				return;
			}
			
			log.debug("handleRequest:: Saving new Author lvPreviousAuthorId ******ID[%s]", request.getId());
			request.saveNewAuthorInDatabase();
			// New-author path: saves the author, then its accounts with a null argument.
			request.saveAuthorAccounts(null);
		}
		catch (Exception e)
		{
			log.exception(e, "handleRequest:: Twitter  ******ID[%s] EXCEPTION", request.getId());
		}
	}
    
    
/**
 * Looks up a live author row (deletionTime = 0) by tenant and id and attaches its accounts.
 * Returns null when authorId is null, on driver, connection or query failure, or when no row is
 * found. tenantId must not be null, because the log call reads it first.
 */
public static Author getAuthor(Long tenantId, String authorId)
	{
	LoggerI log = Log4jImp.getInstance();    
	log.debug(""); 
	log.debug("AuthorManager: getAuthor tenantId[%s] authorId[%s]",tenantId.toString(),authorId); 
	log.debug(""); 
	if(authorId == null){
		return null;
	}
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            log.exception(e, "AuthorManager: getAuthor - EXCEPTION drive name"); 
            return null;
        }

        ResultSet r;
        ODBCAccess odbcAccess =  new ODBCAccess();         
    
    if(!odbcAccess.Connect()){ 
    	return null;
    }
    
    try
    {           		
		String lvQuery = "SELECT id,name, firstName, middleName,lastName,email,influenceScore,enterpriseScore," +
				"spamScore,gender,birthday,timezone,locale,locationName,bio " +
				" FROM author " +
    			" WHERE author.tenantId = ? AND id =? AND deletionTime = 0";
         
		log.debug("AuthorManager:  getAuthor query [%s] ",lvQuery); 
		
		odbcAccess.CreatePrepareStatement(lvQuery);
		odbcAccess.SetField(1, tenantId);
		odbcAccess.SetField(2, authorId);
		
		r = odbcAccess.Select(); 
                
         // Only the first row is used; the return inside the loop ends the method.
         while (r.next())
         {
        	Author lvAuthor = createAuthorFromResultSet(r,tenantId,authorId);
        	  // find all accounts for author
        	if( lvAuthor != null){
        		// Accounts are loaded only when the row could be mapped to an Author.
        		AuthorAccount.getAccountsOfAuthor(tenantId,lvAuthor);
        	}
        	return lvAuthor;
         }
         log.debug("AuthorManager: ERROR  getAuthor not found tenantId[%s] authorId[%s]",tenantId.toString(),authorId); 
    } catch (Exception e) {
    	log.exception(e, "AuthorManager:  authorSearch - EXCEPTION select");
		return null;  
	}
    finally
    {
    	odbcAccess.Disconnect();
	}
    return null;
	}
/**
 * Maps the cursor's current row to an Author. The tenant and id come from the arguments rather
 * than the row. Any read failure returns null, and a null ResultSet also returns null.
 */
public static Author createAuthorFromResultSet(ResultSet r,Long tenantId,String authorId)
    {
		LoggerI log = Log4jImp.getInstance(); 
		log.debug("AuthorManager: createAuthorFromResultSet tenantId[%s] authorId[%s]",tenantId.toString(),authorId); 
		if(r == null){			
			return null;
		}
		try{
			Author lvAuthor = new Author();			
			lvAuthor.setTenantId(tenantId);
			lvAuthor.setId(authorId);
			lvAuthor.setName(r.getString("name"));
			lvAuthor.setFname(r.getString("firstName"));
			lvAuthor.setMname(r.getString("middleName"));
			lvAuthor.setLname(r.getString("lastName"));
			lvAuthor.setEmail(r.getString("email"));
			lvAuthor.setInfluenceScore(r.getDouble("influenceScore"));
			lvAuthor.setEnterpriseScore(r.getInt("enterpriseScore"));
		    lvAuthor.setSpamScore(r.getInt("spamScore"));
		    lvAuthor.setGender(r.getString("gender"));		    	    
		    // birthday is read as a long, so SQL NULL becomes 0.
		    lvAuthor.setBirthDate(r.getLong("birthday"));		    
		    lvAuthor.setLocale(r.getString("locale"));
		    lvAuthor.setLocationName(r.getString("locationName"));
		    lvAuthor.setBio(r.getString("bio"));		
			return lvAuthor;
		}
		catch (Exception e) {
			log.exception(e, "AuthorManager:   EXCEPTION createAuthorFromResultSet");
			return null;
		}		
	}

}
