package com.zallador.sbpm.apihelper;

import com.zallador.sbpm.model.SessionHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

/**
 * Date, time and time-zone helpers for the current user.
 * <p>
 * A user's date format, time format and time zone are taken from the user's HTTP session
 * (attributes "currentUserDateFormat", "currentUserTimeFormat" and "currentUserTimeZone", the
 * names under which they are published to the UI) when the session bound to the current thread
 * belongs to that user; otherwise the defaults apply: {@value #DEFAULT_DATE_FORMAT},
 * {@value #DEFAULT_TIME_FORMAT} and the JVM's default time zone.
 * <p>
 * AgileApps (case management) time stamps are ISO 8601 ({@value #CASE_DATE_FORMAT});
 * AgileApps workflow (BPM) time stamps carry no zone and are read as UTC.
 */
public final class UserHelper
{
    /** The AgileApps date-time pattern. */
    public static final String CASE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** Date format used when the user has none. */
    public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";

    /** Time format used when the user has none. */
    public static final String DEFAULT_TIME_FORMAT = "hh:mm a";

    private static final String SESSION_USER_ID = "currentUserID";

    private static final String SESSION_DATE_FORMAT = "currentUserDateFormat";

    private static final String SESSION_TIME_FORMAT = "currentUserTimeFormat";

    private static final String SESSION_TIME_ZONE = "currentUserTimeZone";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** AgileApps record time stamps, most specific first; patterns without a zone are read as UTC. */
    private static final String[] CASE_PARSE_FORMATS = {
        CASE_DATE_FORMAT,
        "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ssXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss"
    };

    /** AgileApps workflow time stamps (no zone, read as UTC), most specific first. */
    private static final String[] CASE_WORKFLOW_PARSE_FORMATS = {
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "MM/dd/yyyy HH:mm:ss",
        "MM/dd/yyyy hh:mm a",
        "MM/dd/yyyy HH:mm"
    };

    /** java.util.Date#toString() */
    private static final String DATE_TO_STRING_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

    private UserHelper()
    {
    }

    /**
     * @return the AgileApps date-time pattern
     */
    public static String getCaseDateFormat()
    {
        return CASE_DATE_FORMAT;
    }

    /**
     * @param userId the user
     * @return the user's date pattern
     */
    public static String getUserDateFormat(String userId)
    {
        String format = getSessionValue(userId, SESSION_DATE_FORMAT);
        return isValidPattern(format) ? format : DEFAULT_DATE_FORMAT;
    }

    /**
     * @param userId the user
     * @return the user's time pattern
     */
    public static String getUserTimeFormat(String userId)
    {
        String format = getSessionValue(userId, SESSION_TIME_FORMAT);
        return isValidPattern(format) ? format : DEFAULT_TIME_FORMAT;
    }

    /**
     * @param userId the user
     * @return the ID of the user's time zone (e.g. "Europe/Berlin")
     */
    public static String getUserTimeZone(String userId)
    {
        String zone = getSessionValue(userId, SESSION_TIME_ZONE);
        return zone != null ? zone : TimeZone.getDefault().getID();
    }

    /**
     * Formats a date with the user's date and time format, in the user's time zone.
     *
     * @param userId the user
     * @param date the date
     * @return the formatted date, or null if the date is null
     */
    public static String getFormattedTimeStamp(String userId, Date date)
    {
        if (date == null)
        {
            return null;
        }
        return getUserFormat(userId).format(date);
    }

    /**
     * Re-formats a time stamp for the user. A time stamp already in the user's format is returned
     * as it is; one in a known format (AgileApps, AgileApps workflow, {@link Date#toString()},
     * milliseconds since the epoch) is formatted like {@link #getFormattedTimeStamp(String, Date)};
     * anything else is returned unchanged.
     *
     * @param userId the user
     * @param timeStamp the time stamp
     * @return the formatted time stamp
     */
    public static String getFormattedTimeStamp(String userId, String timeStamp)
    {
        if (timeStamp == null || timeStamp.trim().isEmpty())
        {
            return timeStamp;
        }
        SimpleDateFormat userFormat = getUserFormat(userId);
        if (parse(userFormat, timeStamp.trim()) != null)
        {
            return timeStamp;
        }
        Date date = getDateFromCaseTimeStamp(userId, timeStamp);
        if (date == null)
        {
            date = getDateFromCaseWorkflowTimeStamp(userId, timeStamp);
        }
        if (date == null)
        {
            date = parse(newFormat(DATE_TO_STRING_FORMAT, Locale.US, TimeZone.getDefault()), timeStamp.trim());
        }
        return date != null ? userFormat.format(date) : timeStamp;
    }

    /**
     * Formats an AgileApps time stamp (record or workflow) for the user.
     *
     * @param userId the user
     * @param caseTimeStamp the AgileApps time stamp
     * @return the formatted time stamp, or the input unchanged if it cannot be read
     */
    public static String getFormattedCaseTimeStampFromString(String userId, String caseTimeStamp)
    {
        Date date = getDateFromCaseTimeStamp(userId, caseTimeStamp);
        if (date == null)
        {
            date = getDateFromCaseWorkflowTimeStamp(userId, caseTimeStamp);
        }
        return date != null ? getFormattedTimeStamp(userId, date) : caseTimeStamp;
    }

    /**
     * Reads an AgileApps record time stamp.
     *
     * @param userId the user
     * @param caseTimeStamp the time stamp
     * @return the date, or null if the time stamp is not in the AgileApps format
     */
    public static Date getDateFromCaseTimeStamp(String userId, String caseTimeStamp)
    {
        return parseAny(CASE_PARSE_FORMATS, caseTimeStamp);
    }

    /**
     * Reads an AgileApps workflow time stamp (no zone, read as UTC; also milliseconds since the epoch).
     *
     * @param userId the user
     * @param caseTimeStamp the time stamp
     * @return the date, or null if the time stamp is not in a workflow format
     */
    public static Date getDateFromCaseWorkflowTimeStamp(String userId, String caseTimeStamp)
    {
        if (caseTimeStamp == null)
        {
            return null;
        }
        String value = caseTimeStamp.trim();
        if (value.length() >= 10 && value.length() <= 18 && value.chars().allMatch(Character::isDigit))
        {
            return new Date(Long.parseLong(value));
        }
        return parseAny(CASE_WORKFLOW_PARSE_FORMATS, value);
    }

    private static SimpleDateFormat getUserFormat(String userId)
    {
        return newFormat(getUserDateFormat(userId) + " " + getUserTimeFormat(userId), Locale.getDefault(),
            TimeZone.getTimeZone(getUserTimeZone(userId)));
    }

    private static Date parseAny(String[] patterns, String value)
    {
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        String text = value.trim();
        for (String pattern : patterns)
        {
            Date date = parse(newFormat(pattern, Locale.US, UTC), text);
            if (date != null)
            {
                return date;
            }
        }
        return null;
    }

    /** Strict parse: the whole text must match. */
    private static Date parse(SimpleDateFormat format, String text)
    {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getErrorIndex() >= 0 || position.getIndex() != text.length())
        {
            return null;
        }
        return date;
    }

    private static SimpleDateFormat newFormat(String pattern, Locale locale, TimeZone timeZone)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setLenient(false);
        format.setTimeZone(timeZone);
        return format;
    }

    private static boolean isValidPattern(String pattern)
    {
        if (pattern == null || pattern.trim().isEmpty())
        {
            return false;
        }
        try
        {
            new SimpleDateFormat(pattern);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * Reads a user setting from the session bound to the current thread,
     * if that session is the given user's.
     */
    private static String getSessionValue(String userId, String attribute)
    {
        HttpSession session = SessionHelper.getUserSession();
        if (session == null)
        {
            return null;
        }
        try
        {
            Object sessionUser = session.getAttribute(SESSION_USER_ID);
            if (userId != null && sessionUser != null && !userId.equalsIgnoreCase(sessionUser.toString()))
            {
                return null;
            }
            Object value = session.getAttribute(attribute);
            if (value instanceof TimeZone)
            {
                return ((TimeZone) value).getID();
            }
            if (value == null || value.toString().trim().isEmpty())
            {
                return null;
            }
            return value.toString().trim();
        }
        catch (IllegalStateException invalidatedSession)
        {
            return null;
        }
    }
}
