/*
 * Client for the site's REST API under api.ashx/v2. Each fetch builds a URL from a Profile's site
 * URL and ids, sends a GET carrying a Rest-User-Token header, and returns the response body as
 * text via Utilities.convertStreamToString. Every request creates its own DefaultHttpClient with
 * the connect timeout Utilities.TIMEOUT and shuts its connection manager down in finally, so no
 * connection is shared between calls. On failure the forum-thread and reply fetches return null,
 * while the others return an empty string. Some URLs join the site URL with a slash and some
 * without. getGroupsIds and getGroupInformation append a trailing slash to the profile's site URL,
 * which changes it for later calls with that profile.
 */
package com.bellelio.pro;

import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {

    LoggerI log = Log4jImp.getInstance();

    public HttpConnection() {
    }

    /**
     * Returns the Base64 of "apiKey:user", key first, using the platform default charset; for
     * example key "k" and user "u" encode the text "k:u".
     */
    public String generateBellelioHeader(String user, String apiKey) {

        // An empty argument, or any exception while encoding, yields "". Both arguments must be
        // non-null, since isEmpty runs before the try.
        if (user.isEmpty() || apiKey.isEmpty()) {
            return "";
        }
        try {
            String auth = String.format("%1$s:%2$s", apiKey, user);
            return Base64.encodeBase64String(auth.getBytes());
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Fetches one forum thread and returns the body, or null on any exception or a null response.
     */
    public static String getForumThreadInformation(Profile pProfile, String forumId, String threadId) {
        LoggerI log = Log4jImp.getInstance();

        // An auxiliary group id that is non-empty and not "-1" replaces the forumId argument, so
        // the URL points at that id instead; getAuxGroupId must not return null.
        if (!pProfile.getAuxGroupId().isEmpty() && !pProfile.getAuxGroupId().equalsIgnoreCase("-1")) {
            log.info("     AuxForumId found, forumId = %s, aux = %s", forumId, pProfile.getAuxGroupId());
            forumId = pProfile.getAuxGroupId();
        }

        // For example, site S with forum 5 and thread 9 gives
        // S/api.ashx/v2/forums/5/threads/9.json.
        String url = pProfile.getSiteUrl() + "/api.ashx/v2/forums/" + forumId + "/threads/" + threadId + ".json";

        log.info("");
        log.info("     getForumThreadInformation-> " + url);
        log.info("");

        // client is assigned inside the try. The finally block shuts its connection manager down
        // only after the body has been read into a String, so the stream is fully consumed before
        // the connection closes.
        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {

                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                return rep;

            }

        } catch (Exception e) {
            // Exceptions here return null without being logged, unlike the group and user fetches.
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Fetches a single reply by id. The site URL is concatenated directly with api.ashx, so it
     * must already end with '/'. Returns null on an exception, without logging.
     */
    public static String getThreadReplies(Profile pProfile, String replyId) {
        LoggerI log = Log4jImp.getInstance();

        String url = pProfile.getSiteUrl() + "api.ashx/v2/forums/threads/replies/" + replyId + ".json";

        log.info("");
        log.info("     getThreadReplies-> " + url);
        log.info("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                return rep;
            }

        } catch (Exception e) {
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Fetches up to 50 group activities with their replies included, optionally bounded by the
     * profile's after and before dates. Returns "" when the request fails.
     */
    public static String getGroupActivity(Profile pProfile) {
        LoggerI log = Log4jImp.getInstance();

        log.info("     [GetGroupActivity]");

        String res = "";
        String lvParams = "";

        Utilities lvUt = new Utilities();

        // -1 means no bound, and a date is added only if getParametersStringDate returns non-null.
        // With group 12 and only afterDate set, the URL ends in
        // groups/12/activities.json?include=replies&PageSize=50&afterDate=<formatted date>. With
        // both dates set, afterDate comes first.
        if (pProfile.getAfterDate() != -1) {
            String afterDate = lvUt.getParametersStringDate(pProfile.getAfterDate());

            if (afterDate != null) {
                lvParams = "&afterDate=" + afterDate;
            }
        }

        if (pProfile.getBeforeDate() != -1) {
            String beforeDate = lvUt.getParametersStringDate(pProfile.getBeforeDate());
            if (beforeDate != null) {
                lvParams = lvParams + "&beforeDate=" + beforeDate;
            }
        }

        String url = pProfile.getSiteUrl() + "/api.ashx/v2/groups/" + pProfile.getGroupId() + "/activities.json?include=replies&PageSize=50" + lvParams;

        log.info("");
        log.info("     getGroupActivity -> " + url);
        log.info("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);
            // Logs the HTTP status line. Error responses are still read and returned as the body.
            log.info("     Response Status %s", response.getStatusLine());

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception getting group activity");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;

    }

    /**
     * Fetches the group's status posts with their replies and returns "" on failure after logging.
     */
    public static String getGroupStatuses(Profile pProfile) {
        LoggerI log = Log4jImp.getInstance();

        log.info("");
        log.info("  [GetGroupStatuses]");

        String res = "";

        String url = pProfile.getSiteUrl() + "/api.ashx/v2/groups/" + pProfile.getGroupId() + "/statuses.json?include=replies";

        log.info("");
        log.info("     getGroupStatuses-> " + url);
        log.info("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception getting group statuses");

        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * Lists the site's users, hidden ones included; AuthorsThread passes this body to
     * Utilities.saveAuthor. Returns "" on failure.
     */
    public static String getUsers(Profile pProfile) {
        LoggerI log = Log4jImp.getInstance();

        String res = "";

        String url = pProfile.getSiteUrl() + "/api.ashx/v2/users.json?includehidden=true";

        log.info("");
        log.info("     getUsers-> " + url);
        log.info("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception getting users");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;
    }

    // the user name is URL-encoded, a space as %20
    private static String getUserGroupsUrl(Profile pProfile) {
        // URLEncoder does form encoding, so a literal '+' is already %2B and the replace converts
        // only encoded spaces; for example "Ann B+C" becomes "Ann%20B%2BC".
        return pProfile.getSiteUrl() + "api.ashx/v2/users/" + URLEncoder.encode(pProfile.getUserName(), StandardCharsets.UTF_8).replace("+", "%20") + "/groups.json";
    }

    /**
     * Fetches the groups of the profile's user and returns "" on failure.
     */
    public static String getGroupsIds(Profile pProfile) {
        LoggerI log = Log4jImp.getInstance();

        log.info("");
        log.info("");
        log.info("        - Get Profile Groups");

        // The slash is needed because getUserGroupsUrl joins the site URL to api.ashx without one.
        // The change is written onto the caller's Profile and persists.
        if (!pProfile.getSiteUrl().endsWith("/")) {
            pProfile.setSiteUrl(pProfile.getSiteUrl() + "/");
        }

        String res = "";
        String url = getUserGroupsUrl(pProfile);

        log.info("");
        log.info("     - " + url);
        log.info("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception getting user groups");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * GETs any URL with apiKey as the Rest-User-Token header and returns the body, or "" on
     * failure or a null response.
     */
    public static String doGet(String pUrl, String userName, String apiKey) {
        LoggerI log = Log4jImp.getInstance();
        log.info("        - Do Get To %s", pUrl);

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(pUrl);
            httpRequest.addHeader("Rest-User-Token", apiKey);
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                return rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception in get request");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return "";
    }

    /**
     * Looks up the group id only when the profile has none. It fetches the user's groups and lets
     * Utilities.parseGroup pick the id matching the profile's group name.
     */
    public static Profile getGroupInformation(Profile pProfile) {

        LoggerI log = Log4jImp.getInstance();
        // The returned Profile is freshly built and only its group id is set here. That id stays
        // unset when pProfile already has a group id or the request fails.
        Profile lvProfile = new Profile();

        String url = "";

        if (pProfile.getGroupId().isEmpty()) {
            // Same trailing-slash step as getGroupsIds, needed before building the no-slash groups
            // URL.
            if (!pProfile.getSiteUrl().endsWith("/")) {
                pProfile.setSiteUrl(pProfile.getSiteUrl() + "/");
            }

            url = getUserGroupsUrl(pProfile);

            log.info("");
            log.info("     Groups - " + url);
            log.info("");

            DefaultHttpClient client = null;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
                client = new DefaultHttpClient(httpParams);
                HttpUriRequest httpRequest = new HttpGet(url);
                httpRequest.addHeader("Rest-User-Token", pProfile.getApiKey());
                HttpResponse response = client.execute(httpRequest);
                Utilities lvUt = new Utilities();

                if (response != null) {
                    InputStream is = response.getEntity().getContent();
                    String rep = Utilities.convertStreamToString(is);
                    log.info("     Response: %s", rep);
                    lvProfile.setGroupId(lvUt.parseGroup(rep, pProfile.getGroupName()));
                    // The parsed id is also written back onto pProfile, so later calls with that
                    // profile see the group id.
                    pProfile.setGroupId(lvUt.parseGroup(rep, pProfile.getGroupName()));
                }

            } catch (Exception e) {
                log.exception(e, "Exception getting group information");
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        return lvProfile;

    }

    /**
     * For each user with a non-empty key in userKeyMap, uses that entry's value as the token to
     * list the user's conversations. It then fetches every conversation's messages and parses them
     * against that conversation's participants and the profile.
     */
    public void loadMessagesForProfile(Map<String, String> userKeyMap, Profile lvProfile) {
        LoggerI log = Log4jImp.getInstance();
        log.debug("           M---------Loading messages for profile %s", lvProfile.getId());
        for (Map.Entry<String, String> value : userKeyMap.entrySet()) {
            try {
                if (value.getKey() == null || value.getKey().isEmpty()) {
                    continue;
                }
                String key = value.getValue();
                HttpConnection lvHttpConn = new HttpConnection();
                String lvActRes = lvHttpConn.getConversations(key, lvProfile.getSiteUrl());
                Utilities lvUt = new Utilities();
                // conversationList maps each conversation id to its participants, as produced by
                // parseConversations.
                Map<String, MessageConversationObject> conversationList = lvUt.parseConversations(lvActRes);
                log.debug("");
                log.debug("           M---------Total Conversations " + conversationList.size());
                log.debug("");
                // Messages are fetched one conversation at a time, one request each, every request
                // with a new client.
                for (Map.Entry<String, MessageConversationObject> conversations : conversationList.entrySet()) {
                    String conversationId = conversations.getKey();
                    MessageConversationObject participants = conversations.getValue();
                    String lvRes = lvHttpConn.getMessages(key, conversationId, lvProfile.getSiteUrl());
                    lvUt.parseMessages(lvRes, participants, lvProfile);
                }
            } catch (Exception ex) {
                // The catch is per user, so one user's failure is logged and the loop moves on to
                // the next user.
                log.exception(ex, "Exception loading the messages of user %s", value.getKey());
            }
        }

    }

    /**
     * Fetches one conversation's messages with the user's token. The site URL is joined without a
     * slash, so it must end with '/'. Returns "" on failure.
     */
    private String getMessages(String key, String conversationId, String siteUrl) {
        LoggerI log = Log4jImp.getInstance();
        String res = "";
        String url = siteUrl + "api.ashx/v2/conversations/" + conversationId + "/messages.json";

        log.debug("");
        log.debug("         M---------getConversationMessages-> " + url);
        log.debug("");

        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", key);
            HttpResponse response = client.execute(httpRequest);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }

        } catch (Exception e) {
            log.exception(e, "Exception getting conversation messages");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * Lists the conversations visible to the token's user and returns "" on failure after logging.
     */
    private String getConversations(String key, String siteUrl) {
        LoggerI log = Log4jImp.getInstance();
        String res = "";
        String url = siteUrl + "/api.ashx/v2/conversations.json";
        log.debug("     getConversations-> " + url);
        log.debug("");
        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Utilities.TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest httpRequest = new HttpGet(url);
            httpRequest.addHeader("Rest-User-Token", key);
            HttpResponse response = client.execute(httpRequest);
            if (response != null) {
                InputStream is = response.getEntity().getContent();
                String rep = Utilities.convertStreamToString(is);
                res = rep;
            }
        } catch (Exception e) {
            log.exception(e, "Exception getting conversations");
        } finally {
            client.getConnectionManager().shutdown();
        }

        return res;
    }
}
