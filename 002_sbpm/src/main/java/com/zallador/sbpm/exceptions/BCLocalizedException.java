/*
 * Exception whose message is resolved from a locale-specific resource bundle through BCMessages
 * when it is constructed, falling back to the raw key when no text is found. It also carries an
 * integer status, which the status-code constructors or setStatus can set.
 */
package com.zallador.sbpm.exceptions;

import com.zallador.sbpm.constants.BCMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This captures the localized exception.
 *
 */
public class BCLocalizedException extends Exception
{
    private String message;
    /**
     * Stays 0 unless a status-code constructor or setStatus assigns it.
     */
    private int status = 0;
    private static final long serialVersionUID = -5290643665460941079L;

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String locale)
    {
        try
        {
            ResourceBundle bundle = BCMessages.getbundle(locale);
            if (bundle == null)
            {
                // No bundle for the requested locale, so BCMessages.getbundle is retried with an
                // empty locale string.
                bundle = BCMessages.getbundle("");
            }
            // With no bundle at all, the key itself becomes the message; a key absent from the
            // bundle makes getString throw, which is caught below.
            message = bundle == null ? key : bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            message = key;
        }
    }

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String locale, int responseStatusCode)
    {
        this(key, locale);
        status = responseStatusCode;
    }

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String locale, String[] params)
    {
        // Lookup, fallback and parameter substitution are all left to
        // BCMessages.getLocalizedString; no MissingResourceException is caught here.
        message = BCMessages.getLocalizedString(key, locale, params);
    }

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String locale, String[] params, int responseStatusCode)
    {
        this(key, locale, params);
        status = responseStatusCode;
    }

    /**
     * Get Message
     *
     */
    @Override
    public String getMessage()
    {
        return message;
    }

    /**
     * Get status
     *
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Set status
     *
     */
    public void setStatus(int status)
    {
        this.status = status;
    }
}
