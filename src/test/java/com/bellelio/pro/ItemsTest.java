package com.bellelio.pro;

import static com.bellelio.pro.BackEnd.column;
import static com.bellelio.pro.BackEnd.cycle;
import static com.bellelio.pro.BackEnd.epoch;
import static com.bellelio.pro.BackEnd.execute;
import static com.bellelio.pro.BackEnd.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 5: activities, statuses, forum threads and posts of the profile's group. */
public class ItemsTest {

    private static final String THREAD_SUBJECT = "Intermittent timeouts when the build agents fetch dependencies from the internal mirror";

    @Before
    public void start() throws Exception {
        BackEnd.start();
    }

    private static TreeSet<String> savedItems() throws Exception {
        return new TreeSet<String>(column("SELECT socialItemId FROM socialitems"));
    }

    private static TreeSet<String> set(String... values) {
        return new TreeSet<String>(Arrays.asList(values));
    }

    @Test
    public void activitiesStatusesAndRepliesAreSaved() throws Exception {
        cycle();
        assertEquals(set("1001", "1101", "1002", "1102", "1006", "3001", "3101", "_501", "601_501"), savedItems());
        assertEquals(savedItems(), new TreeSet<String>(column("SELECT socialitemid FROM socialitemsdata")));
        assertEquals("Engineering Blog - Release 4.2 is out", value("SELECT title FROM socialitems WHERE socialItemId = '1001'"));
        assertTrue(column("SELECT topicName FROM topics").contains("Build times halved"));
        assertEquals(String.valueOf(epoch("2026-12-06T12:00:00.000+00:00")), value("SELECT latestitemdate FROM telligentprofiles WHERE id = '1'"));
    }

    @Test
    public void forumThreadAndPostAreSavedWithTitlesOfEightyCharacters() throws Exception {
        cycle();
        assertEquals(("New Forum Thread - " + THREAD_SUBJECT).substring(0, 80), value("SELECT title FROM socialitems WHERE socialItemId = '_501'"));
        assertEquals(("New post - RE: " + THREAD_SUBJECT).substring(0, 80), value("SELECT title FROM socialitems WHERE socialItemId = '601_501'"));
        assertEquals("1_501", value("SELECT parentId FROM socialitems WHERE socialItemId = '601_501'"));
        long lvPostTime = LocalDateTime.parse("2026-12-05T08:00:00").atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(String.valueOf(lvPostTime), value("SELECT lastActivityTime FROM telligentprofiles WHERE id = '1'"));
    }

    @Test
    public void forumActivitiesNotNewerThanTheLastActivityAreSkipped() throws Exception {
        long lvPostTime = LocalDateTime.parse("2026-12-05T08:00:00").atZone(ZoneId.systemDefault()).toEpochSecond();
        execute("UPDATE telligentprofiles SET lastActivityTime = ?", lvPostTime);
        cycle();
        assertEquals(set("1006", "3001", "3101"), savedItems());
    }

    @Test
    public void itemsNotNewerThanTheLatestItemDateAreSkipped() throws Exception {
        execute("UPDATE telligentprofiles SET latestitemdate = ?", epoch("2026-12-02T10:00:00.000+00:00"));
        cycle();
        assertEquals(set("1102", "1006", "3001", "3101", "_501", "601_501"), savedItems());
    }

    @Test
    public void itemsOfADisabledContainerAreSkipped() throws Exception {
        execute("INSERT INTO telligentcontainers VALUES ('1', '41', '7', 'Blogs', 'Engineering Blog', 0, -1, 'b-7')");
        cycle();
        assertEquals(set("3001", "3101", "_501", "601_501"), savedItems());
    }

    @Test
    public void repliesCarryTheirParentAndTheTopicIsFoundAgain() throws Exception {
        cycle();
        assertEquals("1001", value("SELECT parentId FROM socialitems WHERE socialItemId = '1101'"));
        assertEquals("3001", value("SELECT parentId FROM socialitems WHERE socialItemId = '3101'"));
        assertEquals("", value("SELECT parentId FROM socialitems WHERE socialItemId = '1001'"));
        String lvTopic = value("SELECT topicThreadId FROM socialitems WHERE socialItemId = '1001'");
        assertEquals(lvTopic, value("SELECT topicThreadId FROM socialitems WHERE socialItemId = '1101'"));
        // "RE: Release 4.2 is out" belongs to the thread of "Release 4.2 is out"
        assertEquals(lvTopic, value("SELECT topicThreadId FROM socialitems WHERE socialItemId = '1006'"));
        assertEquals(Arrays.asList(lvTopic), column("SELECT topicId FROM topics WHERE topicName = 'Release 4.2 is out'"));
        // a restarted service finds the topic in the database
        DataBaseConnection.getInstance().getTopicThreadsMap().clear();
        execute("UPDATE telligentprofiles SET latestitemdate = -1, lastActivityTime = 0");
        cycle();
        assertEquals(Arrays.asList(lvTopic, lvTopic), column("SELECT topicThreadId FROM socialitems WHERE socialItemId = '1001'"));
    }

    @Test
    public void aNewTopicIsHandedBackToItsCaller() {
        TopicParent lvTopic = DataBaseConnection.getInstance().addTopic("-1", "Roadmap 2027", "topic-1", "item-1");
        assertEquals("topic-1", lvTopic.getTopicId());
        assertEquals("item-1", lvTopic.getParentId());
    }

    @Test
    public void theHistoryWindowIsPassedOnToTheSite() throws Exception {
        execute("UPDATE telligentprofiles SET historics_afterDate = ?, historics_beforeDate = ?, useStatus = 0",
                epoch("2026-12-01T12:00:00.000+00:00"), epoch("2026-12-03T00:00:00.000+00:00"));
        cycle();
        assertEquals(set("1002", "1102"), savedItems());
    }

    @Test
    public void aCallTheSiteRefusesSavesNothing() throws Exception {
        execute("UPDATE telligentprofiles SET restusertoken = 'wrong-token'");
        cycle();
        assertEquals(set(), savedItems());
        assertEquals("", value("SELECT groupid FROM telligentprofiles WHERE id = '1'"));
        assertEquals(Arrays.asList(), column("SELECT uniqueid FROM telligentcontainers"));
    }
}
