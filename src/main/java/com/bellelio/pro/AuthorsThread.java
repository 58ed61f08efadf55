/*
 * Background thread that, every two minutes until stopped, walks the profiles held by
 * DataBaseConnection, fetches each profile's user list over HTTP and hands the raw response to
 * Utilities.saveAuthor. The volatile alive flag is the only stop signal. stopThread clears it, and
 * the loop exits only after the current pass and its sleep finish.
 */
package com.bellelio.pro;

import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

public class AuthorsThread extends Thread {

    private volatile boolean alive = true;
    /**
     * 120000 ms, two minutes, shared by all instances.
     */
    private static Long sleepTime = 120000L;

    AuthorsThread() {
    }

    public void stopThread() {
        this.alive = false;
    }

    public void run() {
        LoggerI log = Log4jImp.getInstance();

        log.debug("");
        log.debug("  Authors Thread Started... ");

        while (alive) {
            try {

                // One try covers the whole pass, so an exception on one profile skips the
                // remaining profiles until the next pass.
                for (Map.Entry<String, Profile> value : DataBaseConnection.getInstance().getProfiles().entrySet()) {
                    if (value.getKey() == null || value.getKey().isEmpty()) {
                        continue;
                    }

                    Profile lvProfile = value.getValue();

                    log.debug("");
                    log.debug("   Getting users for profile ---> " + lvProfile.getId());
                    log.debug("");

                    String lvUsersRes = HttpConnection.getUsers(lvProfile);
                    Utilities lvUt = new Utilities();
                    lvUt.saveAuthor(lvUsersRes, lvProfile);
                }

            } catch (Exception e) {
                e.printStackTrace();
                log.exception(e, "Exception Author", "Exception Author");
            }

            // An interrupt only cuts the sleep short and is logged; the loop keeps running while
            // alive is true.
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                log.exception(e, "Exception Author", "Exception Author");
            }
        }
    }

    /**
     * Returns every address the local host name resolves to, or null without logging when either
     * lookup fails.
     */
    public static InetAddress[] getIpAddress() {
        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }

        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostName);
            return addrs;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
