package com.bellelio.pro;

import static com.bellelio.pro.BackEnd.column;
import static com.bellelio.pro.BackEnd.cycle;
import static com.bellelio.pro.BackEnd.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** Job 6: the authors of the items, stored once and linked to their items. */
public class AuthorsTest {

    @Before
    public void start() throws Exception {
        BackEnd.start();
    }

    @Test
    public void eachAuthorIsStoredOnceWithItsAccountsAndItems() throws Exception {
        cycle();
        assertEquals(Arrays.asList("Alice Martin", "Bruno Costa", "Carol Smith"), column("SELECT name FROM author ORDER BY name"));
        List<String> lvAuthorIds = column("SELECT id FROM author");
        assertTrue(lvAuthorIds.containsAll(column("SELECT personId FROM socialitems")));
        assertEquals(new TreeSet<String>(lvAuthorIds), new TreeSet<String>(column("SELECT id FROM authoraccounts")));
        assertEquals(Arrays.asList("alice"), column("SELECT fullname FROM authoraccounts WHERE id = "
                + "(SELECT personId FROM socialitems WHERE socialItemId = '1001')"));
    }

    @Test
    public void anAuthorMetAgainKeepsTheStoredId() throws Exception {
        cycle();
        List<String> lvAuthorIds = column("SELECT id FROM author ORDER BY name");
        execute("UPDATE telligentprofiles SET latestitemdate = -1, lastActivityTime = 0");
        cycle();
        assertEquals(18, column("SELECT id FROM socialitems").size());
        assertEquals(lvAuthorIds, column("SELECT id FROM author ORDER BY name"));
        assertTrue(lvAuthorIds.containsAll(column("SELECT personId FROM socialitems")));
    }

    @Test
    public void theDevianartTypeIsFoundByItsName() {
        assertEquals(AuthorAccount.ACCOUNT_DEVIANART, AuthorAccount.getTypeFromString("DevianArt"));
    }

    @Test
    public void anAuthorKnownByPersonalDataIsReused() throws Exception {
        execute("INSERT INTO author (id, tenantId, name, deletionTime) VALUES ('known-carol', -1, 'Carol Smith', 0)");
        cycle();
        assertEquals(Arrays.asList("known-carol"), column("SELECT id FROM author WHERE name = 'Carol Smith'"));
        assertEquals(Arrays.asList("known-carol", "known-carol"),
                column("SELECT personId FROM socialitems WHERE socialItemId IN ('_501', '3101')"));
        assertEquals(Arrays.asList("carol"), column("SELECT DISTINCT fullname FROM authoraccounts WHERE id = 'known-carol'"));
    }
}
