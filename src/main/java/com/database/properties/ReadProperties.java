/*
 * Loads a properties file once, when constructed, and returns the primary and secondary connection
 * URL, user and password stored in it under fixed keys.
 */
package com.database.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The primary and secondary database settings of bellelio.properties.
 */
public class ReadProperties {

    private final Properties properties = new Properties();

    /**
     * The stream is closed even when load throws; a missing or unreadable file fails the
     * constructor with IOException. Each getter returns null when its key is absent.
     */
    public ReadProperties(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
    }

    public String getPrimary_connection() {
        return properties.getProperty("primary_connection");
    }

    public String getPrimary_user() {
        return properties.getProperty("primary_user");
    }

    public String getPrimary_password() {
        return properties.getProperty("primary_password");
    }

    public String getSecondary_connection() {
        return properties.getProperty("secondary_connection");
    }

    public String getSecondary_user() {
        return properties.getProperty("secondary_user");
    }

    public String getSecondary_password() {
        return properties.getProperty("secondary_password");
    }
}
