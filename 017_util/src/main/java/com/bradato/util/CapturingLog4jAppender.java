/*
 * Keeps the log4j events logged on one class's logger, for tests to inspect. install first drops
 * any appender of the same fixed name on that logger and then adds a fresh one, so counts start
 * from zero; uninstall removes it by that name.
 */
package com.bradato.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: a log4j appender, installed on a class's logger, that keeps what is logged there.
 */
public class CapturingLog4jAppender extends AppenderSkeleton {
    /**
     * The fixed name lets uninstall find the appender without holding a reference to it.
     */
    private static final String NAME = CapturingLog4jAppender.class.getName();

    /**
     * Copy-on-write, so logging threads can append while a test counts.
     */
    private final List<LoggingEvent> events = new CopyOnWriteArrayList<>();

    /** Installs a new capturing appender on the class's logger. */
    public static CapturingLog4jAppender install(Class<?> clazz) {
        uninstall(clazz);
        CapturingLog4jAppender appender = new CapturingLog4jAppender();
        appender.setName(NAME);
        Logger.getLogger(clazz).addAppender(appender);
        return appender;
    }

    public static void uninstall(Class<?> clazz) {
        Logger.getLogger(clazz).removeAppender(NAME);
    }

    public int getWarningCount() {
        // Counts WARN events only; ERROR events are not included.
        return (int) events.stream().filter(e -> e.getLevel().equals(Level.WARN)).count();
    }

    @Override
    protected void append(LoggingEvent event) {
        events.add(event);
    }

    @Override
    public void close() {
    }

    /**
     * Events are kept whole, never formatted, so no layout is needed.
     */
    @Override
    public boolean requiresLayout() {
        return false;
    }
}
