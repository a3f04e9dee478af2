package com.zallador.sbpm.exceptions;

import com.zallador.sbpm.constants.BCMessages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This captures the localized exception.
 *
 */
public class BCLocalizedException extends Exception
{
    private String message;
    private int status = 0;
    private static final long serialVersionUID = -5290643665460941079L;

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String Locale)
    {
        try
        {
            ResourceBundle bundle = BCMessages.getbundle(Locale);
            if (bundle == null)
            {
                bundle = BCMessages.getbundle("");
            }
            message = bundle.getString(key);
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
    public BCLocalizedException(String key, String Locale, int responseStatusCode)
    {
        try
        {
            ResourceBundle bundle = BCMessages.getbundle(Locale);
            if (bundle == null)
            {
                bundle = BCMessages.getbundle("");
            }
            message = bundle.getString(key);
            status = responseStatusCode;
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
    public BCLocalizedException(String key, String Locale, String[] params)
    {
        message = MessageFormat.format(BCMessages.getbundle(Locale).getString(key), (Object[]) params);
    }

    /**
     * Constructor
     *
     */
    public BCLocalizedException(String key, String Locale, String[] params, int responseStatusCode)
    {
        message = MessageFormat.format(BCMessages.getbundle(Locale).getString(key), (Object[]) params);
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
