/*
 * Exception whose message comes from a ResourceBundle fetched once from the OSGi service registry
 * and shared by all instances. Each constructor treats its string, or the cause's message, as a
 * bundle key. Some constructors fall back to the raw text when the key is missing. The variadic
 * ones instead fill MessageFormat placeholders and let a missing key escape.
 */
package com.zallador.sbpm.exceptions;

import com.zallador.sbpm.Activator;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.osgi.framework.ServiceReference;

public class SbpmException extends Exception
{

    private static final long serialVersionUID = 1L;

    /**
     * Kept here and returned by getMessage, because super() is called without a message, so
     * Throwable's own detail stays null.
     */
    private String message;

    private static ResourceBundle rbundle;

    /**
     * Runs once, when the class is first used, so Activator.getContext() must already be available
     * by then.
     */
    static
    {
        ServiceReference reference = Activator.getContext().getServiceReference(ResourceBundle.class.getName());
        rbundle = (ResourceBundle) Activator.getContext().getService(reference);
    }

    public SbpmException(String message)
    {
        super();

        try
        {
            this.message = rbundle.getString(message);
        }
        catch (MissingResourceException mre)
        {
            this.message = message;
        }
    }

    public SbpmException(String message, Object... elements)
    {
        super();

        // Elements fill the {0}, {1} placeholders, so the pattern "Task {0} failed" with "42"
        // gives "Task 42 failed". A missing key throws MissingResourceException out of the
        // constructor.
        this.message = MessageFormat.format(rbundle.getString(message), elements);
    }

    public SbpmException(Throwable cause, Object... elements)
    {
        super();

        // The cause's message serves only as the lookup key; the cause itself is not attached.
        this.message = MessageFormat.format(rbundle.getString(cause.getMessage()), elements);

    }

    public SbpmException(Throwable cause)
    {
        if (cause instanceof SbpmException)
        {
            // An SbpmException's message is already resolved, so it is copied rather than looked
            // up again.
            this.message = cause.getMessage();
        }
        else
        {
            try
            {
                // Guards the lookup, since ResourceBundle.getString rejects a null key.
                if (cause.getMessage() == null)
                {
                    this.message = "Throwable message body was empty";
                }
                else
                {
                    this.message = rbundle.getString(cause.getMessage());
                }
            }
            catch (MissingResourceException mre)
            {
                // An unknown key keeps the cause's original message text.
                this.message = cause.getMessage();
            }
        }
    }

    @Override
    public String getMessage()
    {
        return message;
    }

}
