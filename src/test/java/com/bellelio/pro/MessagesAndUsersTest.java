package com.bellelio.pro;

import static com.bellelio.pro.BackEnd.column;
import static com.bellelio.pro.BackEnd.execute;
import static com.bellelio.pro.BackEnd.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellelio.pro.direct.DirectMessagingThread;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Jobs 7 and 8: the direct messages of the users with a key, and the community's users. */
public class MessagesAndUsersTest {

    @Before
    public void start() throws Exception {
        BackEnd.start();
        DataBaseConnection.getInstance().loadProfiles();
    }

    private static <T> T waitFor(T expected, Callable<T> actual) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) {
            Thread.sleep(200);
        }
        return actual.call();
    }

    /** Starts the messages thread, or wakes it for a new pass when it waits for the next one. */
    private static void messagesPass() {
        if (DirectMessagingThread.getInstance().getState() == Thread.State.NEW) {
            DirectMessagingThread.getInstance().start();
        } else {
            DirectMessagingThread.getInstance().interrupt();
        }
    }

    @Test
    public void messagesOfTheUsersWithAKeyAreLoaded() throws Exception {
        // diego's key is refused by the site and carol has none: their conversation c-3 is not loaded
        execute("INSERT INTO telligentusers (tenantid, userid, username, userkey) VALUES (-1, '2104', 'diego', 'diego-wrong-token')");
        messagesPass();
        List<String> lvIds = Arrays.asList("m-1", "m-2", "m-3");
        assertEquals(lvIds, waitFor(lvIds, () -> column("SELECT id FROM directmessages ORDER BY id")));
        assertEquals("c-1|alice|bruno|Release party|-1|1|1|0", value("SELECT CONCAT_WS('|', conversationId, fromAddress, "
                + "userId, subject, tenantId, profileId, isNew, isAnswered) FROM directmessages WHERE id = 'm-1'"));
    }

    @Test
    public void aFailedMessagesPassWaitsForTheNextOne() throws Exception {
        File lvTemp = new File("../temp");
        File lvAway = new File("../temp-away");
        assertTrue(lvTemp.renameTo(lvAway));
        try {
            // with no ../temp the messages can't be written for the dump
            messagesPass();
            Thread.sleep(2000);
        } finally {
            assertTrue(lvAway.renameTo(lvTemp));
        }
        Thread.sleep(2000);
        assertEquals(Arrays.asList(), column("SELECT id FROM directmessages"));
    }

    @Test
    public void onlyUsersWithAKeyHaveTheirMessagesLoaded() throws Exception {
        execute("INSERT INTO telligentusers (tenantid, userid, username, userkey) VALUES (-1, '2103', 'carol', ''), "
                + "(-1, '2104', 'diego', 'abc'), (-1, '2106', 'ana', 'ana-rest-token')");
        assertEquals(new TreeSet<String>(Arrays.asList("alice", "bruno")),
                new TreeSet<String>(DataBaseConnection.getInstance().loadUsers("-1").keySet()));
    }

    @Test
    public void theCommunityUsersAreSaved() throws Exception {
        AuthorsThread lvThread = new AuthorsThread();
        lvThread.start();
        List<String> lvUsers = Arrays.asList("alice", "bruno", "carol", "diego", "erin");
        assertEquals(lvUsers, waitFor(lvUsers, () -> column("SELECT username FROM telligentusers ORDER BY username")));
        assertEquals("alice-rest-token", value("SELECT userkey FROM telligentusers WHERE username = 'alice'"));
        lvThread.stopThread();
    }
}
