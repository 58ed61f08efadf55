package com.re.common.logger;

/**
 * Logger of the back end: the message is a format (%s, %d) filled by the arguments.
 */
public interface LoggerI {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void exception(Throwable e, String message, Object... args);
}
