/*
 * Startup entry point. It configures log4j and two database data sources from files under
 * ../config/, then picks this host's site-local addresses. It then starts the direct-messaging and
 * authors threads and loops forever, reloading tenants and profiles and managing items every 30
 * seconds. The host addresses are computed once and passed to every tenant load.
 */
package com.bellelio.pro;

import com.database.properties.ReadProperties;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;
import com.bellelio.pro.direct.DirectMessagingThread;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.PropertyConfigurator;

public class Main {

    private static String version = " 0.3.3 - 04/29/2014 - 12:00    ";
    // <editor-fold defaultstate="collapsed" desc="GLOBALS">
    private static long sleepTime = 30000L;   // general sleep time
    // </editor-fold>

    public static void main(String[] args) {
        LoggerI log = Log4jImp.getInstance();
        try {
            // Paths are relative to the working directory, so the config folder must sit beside
            // it.
            PropertyConfigurator.configure(Keys.LOCALPATH_PROPERTIES + "log4j.properties");
            
            log.debug("");
            log.debug(" ** ** ** ** ** START ** ** ** ** ** ");
            log.debug("    version " + version);
            log.debug("");
            
            // Loading the MySQL JDBC driver class registers it with DriverManager before the data
            // sources are created.
            Class.forName("com.mysql.jdbc.Driver");

            ODBCDataSource lvDataSource = ODBCDataSource.getInstance();
            ReadProperties properties = new ReadProperties(Keys.LOCALPATH_PROPERTIES + "bellelio.properties");

            lvDataSource.createDataSource1(properties.getPrimary_connection(), properties.getPrimary_user(), properties.getPrimary_password());
            lvDataSource.createDataSource2(properties.getSecondary_connection(), properties.getSecondary_user(), properties.getSecondary_password());
            
            String lvHostIp1 = null;
            String lvHostIp2 = null;
            boolean lvGotHostIp1 = false;
            
            // first and last site-local, non-loopback address of this host
            InetAddress[] addrs = getIpAddress();
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    if (addr.isSiteLocalAddress()) {
                        if (!lvGotHostIp1) {
                            lvHostIp1 = addr.getHostAddress();
                            lvGotHostIp1 = true;
                        }
                        
                        lvHostIp2 = addr.getHostAddress();
                    }
                }
            }

            Thread.sleep(10000L);
            
            // ** ** ** ** Staring System Messages Thread            
            try{
                // A failure starting either thread is logged and main still goes on to the load
                // loop. If this first start throws, the authors thread is not started.
                DirectMessagingThread.getInstance().start();
                new AuthorsThread().start();
            }catch (Exception e){
                log.exception(e, "Exception", "Exception in main - DirectMessagingThread thread");
            }

            // ** ** ** ** Loading Tenants and Profiles           
            while (true) {
                DataBaseConnection.getInstance().loadTenants(lvHostIp1,lvHostIp2);
                DataBaseConnection.getInstance().loadProfiles();
                DataBaseConnection.getInstance().manageItems();
                Thread.sleep(sleepTime);
            }                        
        } catch (Exception e) {
            e.printStackTrace();
            log.exception(e, "Exception","Exception in main");
        }
    }

    /**
     * Same lookup as AuthorsThread.getIpAddress, but it logs the failure before returning null.
     */
    public static InetAddress[] getIpAddress() {
        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            Log4jImp.getInstance().exception(e, "Exception getting the host name");
            return null;
        }

        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostName);
            return addrs;
        } catch (UnknownHostException e) {
            Log4jImp.getInstance().exception(e, "Exception getting the addresses of host %s", hostName);
            return null;
        }
    }
}
