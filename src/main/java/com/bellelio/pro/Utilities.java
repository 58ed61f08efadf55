/*
 * Converts JSON responses from a community site's REST API into SocialItem, Author, topic,
 * container and Message records, and stores them through DataBaseConnection, DirectMessagingThread
 * or MySQL bulk file loads. parseItem is the main path: for each activity or status entry it
 * builds a SocialItem, resolves its author, container and topic thread, stores replies as child
 * items, and saves only entries newer than the profile's last received date. Older-format forum
 * activities are sent to parseForumPost and parseForumThread, which fetch more detail through
 * HttpConnection and store it via createNewSocialItem and createNewAuthor. getGroupContainers
 * fetches a group's blogs, forums and wikis and passes each list to saveContainersForGroup, which
 * writes delimited temp files and bulk-loads them with dump_File_InDB and dump_File_InDB_topics.
 * The date helpers turn API date text into epoch seconds held as strings, which is the form
 * compared against the profile's stored dates.
 */
package com.bellelio.pro;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;
import com.bellelio.pro.direct.DirectMessagingThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances keep no fields of their own; every method works only on its arguments, the logger
 * singleton and the DataBaseConnection singleton, so the order of calls on one instance does not
 * matter.
 */
public class Utilities {
	/**
	 * Public, static and not final, so a new value assigned anywhere is seen by every caller in
	 * the process.
	 */
	public static int TIMEOUT = 60000;
	
	/**
	 * Reads the whole stream line by line with the platform default charset and returns it as one
	 * string, closing the stream before returning. An empty stream gives "", and a read error
	 * gives whatever text was collected before it.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips each line ending and a "\n" is put back, so lines "a" and "b"
				// become "a\nb\n": the result always ends with a newline when any line was read,
				// and "\r\n" endings come back as "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// The IOException is printed and not rethrown, so callers cannot tell partial text
			// from a complete read.
			e.printStackTrace();
		} finally {
			try {
				// Closing happens in finally so the stream is released on both success and error;
				// callers must not read from it afterwards.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
		
	/**
	 * Sends a GET to the given URL with no extra headers on a fresh client and returns the
	 * response body as text. Any exception during the request or while reading the body makes it
	 * return null instead of throwing.
	 */
	public String httpGet(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
	    HttpUriRequest httpRequest = new HttpGet(url);
	    try {
	    	// getEntity is called without a null check; a response without an entity throws inside
	    	// the try, and the catch turns that into a null result.
	    	HttpResponse response = client.execute(httpRequest);
	    	
	    	if(response!=null) {
	    		InputStream is = response.getEntity().getContent();
	    		String rep = Utilities.convertStreamToString(is);
	    		return rep;
	    	}
	 	
    	} catch(Exception e) {
    		return null; 
    	} finally {
    		// The finally block runs after the body has been read into a String, so shutting the
    		// connection manager down here cannot cut off the returned text; it also runs on the
    		// null return from the catch.
    		client.getConnectionManager().shutdown();
    	}
    	
    	// Reached only when execute hands back a null response without throwing.
    	return null;       
	}
	
	/**
	 * Parses an "Activities" or "Statuses" response for one profile and stores each entry that is
	 * newer than the profile's last received date, together with its replies and author. Items
	 * that fail a required step are skipped with continue rather than ending the run; only a
	 * failure before or after the loop, or a -1 from handleBellelioActivityVersion6, stops it
	 * early.
	 */
	public void parseItem(String pResult, Profile pProfile, String type) {
		LoggerI log = Log4jImp.getInstance();
		// Epoch seconds taken once per call; it becomes the published date of any item whose
		// CreatedDate cannot be read.
		long lvNow = System.currentTimeMillis() / 1000L;
		String aux =pResult;
		
		log.info("");
		log.info("");
		log.info("");
		log.info("     ** Parsing items    -- ");
		// pResult is read here, before the null and empty guard inside the try, so a null pResult
		// throws to the caller instead of being ignored.
		log.info("            - " + aux.replace("\"", "'"));
		log.info("");
		
		// source, lvFinalTitle and lvContainerId are declared outside the loop and not reset per
		// item, so an entry that skips one of the assignments keeps the previous entry's value;
		// status entries, for example, reuse the last container id and final title.
		String source = "";
		String lvFinalTitle = "";
		String lvContainerId = "";
		// Largest CreatedDate, in epoch seconds, among old-format forum posts and threads handled
		// in this call; it is saved at the end only if it is later than the profile's stored
		// activity time.
		long newLastActivityTime = 0;

        try { 
        	// A null profile or empty result returns quietly, before any file is created or any
        	// database call is made.
        	if( pProfile==null || pResult.isEmpty() ) return;
        	JSONArray jArray = null;
        	JSONObject lvItem   = new JSONObject(pResult);
        	
        	// The type selects which array to read; any other type leaves jArray null, so the
        	// length call below throws and the outer catch logs it, and no temp file is created.
        	if( type.equalsIgnoreCase(Keys.activities) ) {
        		jArray = lvItem.getJSONArray("Activities");
    	    } else if(type.equalsIgnoreCase(Keys.status) ) {
    	    	jArray = lvItem.getJSONArray("Statuses");
    	    }

        	log.info(" Profile " + pProfile.getId() + " " + type + " size " + jArray.length());
        	
        	/* create file */
            String temp_file2="../temp/topics_";
            Long time=System.currentTimeMillis()/1000L;
        	String file2 = temp_file2+time.toString()+".txt";
        	FileWriter fstream2 = new FileWriter(file2);
        	BufferedWriter out2 = new BufferedWriter(fstream2);
        	
        	// Each pass handles one entry; continue abandons only that entry, while break ends the
        	// whole loop and moves on to the saves after it.
        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
           	   
        		if( jArray.get(iterator) != null )
           	   {
        			JSONObject lvObj = jArray.getJSONObject(iterator);
        			String topicThreadName = "";
        			// Random default topic id; it is replaced at the addTopic step when the
        			// database returns an existing topic for this entry.
        			String topicThreadId = UUID.randomUUID().toString();
        			log.info(" *************************************************************************************************************** ");
               	    log.info("   -Item %s of %s: %s", iterator, jArray.length(), lvObj.toString());
               	    log.info(" *************************************************************************************************************** ");
               	    log.info("");
               	    
               	    // The same random id is given to the constructor and to setId, and it is the
               	    // id the Author record points back to through setItemId.
               	    String itemId = UUID.randomUUID().toString();
               	    SocialItem lvSocialItem = new SocialItem(pProfile.getTenantId(), pProfile.getId(), 1, itemId);
               	    lvSocialItem.setId(itemId);
              
               	    // An entry without an "Id" string is skipped entirely, because every later
               	    // step keys on the platform id stored here.
               	    try {
               	    	// Parsing SOCIAL ITEM
               	    	lvSocialItem.setSocialItemId(lvObj.getString("Id"));
               	    } catch(Exception e ) {
               	    	continue;
               	    }
               	    
               	    JSONObject lvRelatedContent = null;
               	    
           	    	// New-format activities carry a RelatedContent object; a failure anywhere in
           	    	// this try, including a missing HtmlDescription, moves the entry to the
           	    	// older-format handling in the catch.
           	    	if( type.equalsIgnoreCase(Keys.activities) ) {
                    	 
               	    	// Parsing NEW ACTIVITY VERSION
               	    	// 1 - Getting the Related Content
               	    	// 2 - Getting the HTML description
               	    	try {
	               			lvRelatedContent = lvObj.getJSONObject("RelatedContent");
	               			String lvText = lvRelatedContent.getString("HtmlDescription");
	               			// getFormattedText already turns the entity and paragraph tags into
	               			// spaces, so the two tag removals below find nothing left to remove in
	               			// its output.
	               			String lvAuxText = getFormattedText(lvText);
	               			
	               			lvAuxText = lvAuxText.replace("&#39;", "'");
	               			lvAuxText = lvAuxText.replace("<p>", "");
	               			lvAuxText = lvAuxText.replace("</p>", "");
	               			
	               			// Falls back to the raw HTML only when formatting produced an empty
	               			// string, which happens only when the raw text was empty too.
	               			if(lvAuxText.isEmpty())
	               				lvAuxText = lvText;
	               				
	               			// The stored text is the activity type, two spaces, a dash, two spaces
	               			// and the formatted description, e.g. "NewBlogPost  -  Weekly notes".
	               			lvSocialItem.setText(lvObj.getString("Type") + "  -  " + lvAuxText);
	               			String lvTitle = "";
	               			String lvElementText = "";
	               			
	               			try {
		               			// 3 - Getting the TITLE of the item
	               				lvElementText = lvRelatedContent.getString("HtmlName");
	               			} catch( Exception e ) {
	               				
	               			}
	               			
	               			// Removes every "RE: " so replies and their original share one topic
	               			// name, e.g. "RE: Setup help" gives "Setup help".
	               			topicThreadName = lvElementText.replace("RE: ","");
	               			
	               			// Without a title the item text is used instead, which already starts
	               			// with the activity type.
	               			if (lvElementText == null || lvElementText.isEmpty() )
	               				lvElementText = lvSocialItem.getText();
	               		
	               			
	               			// Titles are cut to their first 80 characters; a 120-character
	               			// HtmlName keeps characters 0 to 79.
	               			if( lvElementText.length() > 80 )
	               				lvTitle = lvElementText.substring(0, 80);
	               			else
	               				lvTitle = lvElementText;
	               			
	               			lvSocialItem.setTitle( lvTitle );
	               			
	               			log.info(" -> ELEMENTTEXT: %s", lvElementText);
	               			log.info(" -> TITLE: %s", lvTitle);	
	               				
	               			// A missing Url leaves the item with an empty URL rather than skipping
	               			// it; replies copy this value.
	               			try {
	           	               // Parsing the URL of the item
	           		           lvSocialItem.setUrl( lvRelatedContent.getString("Url") );
	               			} catch( Exception e ) {
	               				lvSocialItem.setUrl("");
	               			}	
	               
               			
               	    	} catch( Exception e ) {
               	    		// Older-format activity: only forum posts and threads are stored,
               	    		// through their own methods, and every path in this branch ends the
               	    		// iteration, so these entries never reach the generic storage below.
               	    		log.info("OLD VERSION...");
               	    		
               	    		// Returns -1 when the entry's CreatedDate is not later than the
               	    		// profile's last activity time; break then stops processing all
               	    		// remaining entries in the array, not just this one.
               	    		int res = handleBellelioActivityVersion6(lvObj, pProfile.getLastActivity());
               	    		
               	    		if(res== -1 )
               	    			break;
               	    		
               	    		try {
               	    		// CreatedDate is parsed without a time zone; a parse failure yields
               	    		// the current time, so such an entry counts as new.
               	    		long itemDate = Long.parseLong( getBellelioFormatForDateForMessages(lvObj.getString("CreatedDate")) );
               	    		
	               	    		String itemType = lvObj.getString("Type");
	               	    		
	               	    		// After the post is stored, its date can raise
	               	    		// newLastActivityTime, which is saved after the loop.
	               	    		if( itemType.equalsIgnoreCase("NewForumPost") ) {
	               	    			// CALL FUNCTION TO GET PARENTID AND PERMALINK
	               	    			parseForumPost(lvObj, pProfile);
	               	    			if( itemDate > newLastActivityTime )
	               	    				newLastActivityTime = itemDate;
	               	    			continue;
	               	    		} else if( itemType.equalsIgnoreCase("NewForumThread") ) {
	               	    			parseForumThread(lvObj, pProfile);
	               	    			if( itemDate > newLastActivityTime )
	               	    				newLastActivityTime = itemDate;
	               	    			continue;
	               	    		} else {
	               	    			log.info("  ! TYPE: %s",itemType);
	               	    			continue;
	               	    		}
               	    		} catch(Exception e2) {
               	    			// A missing CreatedDate or Type lands here and the entry is
               	    			// skipped.
               	    			log.exception(e2, "Exceptione");
               	    			continue;
               	    		}
               	    		
               	    	}
               	    	
           	    	}
           	    	
           	    	// Status entries need Content.HtmlName; without it the entry is skipped at the
           	    	// catch below.
           	    	if( type.equalsIgnoreCase(Keys.status) ) {
           	    		
           	    		try {
           	    			
           	    			JSONObject lvContent = lvObj.getJSONObject("Content");
           	    			String lvText = lvContent.getString("HtmlName");
           	    			// Stored text is a fixed prefix followed by the formatted status, and
           	    			// every status gets the same fixed title.
           	    			lvSocialItem.setText( "User new status  -  " + getFormattedText(lvText) );
           	    			lvSocialItem.setTitle( "Status update");
           	    			
           	               try {
           		               // Parsing the URL of the item
           		               lvSocialItem.setUrl( lvContent.getString("Url") );
           	               } catch( Exception e ) {
           	            	   // Statuses without a Url get a placeholder text, while activities
           	            	   // get an empty string.
           	            	   lvSocialItem.setUrl( "No URL Available" );
           	               }	
           	               
           	    		} catch( Exception e ) {
           	    			log.info("STATUS. OLD VERSION - CONTENT IS EMPTY");
           	    			continue;
           	    		}
           	    		
           	    	}
        			
               	    
               	    // parsing PERSON
               	    String lvPersonId = UUID.randomUUID().toString();
               	    // Random person id used until addAuthor reports an existing author for this
               	    // name and account.
               	    lvSocialItem.setPersonId(lvPersonId);
               	    
           	    	// Any uncaught failure inside this block, such as a missing DisplayName or
           	    	// Username at the Author step or a failed container lookup, is logged by the
           	    	// catch and the entry is skipped.
           	    	try {
           	    		JSONObject lvAuthorObj = null;
           	    		try {
           	    			lvAuthorObj = lvObj.getJSONObject("Author");
           	    		} catch(Exception e ) {}
           	    		
           	    		// Entries without an Author object are skipped before anything is written.
           	    		if(lvAuthorObj==null) { continue; }
           	    		
           	    		// Each field is read in its own try, so a missing DisplayName still lets
           	    		// Username be set and the other way round.
           	    		try {
           	    			try {
           	    				lvSocialItem.setAuthor(lvAuthorObj.getString("DisplayName"));
           	    			} catch( Exception e ) {}
           	    			
           	    			try {
           	    				lvSocialItem.setAuthorAccount(lvAuthorObj.getString("Username"));
           	    			} catch( Exception e ) {}
           	    			
           	    		} catch( Exception e ) {
           	    			lvSocialItem.setAuthor( "" );
           	    			lvSocialItem.setAuthorAccount( "" );
           	    		}
           	    		
           	    		try {
           	    			// getFormattedDate returns "" for "-1" or very short values, and an
           	    			// empty date makes the final save check skip the item.
           	    			lvSocialItem.setDatePublished( getFormattedDate(lvObj.getString("CreatedDate")) );
           	    		}catch( Exception e ) {
           	    			lvSocialItem.setDatePublished( String.valueOf(lvNow) );
           	    		}
           	    		
           	    		// 1 - Create the Author
                 		Author lvAuthor = new Author();
                 		
                 		// 2 - Create an ID
                 		lvAuthor.setId(lvPersonId);
                 		
                 		// 3 - Set the Tenant Id the same than the Socialitem
                 		lvAuthor.setTenantId( Long.parseLong( pProfile.getTenantId() ) );
                 		
                 		// 4 - Set the reference to the item who is the parent
                 		lvAuthor.setItemId( lvSocialItem.getId() );
                 		
                 		// 5.1 - And his/her name
                 		String displayName = lvAuthorObj.getString("DisplayName");
                 		// Unlike the lenient reads above, these two getString calls throw when the
                 		// key is missing, which ends in the outer catch and skips the entry, so
                 		// both keys are required to store an activity or status.
                 		String userName = lvAuthorObj.getString("Username");
                 		
                 		// An empty Username falls back to the display name; it is used as the
                 		// account handle name below.
                 		if( userName == null || userName.equalsIgnoreCase("") )
                 			userName = displayName;
                 		
           	    		lvAuthor.setName( displayName );
                 		lvAuthor.setFname( displayName );
           	    		
                 		//  Here instead of extracting the author info, we should impelent a handler for Facebook, G+ and Twitter based on the type of the activity
           	    		//********************************************************************************************************************************
           	    		// check the source
                 		try {
                 			// Activities map their Type to a source by substring: blog, forum,
                 			// wiki and status are checked in that order and anything else counts
                 			// as blog; status responses are always status.
                 			if(!type.contains(Keys.status)) {
                 				source = lvObj.getString("Type");
		                 		if(source.contains(Keys.blog))
		                 			source = AuthorAccount.ACCOUNT_BELLELIO_BLOG;
		                 		else if(source.contains(Keys.forum))
		                 			source = AuthorAccount.ACCOUNT_BELLELIO_FORUM;
		                 		else if(source.contains(Keys.wiki))
		                 			source = AuthorAccount.ACCOUNT_BELLELIO_WIKI;
		                 		else if(source.contains(Keys.status))
		                 			source = AuthorAccount.ACCOUNT_BELLELIO_STATUS;
		                 		else
		                 			source = AuthorAccount.ACCOUNT_BELLELIO_BLOG;
                 			} else {
                 				source = AuthorAccount.ACCOUNT_BELLELIO_STATUS;
                 			}
                 			
		               		// Guard against an empty source constant; unknown is stored instead.
		               		if(source == null || source.isEmpty() )
		                 		source = AuthorAccount.ACCOUNT_UNKNOWN;  
		               		
		               		lvSocialItem.setSource( source );
                 		} catch(Exception e) {continue;}
               		
		               //********************************************************************************************************************************
		               // CHECK IF CONTAINERS ARE ENABLE	   
           	    		if(!type.contains(Keys.status)) {
           	    			
               				// && binds tighter than ||, so each clause pairs one source with its
               				// profile switch; an entry whose source type is turned off for this
               				// profile is skipped.
               				if( source.equalsIgnoreCase(AuthorAccount.ACCOUNT_BELLELIO_BLOG) && !pProfile.isUseBlog() ||
	               				source.equalsIgnoreCase(AuthorAccount.ACCOUNT_BELLELIO_FORUM) && !pProfile.isUseForum() ||
	               				source.equalsIgnoreCase(AuthorAccount.ACCOUNT_BELLELIO_WIKI) && !pProfile.isUseWiki() ) {
               					// ignore item
	               				continue;
	               			}

               				// HACK FOR GET ALL POSTS ON BLOGS, WIKIS OR FORUUMS - WITHOUT CHECKING ACTIVITIES
		               		 try {
	         	    			
	         	    			// Nested map: profile id, then container name, then whether that
	         	    			// container is enabled, as loaded by DataBaseConnection.
	         	    			Map<String,Map<String, Boolean>> lvContainers = DataBaseConnection.getInstance().getContainers();
	         	    			
	         	    			// RelatedContent is always set when an activity reaches this
	         	    			// point, because entries whose RelatedContent step failed already
	         	    			// ended in the older-format branch; a missing Application object
	         	    			// throws and switches to the Group fallback in the catch.
	         	    			JSONObject lvApplicationObj = lvRelatedContent.getJSONObject("Application");
	         	    			String lvSource = lvApplicationObj.getString("HtmlName");
	         	   
	         	    			if( lvContainers==null || lvSource == null || lvSource.isEmpty() ) {
	         	    				// ignore item
	         	    				continue;
	         	    			}
	         	    			
	         	    			// A missing profile or container key makes get return null and
	         	    			// unboxing throws, which also moves the entry to the Group-based
	         	    			// fallback instead of skipping it.
	         	    			boolean containerEnabled = lvContainers.get(pProfile.getId()).get(lvSource);
	          	    			
	          	    			if(!containerEnabled) {
	       	    					// ignore item
	          	    				continue;
	          	    			}
	          	    			
	          	    			// The final title prefixes the container name, e.g. container
	          	    			// "Team Blog" and title "Weekly notes" give "Team Blog - Weekly
	          	    			// notes"; replies reuse this value.
	          	    			lvFinalTitle = lvSource + " - " + lvSocialItem.getTitle();
	          	    			log.info(" -> FINAL TITLE: %s", lvFinalTitle);
	          	    			
	          	    			// ApplicationId becomes the container id, with the fixed text "New
	          	    			// interaction" when it is empty.
	          	    			lvContainerId = lvApplicationObj.getString("ApplicationId");
	          	    			
	          	    			if(lvContainerId == null || lvContainerId.isEmpty() )
	          	    				lvContainerId = "New interaction";
	          	    			
	          	    			log.info("");
	          	    			log.info("   ++ CONTAINERID: %s    SOURCE:  %s", lvContainerId,lvSource);
	          	    			log.info("");
	     	        			lvSocialItem.setTitle( lvFinalTitle );
	           	    			
		               		 } catch(Exception e ) {
		         	    			// Fallback for entries without RelatedContent.Application: the
		         	    			// container is Group.Name, checked against the same enabled
		         	    			// map. Failures in this block propagate to the outer catch and
		         	    			// skip the entry, and lvFinalTitle is not updated here.
		         	    			Map<String,Map<String, Boolean>> lvContainers = DataBaseConnection.getInstance().getContainers();
		         	    			
		         	    			JSONObject lvApplicationObj = lvObj.getJSONObject("Group");
		         	    			String lvSource = lvApplicationObj.getString("Name");
		         	    			
		         	    			if( lvContainers==null || lvSource == null || lvSource.isEmpty() ) {
		         	    				// ignore item
		         	    				continue;
		         	    			}
		         	    			
		         	    			boolean containerEnabled = lvContainers.get(pProfile.getId()).get(lvSource);
		          	    			
		          	    			if(!containerEnabled) {
		       	    					// ignore item
		          	    				continue;
		          	    			}
		          	    			
		          	    			String lvContainerName = "";
		          	    			
		          	    			// GET THE NAME ON THE GROUP
		          	    			try {
		          	    				// The container name comes from the last link in the HTML
		          	    				// Body; when that lookup fails or returns null, the id
		          	    				// becomes "New interaction".
		          	    				lvContainerName = getContainerFromBody(lvObj.getString("Body"));
		          	    			} catch(Exception e1) {
		          	    				// do Nothing
		          	    			}
		          	    			
		          	    			try {
			          	    			if( lvContainerName == null || lvContainerName.isEmpty() )
			          	    				lvContainerId = "New interaction";
			          	    			else
			          	    				lvContainerId = lvContainerName;
		          	    			} catch( Exception e1 ) {
		          	    				// DO NOTHING
		          	    			}
		          	    			
		          	    			// get tle name on the Forum
		          	    	    	topicThreadName = getForumThreadFromBody(lvObj.getString("Body"));
		          	    			
		          	    			// The topic name is replaced by the text of the next-to-last
		          	    			// link in Body, which may be null. A container name that is
		          	    			// itself a link, detected by "http" in it, is replaced by the
		          	    			// group name.
		          	    			if( lvContainerId.contains("http") )
		          	    				lvContainerId = lvSource;
		          	    			
		          	    			log.info("");
		          	    			log.info("   ++ CONTAINERNAME: %s", lvContainerName);
		          	    			log.info("   ++ SOURCE:        %s", lvSource);
		          	    			log.info("");
	         	    			
		              	 	 }
           	    		}
           	    		//********************************************************************************************************************************
                 		String lvPreviousAuthorId = null ; 
                 		
                 		// HANDLE CONTAINERS ID
                 		log.info("++ lvTopicThreadId: %s", lvContainerId);
                 		
               			// Empty ids are not written, so the item keeps the container id it had
               			// before.
               			if( lvContainerId != null && !lvContainerId.isEmpty() )
               				// setting the container id
               				lvSocialItem.setBellelioContainerId( lvContainerId );
               			
               			// CREATE OR GET THE TOPIC THREAD
               			try {
	               			// addTopic finds or creates the topic for this name and returns its
	               			// ids; only when both ids are present does the item take the stored
	               			// topic id and its parent id.
	               			TopicParent lvTopicAux = DataBaseConnection.getInstance().addTopic(pProfile.getTenantId(), topicThreadName, topicThreadId, lvSocialItem.getSocialItemId());

	               			if( lvTopicAux != null && lvTopicAux.getTopicId() != null && lvTopicAux.getParentId() != null ) {
	               				log.info("   Item %s, TopicTread %s Parent %s", lvSocialItem.getId(), lvTopicAux.getTopicId(),  lvTopicAux.getParentId());
	               				topicThreadId = lvTopicAux.getTopicId();
	               				lvSocialItem.setParentId( lvTopicAux.getParentId() );
	               			}
	               			
               			} catch( Exception e ) {
               				// A failed topic lookup is only logged; the item keeps its random
               				// topic id and is still stored.
               				log.exception(e, "Exception creating the topic");
               			}
               			
               			// Set after the lookup so the item carries either the stored topic id or
               			// the random fallback.
               			lvSocialItem.setTopicId( topicThreadId );
               			
                 		//********************************************************************************************************************************               
	          	    	try {
	          	    		log.info("  CONTENTID: %s", lvObj.getString("ContentId"));
	      	    			// ContentId is optional; when missing, the item keeps no content id.
	      	    			lvSocialItem.setContentId( lvObj.getString("ContentId") );
	      	    			
	      	    		}catch( Exception e ) {}
	          	    	
                 		// Every field in this block is required: a missing ProfileUrl or AvatarUrl
                 		// stops it before addAccount, and the author is saved with no account.
                 		AuthorAccount lvSmAccount = new AuthorAccount();
	          	    	try {
	                	    	lvSmAccount.setHandleId( lvAuthorObj.getString("ProfileUrl") );
	                	    	lvSmAccount.setImageURL( lvAuthorObj.getString("AvatarUrl") );
	                	    	lvSmAccount.setHandleName( userName );
	                	    	// The account type is the status constant for every activity and
	                	    	// status author here, whatever source was chosen above.
	                	    	lvSmAccount.setType( AuthorAccount.ACCOUNT_BELLELIO_STATUS );
	                	    	lvSmAccount.setProfileURL( lvAuthorObj.getString("ProfileUrl") );
	                	    	log.info("   AUTHOR URL: %s", lvSmAccount.getProfileURL());
	           	    		lvAuthor.addAccount(lvSmAccount);
	           	    		
	          	    	}catch( Exception e ) {}
	          	    	

	                	// check if the author exist or not, if not, creates it 	    	
                    	try {
                    		
                 			 // addAuthor returns the id of an already stored author when one
                 			 // matches; the item then points at that id instead of the random one.
                 			 lvPreviousAuthorId = DataBaseConnection.getInstance().addAuthor(pProfile.getTenantId(), lvAuthor);
                
                 			if( lvPreviousAuthorId != null )
                 				lvSocialItem.setPersonId(lvPreviousAuthorId);
                 	
                 		} catch(Exception e ) {
                 			log.exception(e, "Exception lvPreviousAuthorId");
                 		}
           	    	
                 	} catch (Exception e) {
           	    		// possible exception parsing Author                                    
                 		log.exception(e, "Exception creating the author");
                 		// Any failure in the author, source or container steps skips the entry, so
                 		// neither it nor its replies are stored.
                 		continue;
                 		}
	          	    	
           	    	try {
               	    // Needs an int ReplyCount; when it is 0 or less, HasReplies is read and must
               	    // equal "true". A missing ReplyCount throws, and the catch below logs it
               	    // without processing replies.
               	    if( lvObj.getInt("ReplyCount") > 0 || lvObj.getString("HasReplies").equalsIgnoreCase("true") ) {
               		  JSONArray replies = lvObj.getJSONArray("Replies");
               		  for (int lvIterator=0; lvIterator<replies.length(); lvIterator++) {
               			
               			log.info("");
               			log.info("  - This item has replies");
               			log.info("");
               			  try {
	               			  JSONObject lvReply = replies.getJSONObject(lvIterator);
	               			  // Each reply gets its own random item and person ids and inherits
	               			  // source, container id, topic id and URL from the parent entry.
	               			  String itemRepId = UUID.randomUUID().toString();
	               			  SocialItem lvSocialItemReply = new SocialItem(pProfile.getTenantId(), pProfile.getId(), 1, itemRepId);
	               			  String lvReplyPersonId = UUID.randomUUID().toString();
	               			  lvSocialItemReply.setId(itemRepId);
	               			  lvSocialItemReply.setPersonId( lvReplyPersonId );
	               			  lvSocialItemReply.setSocialItemId( lvReply.getString("Id") );
	               			  lvSocialItemReply.setSource( source );
	               			  lvSocialItemReply.setBellelioContainerId( lvContainerId );
	               			  lvSocialItemReply.setTopicId( topicThreadId );
	               			  lvSocialItemReply.setUrl( lvSocialItem.getUrl() );
	               			  
	               			String lvReplyType = "Activity - "; 
	               			if( type.equalsIgnoreCase(Keys.status) )
	               				lvReplyType = "Status - ";
	               			
	               			// Title is the parent's final title plus a fixed suffix, e.g. "Team
	               			// Blog - Weekly notes : Activity -  Comment" for an activity, with two
	               			// spaces before "Comment".
	               			lvSocialItemReply.setTitle( lvFinalTitle + " : " + lvReplyType +" Comment");
	               			long lvItemCreationDate = 0;
	               			
	               			try {
	               				// lvItemCreationDate stays 0 when CreatedDate is missing or
	               				// unparseable, and that value fails the newer-than-latest check
	               				// below.
	               				lvItemCreationDate = Long.parseLong(getFormattedDate(lvReply.getString("CreatedDate")));
	               			} catch(Exception e) { }
	               			
	               			try {
		           	    		lvSocialItemReply.setDatePublished( getFormattedDate(lvReply.getString("CreatedDate")) );
		           	    	}catch( Exception e ) {}
	               			
		           	    	try {
		           	    		// A reply without Body is skipped; the formatted text is empty
		           	    		// only when the raw body is empty, and then the raw body is
		           	    		// stored.
		           	    		String text = getFormattedText(lvReply.getString("Body"));
		           	    		
		           	    		if( text == null || text.isEmpty() ) {
		           	    			lvSocialItemReply.setText(lvReply.getString("Body"));
		           	    		} else
		           	    			lvSocialItemReply.setText(text);
		           	    		
		           	    		// The reply's parent is the parent entry's platform id, not the
		           	    		// generated internal item id.
		           	    		lvSocialItemReply.setParentId( lvSocialItem.getSocialItemId() );
		           	    	} catch( Exception e ) {
		           	    		log.info("CONTENT IS EMPTY");
		           	    		continue;
		           	    	}
	               			  
	              			// 1 - Create the Author
	                     		Author lvReplyAuthor = new Author();
	                     		
	                     		// 2 - Create an ID
	                     		lvReplyAuthor.setId(lvReplyPersonId);
	                     		
	                     		// 3 - Set the Tenant Id the same than the Socialitem
	                     		lvReplyAuthor.setTenantId( Long.parseLong( pProfile.getTenantId() ) );
	                     		
	                     		// 4 - Set the reference to the item who is the parent
	                     		lvReplyAuthor.setItemId( lvSocialItemReply.getId() );
	                     		
	                     		// Username, ProfileUrl and AvatarUrl are required for the reply
	                     		// account; if any is missing, the block stops and the reply author
	                     		// is stored without an account.
	                     		try { 
	    	                 		// 5.1 - And his/her name
		               			  	AuthorAccount lvReplyAccount = new AuthorAccount();
		           	    			JSONObject lvReplyAuthorObj = lvReply.getJSONObject("Author");
		           	    			lvReplyAccount.setHandleId(lvReplyAuthorObj.getString("ProfileUrl"));
		           	    			lvReplyAccount.setHandleName(lvReplyAuthorObj.getString("Username"));
		                     		
		                     		lvReplyAuthor.setFname( lvReplyAuthorObj.getString("Username") );
		                     		
		                     		try {
		                     			lvReplyAuthor.setName( lvReplyAuthorObj.getString("DisplayName") );
		                     		} catch( Exception e ) {
		                     			
		                     		}
		                     		
		                     		try {
		                     			lvSocialItemReply.setAuthor(lvReplyAuthorObj.getString("DisplayName"));
		                     		} catch( Exception e ) {}
		                     		
		                     		try {
		                     			lvSocialItemReply.setAuthorAccount(lvReplyAuthorObj.getString("Username"));
		                     		} catch( Exception e ) {}
		                     		
		                     		// ** ADD SOURCE
	  	                     		//********************************************************************************************************************************
		           	    			lvReplyAccount.setType( source );
		           	    			// The reply account type is the parent's source, unlike the
		           	    			// parent author, whose account is always typed as status.
		           	    			lvReplyAccount.setImageURL( lvReplyAuthorObj.getString("AvatarUrl") );
		           	    			lvReplyAccount.setProfileURL( lvReplyAuthorObj.getString("ProfileUrl") );
		           	    			log.info("   REP AUTHOR URL: %s", lvReplyAccount.getProfileURL());
		           	    			
		           	    			lvReplyAuthor.addAccount(lvReplyAccount);
	                     		} catch( Exception e ) {
	                     			// do nothing
	                     		}
	                     		
	                     		// A reply is stored only if its date is later than the profile's
	                     		// latest received date; a non-numeric stored date throws, and only
	                     		// this reply is dropped.
	                     		if( lvItemCreationDate > Long.parseLong(pProfile.getLatestItemReceivedDate()) ) {
		               			  	String lvPreviousAuthorId = DataBaseConnection.getInstance().addAuthor(pProfile.getTenantId(), lvReplyAuthor);
		               			  	if( lvPreviousAuthorId != null )
		               			  		lvSocialItemReply.setPersonId(lvPreviousAuthorId);
	               			  		
		               			  	DataBaseConnection.getInstance().addItem(lvSocialItemReply);
		               			  	// Each stored reply updates the profile's latest received
		               			  	// date, and replies are written before their parent entry.
		               			  	DataBaseConnection.getInstance().saveLatestReceivedItem(pProfile.getId(), lvSocialItemReply.getDatePublished());
	                     		}
	               			  
                 		} catch( Exception e2 ) {
                 			log.exception(e2, "Exception parsing one reply");
                 		}
               	  	}
             		  }
           	    	} catch( Exception e ) {
           	    		log.exception(e, "Exception parsing the reply");
           	    	}
               	  	
	          	    log.info("");
	          	    log.info("");
               	    
	          	    log.info(" --------------------ITEM--------------------");
               	    log.info("  JSON: %s", lvObj.toString());
               	    log.info("  Item  %s ", lvSocialItem.getId());
               	    log.info("  Title %s ", lvSocialItem.getTitle());
               	    log.info("  Body  %s ", lvSocialItem.getText());
               	    log.info("  Container   %s ", lvSocialItem.getBellelioContainerId());
               	    log.info("  TopicThread %s ", lvSocialItem.getTopicId());
               	    
               	    log.info(" --------------------------------------------");
               	    
               	    log.info("");
               	    log.info("");
               	    
               	    // The entry is stored only when its published date is non-empty and later than
               	    // the profile's latest received date, for example 1700 against a stored 1600.
               	    if( !lvSocialItem.getDatePublished().isEmpty() && Long.parseLong( lvSocialItem.getDatePublished() ) > Long.parseLong( pProfile.getLatestItemReceivedDate() ) ) {
               	    	// The parent id taken from addTopic is cleared before saving, so top-level
               	    	// entries are stored with an empty parent.
               	    	lvSocialItem.setParentId("");
               	    	DataBaseConnection.getInstance().addItem(lvSocialItem);
               	    	DataBaseConnection.getInstance().saveLatestReceivedItem(pProfile.getId(), lvSocialItem.getDatePublished());
                 	}
           	   }
        	}
        	
        	log.info("");
        	log.info("...............................");
        	log.info("");
        	
        	// SAVES BELLELIO ACTIVITY DATE
        	if( newLastActivityTime > pProfile.getLastActivity() ) {
        		log.info("Saving activity time : %s - %s", pProfile.getId(), newLastActivityTime);
        		DataBaseConnection.saveActivityTime(pProfile.getId(), newLastActivityTime);
        	}
            
        	// The writers are closed so the file is complete on disk before it is bulk-loaded into
        	// the topics table and deleted; an exception earlier in the method skips these steps
        	// and leaves the file in place.
        	out2.close();
        	fstream2.close();
            dump_File_InDB_topics(file2);
        
            File f2= new File(file2);
            f2.delete();
            
            log.info("OK DONE");
            
		} catch(Exception e )  {
			log.exception(e, "Exception parsing the response");
		}
	}

	/**
	 * Fetches the full reply for an old-format forum post activity, using its ContentId, and
	 * stores it as one social item with its author. Any failure, including a missing field in the
	 * fetched reply, is logged and nothing is stored.
	 */
	private void parseForumPost(JSONObject pObj, Profile pProfile) {
		LoggerI log = Log4jImp.getInstance();
		try {
			log.info("  parsing new forum post");
			String replyId = pObj.getString("ContentId");
			
			log.info("\t ",pObj.toString());
			// A null response means nothing is stored for this post.
			String res = HttpConnection.getThreadReplies ( pProfile, replyId );
			
			if( res == null ) {
				return;
			}
			// The response holds a "Reply" object with Id, ThreadId, Subject, Date, Body, Url, Author and SearchUniqueId
			
			Long lvTime = System.currentTimeMillis()/1000L;
			JSONObject lvResObj = new JSONObject(res);
			JSONObject lvObj = lvResObj.getJSONObject("Reply");
			
			// Item id joins reply Id and ThreadId, e.g. Id "12", ThreadId "34" give "12_34"; the
			// parent id below becomes profile id plus "_34", which matches the parent id that
			// parseForumThread builds for thread "34" under the same profile.
			String socialItemId = lvObj.getString("Id") + "_" +lvObj.getString("ThreadId"); // 1. The id of this object  : Id  + threadId
			String personId = UUID.randomUUID().toString(); // 2. The person ID, created first for a future parsing
			String fullText = lvObj.getString("Body"); // 3. The text of the Post
			String title = "New post - " + lvObj.getString("Subject"); // 4. The title of the post
			
			// verify if the TITLE is good enough
			if( title.length() > 80 )
				title = title.substring(0, 80);
			
			String url = lvObj.getString("Url"); // 5. The url of the post
			String parentId =  pProfile.getId() + "_" +lvObj.getString("ThreadId"); // 6. The id of the parent [original post]
			String source = AuthorAccount.ACCOUNT_BELLELIO_FORUM; // 7. The source is always Forum
			int mediaType = 1; // 8. The media type is always TEXT
			// The Subject with "RE: " removed serves as the container name and the topic name.
			String containerId = lvObj.getString("Subject").replace("RE: ", ""); // 9. Bcause this is a reply, the forum title is stored on the Subject
			String datePublished = lvTime.toString(); // 11. The date in seconds
			
			try {
				// " EST" is appended because the API date has no zone; on any failure the current
				// time set above, or the one returned by the helper, is used.
				datePublished = getBellelioFormatForDateVersion6(lvObj.getString("Date") + " EST");
	    	} catch( Exception e ) { }
			
		    JSONObject lvAuthorObj = lvObj.getJSONObject("Author"); // 12. The author object
		    String author = lvAuthorObj.getString("DisplayName"); // 12.1 the name of the author
		    
		    String authorAccount = lvAuthorObj.getString("Username"); // 12.2 the username of the author
		    String authorImgUrl =  lvAuthorObj.getString("AvatarUrl"); // 12.3  the image of the author
		    String authorProfileUrl =  lvAuthorObj.getString("ProfileUrl"); // 12.3 the permalink to the author profile
	
		    String publicationId = lvObj.getString("SearchUniqueId"); // 13. Searchid of the item
		    
			String topicThreadId = UUID.randomUUID().toString();
			
            // An existing topic with this name supplies its id; otherwise the random id stays.
            TopicParent lvTopicAux = DataBaseConnection.getInstance().addTopic(pProfile.getTenantId(), containerId, topicThreadId, socialItemId);
           
            if( lvTopicAux != null && lvTopicAux.getTopicId() != null && lvTopicAux.getParentId() != null ) {
            	// If the TopicThread correctly exists or was inserted correctly, then, take the ids	            	
               topicThreadId = lvTopicAux.getTopicId();
            }
		    
		    // then insert the node into the base
		    log.info("");
		    log.info("  SocialItemId: %s", socialItemId);
		    log.info("");
		    // Display name is passed for the author, author name and first name; username for the
		    // account, handle id and handle name.
		    createNewSocialItem(pProfile, socialItemId, fullText, title, url, personId, 
		    		parentId, topicThreadId, source, mediaType, containerId, datePublished, author, 
		    		authorAccount, author, author, authorAccount, authorAccount, 
		    		AuthorAccount.ACCOUNT_BELLELIO_FORUM,authorImgUrl,authorProfileUrl,publicationId);
		    	    
		} catch (Exception e ) {
			log.exception(e, "Exception parseForumPost()");
		}
	}

	/**
	 * Fetches the full thread for an old-format new-thread activity, using the Group id and
	 * ContentId, and stores it as one social item with its author. Failures are logged and nothing
	 * is stored.
	 */
	private void parseForumThread(JSONObject pObj, Profile pProfile) {
		LoggerI log = Log4jImp.getInstance();
		try {
			log.info("  parsing new forum thread");
			String threadId = pObj.getString("ContentId");

			log.info("\t ",pObj.toString());
			JSONObject lvGroupObj = pObj.getJSONObject("Group");
			// Group.Id is the forum id the thread request needs; without it the method stops at
			// the catch.
			String forumId = lvGroupObj.getString("Id");
			
			log.info("    ForumId = %s, ThreadId = %s", forumId,threadId);
			
			// The response holds a "Thread" object with Id, Subject, Date, Body, Url, Author and SearchUniqueId
			String res = HttpConnection.getForumThreadInformation(pProfile, forumId, threadId);
			
			if( res == null ) {
				return;
			}
			
			Long lvTime = System.currentTimeMillis()/1000L;
			JSONObject lvResObj = new JSONObject(res);
			JSONObject lvObj = lvResObj.getJSONObject("Thread");
			
			// Item id is "_" plus the thread Id, e.g. "_34", while its parent id is profile id
			// plus "_34".
			String socialItemId = "_"+lvObj.getString("Id"); // 1. The id of this object  : "_" + Id
			String personId = UUID.randomUUID().toString(); // 2. The person ID, created first for a future parsing
			String fullText = lvObj.getString("Body"); // 3. The text of the Post
			String title = "New Forum Thread - " + lvObj.getString("Subject"); // 4. The title of the post
			
			// verify if the TITLE is good enough
			if( title.length() > 80 )
				title = title.substring(0, 80);
			
			String url = lvObj.getString("Url"); // 5. The url of the post
			String parentId =  pProfile.getId() + "_"+lvObj.getString("Id"); // 6. The id of the parent [original post]
			String source = AuthorAccount.ACCOUNT_BELLELIO_FORUM; // 7. The source is always Forum
			int mediaType = 1; // 8. The media type is always TEXT
			// The raw Subject is the container name; unlike posts, "RE: " is not removed.
			String containerId = lvObj.getString("Subject"); //9. Get TItle  
			String datePublished = lvTime.toString(); // 11. The date in seconds
			
			try {
				datePublished = getBellelioFormatForDateVersion6(lvObj.getString("Date") + " EST");
	    	} catch( Exception e ) { }
			
		    JSONObject lvAuthorObj = lvObj.getJSONObject("Author"); // 12. The author object
		    String author = lvAuthorObj.getString("DisplayName"); // 12.1 the name of the author
		    
		    String authorAccount = lvAuthorObj.getString("Username"); // 12.2 the username of the author
		    String authorImgUrl =  lvAuthorObj.getString("AvatarUrl"); // 12.3  the image of the author
		    String authorProfileUrl =  lvAuthorObj.getString("ProfileUrl"); // 12.3 the permalink to the author profile
	
		    String topicThreadId = UUID.randomUUID().toString();
			String publicationId = lvObj.getString("SearchUniqueId"); // 13. Searchid of the item
		    
			// then insert the node into the base
            DataBaseConnection.getInstance().addTopic(pProfile.getTenantId(), lvObj.getString("Subject"), topicThreadId, socialItemId); 
		    
		    log.info("");
		    log.info("  SocialItemId: %s", socialItemId);
		    log.info("");
		    // The result of addTopic above is not read, so the stored item always carries the
		    // random topic id from this call.
		    createNewSocialItem(pProfile, socialItemId, fullText, title, url, personId, 
		    		parentId, topicThreadId, source, mediaType, containerId, datePublished, author, 
		    		authorAccount, author, author, authorAccount, authorAccount, 
		    		AuthorAccount.ACCOUNT_BELLELIO_FORUM,authorImgUrl,authorProfileUrl,publicationId);
		    	    
		} catch (Exception e ) {
			log.exception(e, "Exception parseForumThread()");
		}
	}

	/**
	 * Parses API text with an explicit zone, e.g. "...T10:20:30.123 EST", into epoch seconds as a
	 * string; any failure, including null input, returns the current time instead.
	 */
	private String getBellelioFormatForDateVersion6(String latestItemReceivedDate) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS z");
			Date d = df.parse(latestItemReceivedDate);
			long date = d.getTime()/1000L;	
			return String.valueOf(date);
		} catch( Exception e ) {
			long lvNow = System.currentTimeMillis() / 1000L;
		    return String.valueOf(lvNow);
		}
	}

	/**
	 * Returns 0 to keep the entry and -1 to stop the loop in parseItem. Only a parsed date not
	 * later than lastActivityDate gives -1; an exception gives 0, so the entry is kept.
	 */
	private int handleBellelioActivityVersion6(JSONObject lvObj, long lastActivityDate) {
		LoggerI log = Log4jImp.getInstance();
		int res = -1;
		try {
			long itemDate = Long.parseLong( getBellelioFormatForDateForMessages(lvObj.getString("CreatedDate")) );
			log.info("Checking activity time " + itemDate + " - lastActivityDate " + lastActivityDate);
			
			// Strictly later wins: a date equal to lastActivityDate gives -1.
			if( itemDate > lastActivityDate )
				return 0;	
			
			log.info("Ignoring activity " + itemDate + " - " + lastActivityDate);
			return res;
			
		} catch( Exception e ) {
			   log.exception(e, "Exception handleBellelioActivityVersion6()");
			   return 0;
		}
	}
	
	private String getUrlFromBody( String pTextBody ) {
		LoggerI log = Log4jImp.getInstance();
		if(pTextBody==null || pTextBody.isEmpty() ) return null;
		
		String pText = pTextBody.replace("\"", "'");
		
		log.info("");
		log.info("   *** GetUrlFromBody  %s ", pText);
		log.info("");
		
		try {
			
			int lvStart1 = pText.indexOf("</a>");
			
			String lvBodyAux = pText.substring(lvStart1);
			
			int lvStartPosition = lvBodyAux.indexOf("<a href=");
			int lvEndPosition = lvBodyAux.indexOf("'>"); 
					
			// The start index skips 9 characters: the 8 of "<a href=" plus the opening single
			// quote. The end is the first "'>" in the text cut at the first "</a>", which must lie
			// after the start.
			String url = lvBodyAux.substring(lvStartPosition+9, lvEndPosition);
			
			log.info("");
			log.info("   ***  %s ", url);
			log.info("");
			
			// Only plain http links are returned; any other value, or a missing marker that makes
			// substring throw, gives null.
			if( url !=null && url.startsWith("http://") ) {
				return url;
			}
			
		} catch(Exception e ) {
			log.exception(e, "Exception with the url");
		}
		
		return null;
	}
	
	/**
	 * Returns the link text of the last anchor in an HTML body, read between "application'>" and
	 * the following "</a>". Null or empty input returns null before any parsing.
	 */
	private String getContainerFromBody( String pTextBody ) {
		LoggerI log = Log4jImp.getInstance();
		if(pTextBody==null || pTextBody.isEmpty() ) return null;
		String pText = pTextBody.replace("\"", "'");
		
		log.info("");
		log.info("   *** GetContainerFromBody  %s ", pText);
		log.info("");
		
		try {
			
			int lvStart1 = pText.lastIndexOf("<a href=");
			
			String lvBodyAux = pText.substring(lvStart1);

			int lvStartPosition = lvBodyAux.indexOf("application'>");
			int lvEndPosition = lvBodyAux.indexOf("</a>"); 
					
			// 13 is the length of "application'>", so the result starts right after that marker; a
			// substring error is logged and null is returned.
			String container = lvBodyAux.substring(lvStartPosition+13, lvEndPosition);
			
			log.info("       *** container: %s ", container);
			
			return container;
			
		} catch(Exception e ) {
			log.exception(e, "Exception with the url");
		}
		
		return null;
	}

	/**
	 * Returns the link text of the next-to-last anchor in an HTML body. For "<a href='u1'>Setup
	 * help</a> in <a href='u2'>Team</a>" it returns "Setup help".
	 */
	private String getForumThreadFromBody( String pTextBody ) {
		LoggerI log = Log4jImp.getInstance();
		if(pTextBody==null || pTextBody.isEmpty() ) return null;
	
		String pText = pTextBody.replace("\"", "'");
		
		log.info("");
		log.info("   *** getForumThreadFromBody  %s ", pText);
		
		try {
			
			int lvStart1 = pText.lastIndexOf("<a href=");
			
			// Cutting at the last "<a href=" removes the final link, so the last one left is the
			// next-to-last of the body; with a single link, the search below finds nothing and the
			// substring throws, giving null.
			String lvBodyAux = pText.substring(0, lvStart1);
			
			// Prints the cut body to standard output as well as to the logger.
			System.out.println(lvBodyAux);
			
			int lvStartPosition = lvBodyAux.lastIndexOf("<a href=");
			
			String container = lvBodyAux.substring(lvStartPosition);
			lvStartPosition = container.indexOf("'>");
			int lvEndPosition = container.indexOf("</a>"); 
			
			// Skips the 2 characters of "'>" so only the link text is returned.
			container = container.substring(lvStartPosition+2, lvEndPosition);
			
			log.info("       *** forumThread: %s ", container);
			
			return container;
			
		} catch(Exception e ) {
			log.exception(e, "Exception with the url");
		}
		
		return null;
	}

	/**
	 * Reads the "Users" array and saves each user's Username, Id and SearchUniqueId for the
	 * profile. A missing field is saved as "", and any other failure is logged and ends the run.
	 */
	public void saveAuthor(String pResult, Profile pProfile) {
		LoggerI log = Log4jImp.getInstance();
		
		try { 
        	if( pProfile==null || pResult.isEmpty() ) return;
        	JSONArray jArray = null;
        	JSONObject lvItem   = new JSONObject(pResult);
        	log.info("  lvItem: " + lvItem.toString());
        	
        	jArray = lvItem.getJSONArray("Users");

        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
           	   if( jArray.get(iterator) != null ) {
           		   String userName = "";
           		   String userId = "";
           		   String uniqueId = "";
               	   
           		  JSONObject lvAuthorObj = jArray.getJSONObject(iterator);
              	
           		  // Parsing USERNAME
           		  try { 
           			  uniqueId = lvAuthorObj.getString("SearchUniqueId");
           		  }  catch( Exception e ) { }
           		  
           		  try { 
           			  userName = lvAuthorObj.getString("Username");
           		  }  catch( Exception e ) { }
           		  
           		  try {
           			  userId = lvAuthorObj.getString("Id");
           		  } catch( Exception e ) { }
           		  
           		  // Called once per array element, with empty strings for missing fields.
           		  DataBaseConnection.getInstance().saveAuthor(pProfile, userName, userId, uniqueId);
           	   }
           	   
        	}
        	
		} catch(Exception e ) {
			log.exception(e, "Exception saving the users");
		} 
	}
	
	/**
	 * Builds an Author for each user in the "Users" array, with gender, location, bio, email,
	 * names and social-network accounts read from ProfileFields. Missing optional fields are
	 * ignored one at a time.
	 */
	public void parseUsers(String pResult, Profile pProfile) {
		LoggerI log = Log4jImp.getInstance();
		Author lvAuthor = null;
		
		try { 
        	if( pProfile==null || pResult.isEmpty() ) return;
        	JSONArray jArray = null;
        	JSONObject lvItem   = new JSONObject(pResult);
        	log.info("  lvItem: " + lvItem.toString());
        	
        	jArray = lvItem.getJSONArray("Users");
        	
        	log.info("");
        	log.info("**************************************************** ");
        	log.info("**************************************************** ");
        	log.info("  pResult: " + pResult.toString());
        	log.info("          - pResult Clear: " + pResult.toString().replace("\"", "'"));
        	log.info("  jArray: " +jArray.toString());
        	
        	
        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
           	   if( jArray.get(iterator) != null ) {
           		   String displayName = "";
           		   String userName = "";
           		   
               	   
           		  JSONObject lvAuthorObj = jArray.getJSONObject(iterator);
              	  lvAuthor = new Author();
              	  String lvPersonId = UUID.randomUUID().toString();
           		  lvAuthor.setId(lvPersonId);
           		  lvAuthor.setTenantId( Long.parseLong( pProfile.getTenantId() ) );
           		  
           		  // Parsing GENDER
           		  try { 
           			  lvAuthor.setGender( lvAuthorObj.getInt("Gender") );
           		  }  catch( Exception e ) { }
           		  
           		  // Parsing LOCATION
           		  try { 
           			  lvAuthor.setLocationName( lvAuthorObj.getString("Location") );
           		  }  catch( Exception e ) { }
           		  
           		  // Parsing BIO
           		  try { 
           			  lvAuthor.setBio( lvAuthorObj.getString("Bio") );
           		  }  catch( Exception e ) { }
           		  
           		  // Parsing EMAIL
           		  try { 
           			  lvAuthor.setEmail( lvAuthorObj.getString("PublicEmail") );
           		  }  catch( Exception e ) { }
           		  
           		  // Parsing DISPLAYNAME
           		  try { 
               		  displayName = lvAuthorObj.getString("DisplayName");
           		  }  catch( Exception e ) { }
           		  
           		  // Parsing USERNAME
           		  try { 
           			  userName = lvAuthorObj.getString("Username");
           		  }  catch( Exception e ) { }
           		  
           		  if( userName == null || userName.equalsIgnoreCase("") )
           			  userName =  displayName;
           			  

           		  // A user is skipped when the display name is empty, because the username falls
           		  // back to it and both are needed.
           		  if( displayName.isEmpty() || userName.isEmpty() )
           		  {
           			  continue;
           		  }
           		  
           		lvAuthor.setName( displayName );
           		lvAuthor.setFname( displayName );
           		
           		// GET ALL SOCIAL NETWORK OBJECTS
           		try {
       	    			JSONArray profileFields = lvAuthorObj.getJSONArray("ProfileFields");
       	    			for (int field=0; field<profileFields.length(); field++) {	
       	    				if( profileFields.get(field) != null ) {
       	    					JSONObject lvField = profileFields.getJSONObject(field);
       	    					// extract the Social Network Value: must not be empty
       	    					if( lvField.getString("Value")!=null && !lvField.getString("Value").isEmpty() ) {
       	    							// Fields with an empty Value are ignored; a missing Value
       	    							// or Label throws and ends the processing of the remaining
       	    							// fields for this user.
       	    							String type = lvField.getString("Label");
       	    						
       	    							// Only labels equal to one of the three network constants,
       	    							// ignoring case, produce an account.
       	    							if( type.equalsIgnoreCase(AuthorAccount.ACCOUNT_FACEBOOK)  || 
       	    								type.equalsIgnoreCase(AuthorAccount.ACCOUNT_TWITTER)   || 
       	    								type.equalsIgnoreCase(AuthorAccount.ACCOUNT_GOOGLE))
       	    							{
       	    								
       	    							 AuthorAccount lvSmAccount = new AuthorAccount();
       	    	          	    		 lvSmAccount.setHandleId( lvField.getString("Value") );
       	    	                	     lvSmAccount.setHandleName( userName );
       	    	                	     lvSmAccount.setImageURL( lvAuthorObj.getString("AvatarUrl") );
       	    	                	     // Starts with the status type, then it is replaced when
       	    	                	     // the label equals "Facebook", "Twitter" or "GoogleIM",
       	    	                	     // ignoring case.
       	    	                	     lvSmAccount.setType( AuthorAccount.ACCOUNT_BELLELIO_STATUS );
       	    	                	     
       	    	                	     if( type.equalsIgnoreCase("Facebook") ) {
	       	    	                	     lvSmAccount.setType( AuthorAccount.ACCOUNT_FACEBOOK );
       	    	                	     }
       	    	                	     
       	    	                	     if( type.equalsIgnoreCase("Twitter") ) {
	       	    	                	     lvSmAccount.setType( AuthorAccount.ACCOUNT_TWITTER );
       	    	                	     }
       	    	                	     
       	    	                	     if( type.equalsIgnoreCase("GoogleIM") ) {
	       	    	                	     lvSmAccount.setType( AuthorAccount.ACCOUNT_GOOGLE );
       	    	                	     }
 
       	    	                	     lvAuthor.addAccount(lvSmAccount);
       	    							}
       	    					}
       	    				}
       	    			}
       	    			
           		} catch (Exception e) {
           	    	// possible exception parsing array of social netwrok objects                                                                
           			log.exception(e, "Exception parsing the author account");
           		}
           		
           		  
               	   
           	   }
           	   
        	}
        	
        	log.info("**************************************************** ");
        	log.info("**************************************************** ");
    
        	log.info("");
        	
		} catch(Exception e ) {
			log.exception(e, "Exception parsing author");
		} 
	}
	
	/**
	 * Replaces the "&#39;" entity with an apostrophe and paragraph and line-break tags with
	 * spaces, so "<p>a</p><br/>b" becomes " a   b". It never shortens non-empty text to empty, and
	 * null input throws.
	 */
	private String getFormattedText(String lvText) throws Exception {
		String lvAuxText = lvText.replace("&#39;", "'");
			lvAuxText = lvAuxText.replace("<p>", " ");
			lvAuxText = lvAuxText.replace("</p>", " ");
			lvAuxText = lvAuxText.replace("<br />", " ");
			lvAuxText = lvAuxText.replace("<br/>", " ");
		
		return lvAuxText;
	}
	
	/**
	 * Converts API date text with an offset into epoch seconds as a string, returning "" for "-1"
	 * or anything shorter than 4 characters.
	 */
	private String getFormattedDate(String lvItemDate) {
		try {
            
			if(  lvItemDate.equalsIgnoreCase("-1") || lvItemDate.length() < 4 ) return "";
			
			// Removes the last colon so the offset fits the Z pattern, e.g. "...30.123-05:00"
			// becomes "...30.123-0500".
			int indexToReplace = lvItemDate.lastIndexOf(":");
			String lvAux = lvItemDate.substring(0, indexToReplace) + lvItemDate.substring(indexToReplace + 1);
			lvItemDate = lvAux;
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date d = df.parse(lvItemDate);
			long date = d.getTime()/1000L;	
			return String.valueOf(date);
		} catch( Exception e ) {
			// Fallback parses without a zone and returns the current time if that fails too. With
			// no colon present, substring throws first and the original text is used.
			String lvCatchDate = getBellelioFormatForDateForMessages(lvItemDate);
			return lvCatchDate;
		}
	}
	
	/**
	 * Formats epoch seconds as API date text with a numeric offset in the JVM's default zone, e.g.
	 * offset "+0000" under UTC.
	 */
	public String getBellelioFormatForDate(String latestItemReceivedDate) {
			// Parsing is outside the try, so non-numeric or null input throws to the caller
			// instead of returning "".
			long lvTimeInMills = Long.parseLong(latestItemReceivedDate) * 1000L;
		try {
			
			// "-1" gives "" even though its number was parsed above.
			if(  latestItemReceivedDate.equalsIgnoreCase("-1") ) return "";
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			
			Date lvDate = new Date(lvTimeInMills);
			String realDate= sdf.format(lvDate);
			
			return realDate;
		} catch( Exception e ) {
			return "";
		}
	}
	
	/**
	 * Parses date text without a zone, using the JVM default zone, into epoch seconds as a string;
	 * any failure, including null, returns the current time, so callers never receive an error.
	 */
	public String getBellelioFormatForDateForMessages(String latestItemReceivedDate) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			Date d = df.parse(latestItemReceivedDate);
			long date = d.getTime()/1000L;	
			return String.valueOf(date);
		} catch( Exception e ) {
			long lvNow = System.currentTimeMillis() / 1000L;
		    return String.valueOf(lvNow);
		}
	}
	
	
	/**
	 * Formats a timestamp as API date text without a zone; a value with exactly 10 digits is taken
	 * as seconds and multiplied by 1000, e.g. 1234567890 becomes 1234567890000 ms, while other
	 * lengths are used as milliseconds.
	 */
	public String getParametersStringDate(long longDate) {
		LoggerI log = Log4jImp.getInstance();
		
		try {
			int size = String.valueOf(longDate).length();
			
			// Only the digit count decides: a negative value counts its minus sign and a 13-digit
			// value is used as is.
			if(size==10) {
				longDate = longDate * 1000;
			}
			
			Date date = new Date(longDate);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			String dateFormatted = formatter.format(date);
			
			log.info("       [getParametersStringDate() %s -> %s]", longDate, dateFormatted);
			
			return dateFormatted;
			
		} catch( Exception e ) {
			
		}
		
		return null;
	}
	
	// @InputParameter: Json result and Group Names
	// @OUtput: GroupId
	public String parseGroup(String pResult, String groupName) {
		// Returns the Id of the first group whose Name equals groupName, ignoring case, or "" when
		// groupName is empty, nothing matches or parsing fails.
		LoggerI log = Log4jImp.getInstance();
	     try {
	        	
	        	if( groupName.isEmpty() ) return "";
	        	
	        	log.info("      Group: %s", groupName);
	        	
	        	JSONArray jArray = null;
	        	JSONObject lvItem   = new JSONObject(pResult);
	        	jArray = lvItem.getJSONArray("Groups");
	        	
	        	log.info("      info: %s", jArray.toString());
	        	
	        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
	           	   if( jArray.get(iterator) != null ) {
	           		   
	               	   JSONObject lvObj = jArray.getJSONObject(iterator);
		           	   log.info("      info: %s", lvObj.getString("Name") );
		           	   
	           		   if(groupName.equalsIgnoreCase(lvObj.getString("Name") ) ) {
	           			   // return GroupId
	           			   return lvObj.getString("Id");
	           		   }	
	           		   
	           	   }
	           	   
	        	}
	        	
	        	return "";
			} catch( Exception e ) {
				log.exception(e, "Exception getting the group");
			}
			
			return "";
	}
	
	// @INTPUT: JSON Array of all the groups
	// @OUTPUUT: URL of the Avatar
	public String parseAvatar(String pResult, String groupName) {
	     // Same lookup as parseGroup, but returns the matching group's AvatarUrl; every failure is
	     // swallowed and gives "".
	     try {
	        	
	        	if( groupName.isEmpty() ) return "";
	        	
	        	JSONArray jArray = null;
	        	JSONObject lvItem   = new JSONObject(pResult);
	        	jArray = lvItem.getJSONArray("Groups");
	        	
	        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
	           	   if( jArray.get(iterator) != null ) {
	           		   
	               	   JSONObject lvObj = jArray.getJSONObject(iterator);
		           	   
	           		   if(groupName.equalsIgnoreCase(lvObj.getString("Name") ) ) {
	           			   // return AvatarUrl
	           			   return lvObj.getString("AvatarUrl");
	           		   }	
	           		   
	           	   }
	           	   
	        	}
	        	
	        	return "";
			} catch( Exception e ) { }
			
			return "";
	}
	
	// @INTPUT: JSON Array of all the groups
	// @INPUT2: the group name to find
	// @INPUT3: The type of information we want to pas either Forum, WIki or Blog
	// @OUTPUT: the id
	public String parseInfo(String pResult, String groupName, String type) {
		// Looks in the array whose key is the type argument and returns the Id of the first entry
		// whose Name contains groupName, matching case; "" when none match or anything fails.
		LoggerI log = Log4jImp.getInstance();
	     try {
	        	
	    	    log.info(" ParseGroupInfo: %s, ", type);

	        	if( groupName.isEmpty() ) return "";
	        	
	        	JSONArray jArray = null;
	        	JSONObject lvItem   = new JSONObject(pResult);
	        	jArray = lvItem.getJSONArray(type);
	        	
	        	log.info("     TotalItems: " + jArray.length());
	        	
	        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
	        		log.info("     Item: " + jArray.get(iterator).toString());
	           	   if( jArray.get(iterator) != null ) {
	           		   
	               	   JSONObject lvObj = jArray.getJSONObject(iterator);
	               	   
	               	   log.info("     Name and Id: %s, %s", lvObj.getString("Name"),lvObj.getString("Id"));
	               	   log.info("     GroupName: %s", groupName);
	               	   
	           		   if(lvObj.getString("Name").contains(groupName) ) {
	           			   log.info("   Found! ");
	           			   return lvObj.getString("Id");
	           		   }

	           	   }
	           	   
	        	}
	        	
	        	return "";
			} catch( Exception e ) { }
			
			return "";
	}
	
	// @INTPUT: JSON Array of all the groups
	// @OUTPUUT: The Forum Id
	public String parseForum(String pResult, String groupName) {
	     // Match direction is reversed here: a forum matches when groupName contains its Name, so
	     // groupName "Sales Team Forum" matches a forum named "Sales". Returns "" on no match or
	     // failure.
	     try {
	        	
	        	if( groupName.isEmpty() ) return "";
	        	
	        	JSONArray jArray = null;
	        	JSONObject lvItem   = new JSONObject(pResult);
	        	jArray = lvItem.getJSONArray("Forums");
	        	
	        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
	           	   if( jArray.get(iterator) != null ) {
	           		   
	               	   JSONObject lvObj = jArray.getJSONObject(iterator);
		           	   
	           		   if(groupName.contains(lvObj.getString("Name"))) {
	           			   return lvObj.getString("Id");
	           		   }
	           		   
	           	   }
	           	   
	        	}
	        	
	        	return "";
			} catch( Exception e ) { }
			
			return "";
	}
	
	// @INTPUT: JSON Array of all the groups
	// @OUTPUUT: The Wiki Id
	public String parseWiki(String pResult, String groupName) {
	     // Same reverse containment as parseForum, applied to the "Wikis" array; the first match
	     // wins.
	     try {
	        	
	        	if( groupName.isEmpty() ) return "";
	        	
	        	JSONArray jArray = null;
	        	JSONObject lvItem   = new JSONObject(pResult);
	        	jArray = lvItem.getJSONArray("Wikis");
	        	
	        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
	           	   if( jArray.get(iterator) != null ) {
	           		   
	               	   JSONObject lvObj = jArray.getJSONObject(iterator);
		           	   
	           		   if(groupName.contains(lvObj.getString("Name"))) {
	           			   return lvObj.getString("Id");
	           		   }
	           		   
	           	   }
	           	   
	        	}
	        	
	        	return "";
			} catch( Exception e ) { }
			
			return "";
	}
	
	/**
	 * Fetches a group's blogs, forums and wikis, in that order, with the profile's API key in the
	 * Rest-User-Token header, and stores each list through saveContainersForGroup. A failure in
	 * one request is logged and the next one still runs.
	 */
	public boolean getGroupContainers( Profile pProfile ) {
		LoggerI log = Log4jImp.getInstance();
		
		log.info("");
		log.info(" getGroupContainers() for profile %s - %s", pProfile.getId(), pProfile.getName());
		log.info("");
		
		String profileApiKey = pProfile.getApiKey();
		String profileId = pProfile.getId();
		String groupId = pProfile.getGroupId();
		String siteUrl = pProfile.getSiteUrl();
		String tenantId = pProfile.getTenantId();
		
		// siteUrl is joined directly, so it must end with a slash for the path to be valid.
		String url = siteUrl + "api.ashx/v2/groups/"+groupId+"/blogs.json";
		String lvHeader = profileApiKey;
		
		log.info(" ");
		log.info("  --> %s", url);
		log.info(" ");
       	
		DefaultHttpClient client = new DefaultHttpClient();
	    HttpUriRequest httpRequest = null;
	    HttpResponse response = null;

	    try {
	    	httpRequest = new HttpGet(url);
	    	// Each request needs the header; a new HttpGet is built per call because requests are
	    	// not reused.
	    	httpRequest.addHeader("Rest-User-Token", lvHeader);
	    	response = client.execute(httpRequest);
	    	
	    	if(response!=null) {
	    		InputStream is = response.getEntity().getContent();
	    		String rep = Utilities.convertStreamToString(is);
	    		
	    		log.info("      Response: %s", rep);
	    		saveContainersForGroup(profileId, groupId, "Blogs", rep, tenantId, pProfile.isUseBlog());
	    	}
	    
    	} catch(Exception e) {
    		log.exception(e, "Exception in Blogs");
    	}
	    
	    
	    url = siteUrl + "api.ashx/v2/groups/"+groupId+"/forums.json";
	    
		log.info(" ");
		log.info("  --> %s", url);
		log.info(" ");
	    
        try {
	    	httpRequest = new HttpGet(url);
	    	httpRequest.addHeader("Rest-User-Token", lvHeader);
	    	response = client.execute(httpRequest);
	    	
	    	if(response!=null) {
	    		InputStream is = response.getEntity().getContent();
	    		String rep = Utilities.convertStreamToString(is);
	    		
	    		log.info("      Response: %s", rep);
	    		saveContainersForGroup(profileId, groupId, "Forums", rep, tenantId, pProfile.isUseForum());
	    	}
	    
    	} catch(Exception e) {
    		log.exception(e, "Exception in Forums");
    	}
        
        url = siteUrl + "api.ashx/v2/groups/"+groupId+"/wikis.json";
        
		log.info(" ");
		log.info("  --> %s", url);
		log.info(" ");
        
        try {
	    	httpRequest = new HttpGet(url);
	    	httpRequest.addHeader("Rest-User-Token", lvHeader);
	    	response = client.execute(httpRequest);
	    	
	    	if(response!=null) {
	    		InputStream is = response.getEntity().getContent();
	    		String rep = Utilities.convertStreamToString(is);
	    		
	    		log.info("      Response: %s", rep);
	    		saveContainersForGroup(profileId, groupId, "Wikis", rep, tenantId, pProfile.isUseWiki());
	    	}
	    
    	} catch(Exception e) {
    		log.exception(e, "Exception in Wikis");
    		// Returns true even after a failure; the finally still shuts the client down first.
    		return true;
    	} finally {
    		// The one client serves all three requests and is shut down only here, after the last
    		// one.
    		client.getConnectionManager().shutdown();
    	}
	    
	    
	    // Every path that completes returns true, so the result does not report whether any list
	    // was stored.
	    return true;
	}

	/**
	 * Writes one container line and one topic line for each entry of the given array to two temp
	 * files, then bulk-loads both files when at least one entry was written and deletes them. The
	 * enabled flag is set only when useContainer is true.
	 */
	private void saveContainersForGroup(String profileId, String groupId, String type,
			String pResult, String pTenantId, boolean useContainer ) {
		LoggerI log = Log4jImp.getInstance();
		
		boolean del = false;
        int items = 0;
		String file1;
		String file2;
		log.info("      [SaveContainersForGroup] "+groupId+" type "+type);
		String result = pResult;
		
		try {
			// Without the MySQL driver class on the classpath, the method returns before writing
			// anything.
			Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e) {
			return;
		}
		
    	ODBCAccess odbcAccess = new ODBCAccess();
        // A failed connection also returns early, with nothing written.
        if (!odbcAccess.Connect()) {
        	log.info("Can not connect!");
          	return;
        }
		
		try {
			log.info("      [pResult] "+pResult);
			
			String temp_file1="../temp/containers_";
            String temp_file2="../temp/topics_";
            Long time=System.currentTimeMillis()/1000L;
        	
            // File names are the prefix plus the current epoch second; both files share the same
            // second.
            file1 = temp_file1+time.toString()+".txt";
        	FileWriter fstream1 = new FileWriter(file1);
        	BufferedWriter out1 = new BufferedWriter(fstream1);
        	
        	// TOPICS WRITER 
        	file2 = temp_file2+time.toString()+".txt";
        	FileWriter fstream2 = new FileWriter(file2);
        	BufferedWriter out2 = new BufferedWriter(fstream2);
        	
			JSONArray jArray = null;
        	JSONObject lvItem   = new JSONObject(result);
        	jArray = lvItem.getJSONArray(type);
        	
        	log.info("      TotalItems: " + jArray.length());
        	log.info("");
        	
        	BellelioContainerObj lvItemObject;
        	String TgroupId,TgroupName,TUniqueId;
        	
        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
        	   log.info("        Item: " + jArray.get(iterator).toString());
        	   
        	   if( jArray.get(iterator) != null ) {
        		   lvItemObject = new BellelioContainerObj();
           		   
               	   JSONObject lvObj = jArray.getJSONObject(iterator);
               	   
               	   log.info("           Name and Id: %s, %s", lvObj.getString("Name"),lvObj.getString("Id"));
               	   log.info("              GroupId: %s", groupId);
               	   
               	   TgroupName = lvObj.getString("Name");
               	   TgroupId = lvObj.getString("Id");
               	   TUniqueId = lvObj.getString("SearchUniqueId");
               	   
               	   // Entries without a SearchUniqueId are skipped, and missing Name or Id keys
               	   // throw and end the whole run.
               	   if(TUniqueId==null || TUniqueId.isEmpty() ) {
	       	    			continue;
	       	     }
               	   
               	   lvItemObject.setProfileId(profileId);
               	   lvItemObject.setGroupId(groupId);
               	   lvItemObject.setContainerId(TgroupId);
               	   lvItemObject.setContainerName(TgroupName);
               	   lvItemObject.setContainerType(type);
               	   lvItemObject.setTenantId(pTenantId);
               	   lvItemObject.setUniqueId(TUniqueId);
               	   
               	   // When useContainer is false, setEnable is not called, and the object keeps
               	   // whatever default it has.
               	   if( useContainer ) {
               		   lvItemObject.setEnable(1);
               	   }
               	   
               	   // Records that at least one entry was written, so empty lists skip both loads.
               	   items = 1;
               	   out1.write(lvItemObject.generateStr());
               	   out2.write(lvItemObject.generateStrForTopic());
           	   }
           	   
        	}
        	
        	out1.close();
        	fstream1.close();
        	out2.close();
        	fstream2.close();
        	
        	// Containers are loaded before topics, each through its own connection.
        	if(items==1) {
        		dump_File_InDB(file1);
        		dump_File_InDB_topics(file2);
        	} else {
        		log.info("");
        		log.info("      [No items of type %s] ", type);
        		log.info("");
        	}
        	
        	// Deletion runs whether or not the loads succeeded, but an exception earlier in the
        	// try skips it and leaves the files.
        	File f1= new File(file1);
            del=f1.delete();
            File f2= new File(file2);
            del=f2.delete();
            
		} catch( Exception e ) {
			log.exception(e, "Exception parsing the group");
		} finally {
			odbcAccess.Disconnect();
		}
	  	
	}
	
	/**
     * Load file into database
     *
     * @param fileName file
     * @return true or false
     */
	public boolean dump_File_InDB(String fileName) {
		// Bulk-loads a delimited container file with MySQL LOAD DATA LOCAL INFILE and returns true
		// only when the update reports exactly 1 row; a missing driver, a failed connection or any
		// SQL error gives false.
		LoggerI log = Log4jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e) {
			return false;
		}
        
        log.info("");
        log.info("        [Saving containers]");
        log.info("");
        
        ODBCAccess odbcAccess = new ODBCAccess();
        int res = 0;
        
        if (odbcAccess.Connect()) {		
        	try {
        		String lvFileName = "'"+fileName+"'";
        		// LOCAL makes the client read the file from this machine. The name is spliced into
        		// the SQL between single quotes, and the file must use exactly these field and
        		// line separators.
        		String lvStatement = "LOAD DATA LOCAL INFILE "+lvFileName+" INTO TABLE telligentcontainers FIELDS TERMINATED BY '****HFN**HFN' LINES TERMINATED BY '**HFN******HFN'";
        		odbcAccess.CreatePrepareStatement(lvStatement);
        		res = odbcAccess.InsertUpdate();
            }
            catch (Exception e) {
            	log.exception(e, "Error SQL for text file");	    		
            }
            finally {
                odbcAccess.Disconnect();
            }
            // A file that loads 2 or more rows also returns false, because the check is for
            // exactly 1.
            return (res == 1);
        }
        return false;
    } 
	
	/**
	 * Same bulk-load procedure as dump_File_InDB, but into the direct messages table with the same
	 * separators and the same exactly-one-row result rule.
	 */
	public boolean dump_Messages(String fileName) {
		LoggerI log = Log4jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e) {
			return false;
		}
        
        ODBCAccess odbcAccess = new ODBCAccess();
        int res = 0;
        
        if (odbcAccess.Connect()) {		
        	try {
        		String lvFileName = "'"+fileName+"'";
        		String lvStatement = "LOAD DATA LOCAL INFILE "+lvFileName+" INTO TABLE directmessages FIELDS TERMINATED BY '****HFN**HFN' LINES TERMINATED BY '**HFN******HFN'";
        		odbcAccess.CreatePrepareStatement(lvStatement);
        		res = odbcAccess.InsertUpdate();
            }
            catch (Exception e) {
            	log.exception(e, "Error SQL for text file");	    		
            }
            finally {
                odbcAccess.Disconnect();
            }
            return (res == 1);
        }
        return false;
    } 

	 /**
     * Load file of items into database
     *
     * @param fileName file
     * @return true or false
     */
	public boolean dump_File_InDB_topics(String fileName) {
		// Same bulk-load procedure as dump_File_InDB, but into the topics table; parseItem and
		// saveContainersForGroup both call it with their temp topic files.
		LoggerI log = Log4jImp.getInstance();
		
		log.info("INSERTING TOPICS");
		try {
			Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e) {
			return false;
		}
        
        ODBCAccess odbcAccess = new ODBCAccess();
        int res = 0;
        
        if (odbcAccess.Connect()) {		
        	try {
        		String lvFileName = "'"+fileName+"'";
        		String lvStatement = "LOAD DATA LOCAL INFILE "+lvFileName+" INTO TABLE topics FIELDS TERMINATED BY '****HFN**HFN' LINES TERMINATED BY '**HFN******HFN'";
        		odbcAccess.CreatePrepareStatement(lvStatement);
        		res = odbcAccess.InsertUpdate();
            }
            catch (Exception e) {
            	log.exception(e, "Error SQL for text file");	    		
            }
            finally {
                odbcAccess.Disconnect();
            }
            return (res == 1);
        }
        return false;
    } 
	
	/**
	 * Maps each conversation Id to its first two participants' usernames. Any failure stops the
	 * loop, and the conversations already read are still returned.
	 */
	public Map<String, MessageConversationObject> parseConversations(String pResult) {
		LoggerI log = Log4jImp.getInstance();
		
		JSONArray jArray = null;
        Map <String, MessageConversationObject> conversationList2 = new HashMap<String, MessageConversationObject>();
        
        try {
        	JSONObject lvItem = new JSONObject(pResult);
        	jArray = lvItem.getJSONArray("Conversations");
        	
        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
            	if( jArray.get(iterator) != null ) {
            		JSONObject lvObj = jArray.getJSONObject(iterator);
            		
            		String conversationId = lvObj.getString("Id");
                		
                 	JSONArray participants = lvObj.getJSONArray("Participants");
                	
                 	// At least two participants are required; fewer throws and ends the loop for
                 	// the remaining conversations.
                 	JSONObject userOne = participants.getJSONObject(0);
                	String participant1 = userOne.getString("Username");
                	
                	JSONObject userTwo = participants.getJSONObject(1);
                	String participant2 = userTwo.getString("Username");
                	
                	log.info("   -> conversationid %s - participantone %s - participanttwo %s", conversationId, participant1, participant2);
                	
                	MessageConversationObject mConv = new MessageConversationObject();
                	mConv.setConversationId(conversationId);
                	mConv.setParticipantOne(participant1);
                	mConv.setParticipantTwo(participant2);
                	
            		// A repeated conversation Id replaces the earlier entry.
            		conversationList2.put(conversationId, mConv);
            		
	            }
            		
        	}
        	
        } catch( Exception e ) {
           log.exception(e, "Exception parsing the conversation");
        }
        
        return conversationList2;
	}
	
	// @input: the json result
	// @output: The list of all IDS
	
	public List<String> parseConversationsOLD(String pResult) {
		// Collects conversation Ids longer than 5 characters; parse errors are swallowed and the
		// list read so far is returned.
		JSONArray jArray = null;
        List<String> conversationList = new ArrayList<String>();
        try {
        	JSONObject lvItem = new JSONObject(pResult);
        	jArray = lvItem.getJSONArray("Conversations");
        	
        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
            	if( jArray.get(iterator) != null ) {
            		JSONObject lvObj = jArray.getJSONObject(iterator);
            		
            		String conversationId = lvObj.getString("Id");
            		if( conversationId != null && conversationId.length() > 5 )
            			conversationList.add( conversationId );
            		
	            }
            		
        	}
        	
        } catch( Exception e ) {
	        	
	        }
        
	       return conversationList;
	}

	/**
	 * Turns each message into a Message and hands it to the DirectMessagingThread singleton. Id,
	 * ConversationId, Subject, Body and the author's Username are required; missing any one skips
	 * that message.
	 */
	public void parseMessages(String pResult, MessageConversationObject participants, Profile lvProfile) {
		JSONArray jArray = null;

        try {
        	JSONObject lvItem = new JSONObject(pResult);
        	
        	jArray = lvItem.getJSONArray("Messages");

        	for (int iterator=0; iterator<jArray.length(); iterator++) {	
            	if( jArray.get(iterator) != null ) {
            		JSONObject lvObj = jArray.getJSONObject(iterator);
            		
            		Message lvMessage = new Message();
            		
	            	try {
	            		lvMessage.setId( lvObj.getString("Id") );
	            	} catch(Exception e) {continue;}
	            	
	            	try {
	            		lvMessage.setConversationId( lvObj.getString("ConversationId") );
	            	} catch(Exception e) {continue;}
	            	
	            	try {
	            		lvMessage.setSubject( lvObj.getString("Subject") );
	            	} catch(Exception e) {continue;}
	            	
	            	try {
	            		lvMessage.setBody( getFormattedText(lvObj.getString("Body")) );
	            	} catch(Exception e) {continue;}
	            	
	            	try {
	            		// A missing CreatedDate falls back to the current time, and an unparseable
	            		// one gets it from the helper.
	            		lvMessage.setCreatedDate( getBellelioFormatForDateForMessages(lvObj.getString("CreatedDate")) );
	            	} catch(Exception e) {
	            		long lvNow = System.currentTimeMillis() / 1000L;
	            		lvMessage.setCreatedDate(String.valueOf(lvNow));
	            	}
	            	
	            	try {
	            		JSONObject lvAuthorObj = lvObj.getJSONObject("Author");
	            		lvMessage.setFromAddress( lvAuthorObj.getString("Username") );
	            	} catch(Exception e) {continue;}
	            	
	            	lvMessage.setTenantId( lvProfile.getTenantId() );
	            	lvMessage.setProfileId( lvProfile.getId() );
	            	// The user id is whichever participant of the conversation did not send the
	            	// message.
	            	lvMessage.setUserId( participants.getOtherParticipant( lvMessage.getFromAddress()) );
	            	
	            	// The message goes to DirectMessagingThread here, not to the database in this
	            	// method.
	            	DirectMessagingThread.getInstance().addMessage(lvMessage);
	            	
	            }
            		
        	}
        	
        } catch( Exception e ) {
	        	Log4jImp.getInstance().exception(e, "Exception parsing the messages");
	        }
	}

	/**
	 * Builds a SocialItem from already parsed fields, stores its author through createNewAuthor,
	 * and saves the item. Unlike parseItem, it does not compare the date with the profile's latest
	 * received date.
	 */
	private void createNewSocialItem(Profile pProfile, String socialItemId, String fullText, 
									 String title, String url, String personId, String parentId, 
									 String topicThreadId, String source, int mediaType, 
									 String containerId, String datePublished, String author, 
									 String authorAccount, String authorName, String authorFName, 
									 String authorHandleId, String authorHandleName, String authorSource,
									 String authorImgUrl,String authorProfileUrl,String publicationId) {
		
    	String itemId = UUID.randomUUID().toString();
        SocialItem lvSocialItem = new SocialItem(pProfile.getTenantId(), pProfile.getId(), 1, itemId);
        
    	lvSocialItem.setId(itemId);
    	lvSocialItem.setSocialItemId(socialItemId);
  	    lvSocialItem.setText( fullText );
  	    lvSocialItem.setTitle( title );
  	    lvSocialItem.setUrl( url );
  	    lvSocialItem.setPersonId( personId );
  	    lvSocialItem.setParentId( parentId );
  	    lvSocialItem.setTopicId( topicThreadId );
  	    lvSocialItem.setSource( source );
  	    lvSocialItem.setMediatype( mediaType );
		lvSocialItem.setBellelioContainerId( containerId );
   	    lvSocialItem.setDatePublished(datePublished );
   	    lvSocialItem.setPublicationId( publicationId );
   	    lvSocialItem.setAuthor( author );
   	    lvSocialItem.setAuthorAccount( authorAccount );

	    String lvPrevAuthor =  createNewAuthor(pProfile, personId, itemId, pProfile.getTenantId(), authorName, 
				authorFName, authorHandleId, authorHandleName, authorSource,
				authorImgUrl,authorProfileUrl);
	    
	    // When an existing author is found, the item is re-linked to that author's id before it is
	    // saved.
	    if( lvPrevAuthor != null )
	    	lvSocialItem.setPersonId( lvPrevAuthor );
        
		// save new social items
		DataBaseConnection.getInstance().addItem(lvSocialItem); 
	}

	/**
	 * Builds an Author with one account from the given fields and returns what addAuthor returns,
	 * the id of an already stored author or null.
	 */
	private String createNewAuthor(Profile pProfile, String personId, String itemId, String tenantId, 
			String authorName, String authorFName, String authorHandleId, String authorHandleName,
			String authorSource, String authorImgUrl, String authorProfileUrl) {
		
		Author author = new Author();
		AuthorAccount authorAccount = new AuthorAccount();
		
		author.setId(personId);
		author.setTenantId( Long.parseLong(tenantId) );
		author.setItemId(itemId);
		
		author.setName(authorName);
		author.setFname(authorFName);
		
		authorAccount.setHandleId(authorHandleId);
		authorAccount.setHandleName(authorHandleName);
		authorAccount.setType( authorSource );
		authorAccount.setImageURL( authorImgUrl );
		authorAccount.setProfileURL( authorProfileUrl );
		author.addAccount(authorAccount);
		// The profile's tenant id is passed here, while the author object carries the tenantId
		// argument parsed to a long; createNewSocialItem passes the same value for both.
		return DataBaseConnection.getInstance().addAuthor(pProfile.getTenantId(), author);
	}
}
