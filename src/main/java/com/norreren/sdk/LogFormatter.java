/*
 * Formats java.util.logging records into text by passing the record's Date, its millisecond part,
 * a level name and the formatted message, in that order, to String.format with the English locale.
 * Level names come from a static table built once; levels outside it fall back to their localized
 * name. A null messagePattern means the default pattern from the lookup is used.
 */
package com.norreren.sdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class provides a formatting for log messages of {@link java.util.logging.Logger}
 */
public final class LogFormatter extends Formatter {

    static Object lastFormatter;
    private String messagePattern;
    private String levelName;
    private Date recordDate;

    /**
     * Covers the seven standard levels; custom levels miss and use getLocalizedName.
     */
    private static final HashMap<Level, String> levelNames = new HashMap<>();

    static {
        levelNames.put(Level.FINEST, DatSdk$u41bu409u431ub5u45e.a("", -649604170));
        levelNames.put(Level.FINER, DatSdk$u41bu409u431ub5u45e.a("", -1795556689));
        levelNames.put(Level.FINE, DatSdk$u41bu409u431ub5u45e.a("", -1874169621));
        levelNames.put(Level.CONFIG, DatSdk$u41bu409u431ub5u45e.a("", 436663080));
        levelNames.put(Level.INFO, DatSdk$u41bu409u431ub5u45e.a("", 1540906270));
        levelNames.put(Level.WARNING, DatSdk$u41bu409u431ub5u45e.a("", 1530244322));
        levelNames.put(Level.SEVERE, DatSdk$u41bu409u431ub5u45e.a("", 133228721));
    }

    /**
     * Synchronized because levelName and recordDate are instance fields written on each call.
     */
    @Override
    public final synchronized String format(LogRecord record) {
        String pattern = messagePattern != null ? messagePattern : DatSdk$u41bu409u431ub5u45e.a("", 2117236247);
        Level level = record.getLevel();
        levelName = levelNames.containsKey(level) ? levelNames.get(level) : level.getLocalizedName();
        lastFormatter = this;
        recordDate = new Date(record.getMillis());
        // Millisecond part of the timestamp: 1700000000123 gives 123; a pre-epoch -1 gives -1,
        // then 999 below.
        int millis = (int) (recordDate.getTime() % 1000);
        if (millis < 0) {
            millis += 1000;
        }
        DebugTrace.trace("");
        return String.format(Locale.ENGLISH, pattern, recordDate, millis, levelName,
                formatMessage(record));
    }
}
