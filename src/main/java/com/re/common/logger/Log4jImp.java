package com.re.common.logger;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * LoggerI written to log4j, configured from ../config/log4j.properties. Logging never throws.
 */
public class Log4jImp implements LoggerI {

    private static Log4jImp instance = null;
    private final Logger logger = Logger.getLogger("bellelio");

    public static synchronized Log4jImp getInstance() {
        if (instance == null) {
            instance = new Log4jImp();
        }
        return instance;
    }

    // with no arguments the text stands as it is (it may hold JSON or URLs)
    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (Exception e) {
            return message + " " + Arrays.toString(args);
        }
    }

    public void debug(String message, Object... args) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(format(message, args));
            }
        } catch (Exception e) {
        }
    }

    public void info(String message, Object... args) {
        try {
            if (logger.isInfoEnabled()) {
                logger.info(format(message, args));
            }
        } catch (Exception e) {
        }
    }

    public void exception(Throwable e, String message, Object... args) {
        try {
            logger.error(format(message, args), e);
        } catch (Exception e2) {
        }
    }
}
