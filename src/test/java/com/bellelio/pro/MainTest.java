package com.bellelio.pro;

import static com.bellelio.pro.BackEnd.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 1: the service started as the README starts it, from target/. */
public class MainTest {

    @Test
    public void theServiceStartsItsThreadsAndLoadsEachCycle() throws Exception {
        BackEnd.start();
        File lvLog = new File("main-test.log");
        Process lvMain = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "com.bellelio.pro.Main")
                .redirectErrorStream(true).redirectOutput(lvLog).start();
        try {
            String lvOutput = "";
            for (int i = 0; i < 120 && !lvOutput.contains("Saving times..."); i++) {
                Thread.sleep(500);
                lvOutput = new String(Files.readAllBytes(lvLog.toPath()));
            }
            assertEquals(9, column("SELECT id FROM socialitems").size());
            assertEquals(3, column("SELECT id FROM author").size());
            assertTrue(lvMain.isAlive());
            assertTrue(lvOutput.contains("Direct Messaging Thread Started"));
            assertTrue(lvOutput.contains("Authors Thread Started"));
        } finally {
            lvMain.destroy();
            lvMain.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
