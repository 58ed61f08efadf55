package com.bellelio.pro;

import static com.bellelio.pro.BackEnd.execute;
import static com.bellelio.pro.BackEnd.value;
import static org.junit.Assert.assertEquals;

import com.re.common.ODBCDataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class TenantsAndProfilesTest {

    @Before
    public void start() throws Exception {
        BackEnd.start();
        execute("INSERT INTO sociallisteners (tenantid, ipaddress, bellelio) VALUES (5, '192.0.2.1', 1), (6, '192.0.2.2', 1), "
                + "(7, '192.0.2.9', 1), (8, '192.0.2.1', 0)");
    }

    @Test
    public void tenantsAreThoseOfThisHostsAddresses() {
        DataBaseConnection.getInstance().loadTenants("192.0.2.1", "192.0.2.2");
        assertEquals(Arrays.asList(5L, 6L), DataBaseConnection.getInstance().getTenants());
    }

    @Test
    public void secondaryDataSourceServesWhenThePrimaryIsDown() {
        ODBCDataSource.getInstance().createDataSource1("jdbc:mysql://localhost:1/bellelio?connectTimeout=2000", "bellelio", "bellelio");
        DataBaseConnection.getInstance().loadTenants("192.0.2.1", "192.0.2.2");
        assertEquals(Arrays.asList(5L, 6L), DataBaseConnection.getInstance().getTenants());
    }

    @Test
    public void profilesOfTheTenantsGetTheirGroupAndContainers() throws Exception {
        execute("INSERT INTO telligentprofiles (id, tenantId, username, restusertoken, groupid, siteurl) "
                + "SELECT '5', 5, username, restusertoken, '41', siteurl FROM telligentprofiles WHERE id = '1' "
                + "UNION SELECT '7', 7, username, restusertoken, '41', siteurl FROM telligentprofiles WHERE id = '1' "
                + "UNION SELECT '9', -1, username, restusertoken, '-1', siteurl FROM telligentprofiles WHERE id = '1'");
        DataBaseConnection.getInstance().loadTenants("192.0.2.1", "192.0.2.2");
        DataBaseConnection.getInstance().loadProfiles();

        assertEquals(new TreeSet<String>(Arrays.asList("1", "5")), new TreeSet<String>(DataBaseConnection.getInstance().getProfiles().keySet()));
        assertEquals("41", value("SELECT groupid FROM telligentprofiles WHERE id = '1'"));
        assertEquals("http://localhost/groups/engineering.png", value("SELECT avatarurl FROM telligentprofiles WHERE id = '1'"));
        Map<String, Boolean> lvEnabled = new HashMap<String, Boolean>();
        lvEnabled.put("Engineering Blog", true);
        lvEnabled.put("Engineering Forum", true);
        lvEnabled.put("Engineering Wiki", false);
        assertEquals(lvEnabled, DataBaseConnection.getInstance().getContainers().get("1"));
        assertEquals("0", value("SELECT enabled FROM telligentcontainers WHERE profileid = '1' AND containerid = '11' AND containertype = 'Wikis'"));
    }

    @Test
    public void aGroupNotFoundLeavesNoConnectionOpen() throws Exception {
        execute("UPDATE telligentprofiles SET groupname = 'Human Resources'");
        String lvOpen = value("SELECT COUNT(*) FROM information_schema.PROCESSLIST");
        DataBaseConnection.getInstance().loadProfiles();
        assertEquals("", value("SELECT groupid FROM telligentprofiles WHERE id = '1'"));
        assertEquals(lvOpen, value("SELECT COUNT(*) FROM information_schema.PROCESSLIST"));
    }
}
