/*
 * Runs a background polling loop that, on each pass, walks the profiles held by
 * DataBaseConnection, loads each tenant's users and asks HttpConnection to fetch their messages.
 * Messages handed in through addMessage collect in a concurrent queue. After each pass, any queued
 * messages are written to a timestamped file under ../temp, passed to Utilities.dump_Messages, and
 * then the file is deleted. Callers get the single instance through getInstance, start it, and end
 * the loop with stopThread.
 */
package com.bellelio.pro.direct;

import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;
import com.bellelio.pro.DataBaseConnection;
import com.bellelio.pro.HttpConnection;
import com.bellelio.pro.Message;
import com.bellelio.pro.Profile;
import com.bellelio.pro.Utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DirectMessagingThread extends Thread{

	private static DirectMessagingThread instance = null;
	/**
	 * Volatile so a stopThread call from another thread is seen by the loop, which checks it only
	 * between passes, so stopping can take up to one full sleep.
	 */
	private volatile boolean alive;

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized DirectMessagingThread getInstance() {
		if (instance == null) {
			instance = new DirectMessagingThread();

		}
		return instance;
	}

	/**
	 * Pause between passes in milliseconds, which is ten minutes.
	 */
	private static Long sleepTime = 600000l;
	/**
	 * A concurrent queue lets addMessage run from other threads while run iterates and clears it.
	 */
	ConcurrentLinkedQueue<Message> messageList = new ConcurrentLinkedQueue<Message>();
	
	DirectMessagingThread(){
		alive = true;	
	}
	
	public void stopThread(){
        alive = false;
	}
	
	@Override
	public void run(){
		LoggerI log = Log4jImp.getInstance();
		log.debug("");
	    log.debug("  Direct Messaging Thread Started... ");
	    
		while (alive){
			try {
				log.debug("");
				log.debug("       M--------- Total number of profiles in memory " + DataBaseConnection.getInstance().getProfiles().size());
				log.debug("");
				
				for (Map.Entry<String, Profile> value : DataBaseConnection.getInstance().getProfiles().entrySet()) {
					if (value.getKey() == null || value.getKey().isEmpty()){
						continue;
					}
					Profile lvProfile = value.getValue();
					// A per-tenant try logs one tenant's failure and moves on to the next profile.
					try {
					log.debug("");
					log.debug("       M--------- Getting messages for tenant ---> " + lvProfile.getTenantId());	
					log.debug("");
					Map<String, String> lvKeys = DataBaseConnection.getInstance().loadUsers(lvProfile.getTenantId());
					log.debug("       M--------- Total number of users %s" , lvKeys.size());
					if (lvKeys.size() <= 0){
						continue;
					}	
					
					HttpConnection lvCon = new HttpConnection();
					lvCon.loadMessagesForProfile(lvKeys, lvProfile);
					} catch (Exception e) {
						log.exception(e, "Exception loading the messages of tenant %s", lvProfile.getTenantId());
					}
				}
				
				
				log.debug("       M--------- Total number of messages %s" ,messageList.size() );
				if (!messageList.isEmpty()){

					// Write the collected messages to a temporary file, hand it over for dumping, then remove it
					String temp_file1 = "../temp/messages_";
					// Whole seconds, so a time of 1700000000123 ms gives messages_1700000000.txt.
					Long time =  System.currentTimeMillis() / 1000L;
					String file1 = temp_file1 + time.toString() + ".txt";
					FileWriter fstream1 = new FileWriter(file1);
					BufferedWriter out1 = new BufferedWriter(fstream1);
					
					for (Message lvMessage : messageList){
						out1.write(lvMessage.generateStr());
					}
					out1.close();
					fstream1.close();
				
					Utilities lvUt = new Utilities();
					lvUt.dump_Messages(file1);
					
					File f1 = new File(file1);
					f1.delete();
					
					
					// Reached only after a successful dump; if writing or dumping throws, the
					// queued messages remain for the next pass.
					messageList.clear();
				}
				
			} catch (Exception e) {
				e.printStackTrace();			  
				log.exception(e,"Exception DirectMessagingThread", "Exception DirectMessagingThread");
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt only logs; the loop goes on while alive is true.
				log.exception(e,"Exception DirectMessagingThread", "Exception DirectMessagingThread");
			}
		}
	}
	
	

	public void addMessage(Message pMes){
		if (pMes != null){
			this.messageList.add(pMes);
		}
	}
	/**
	 * Returns every address resolved for the local host name, or null if either lookup fails.
	 */
	public static InetAddress[] getIpAddress() {
		String hostName;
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
