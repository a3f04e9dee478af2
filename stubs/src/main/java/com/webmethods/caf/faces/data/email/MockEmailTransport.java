// Stand-in for the CAF test mail transport (com.webmethods.caf.faces.data.email.MockEmailTransport): when system
// property "mail.mock.transport" is "true" it hands out a transport that keeps sent messages in memory instead
// of sending them; otherwise there is none and callers send through SMTP.
package com.webmethods.caf.faces.data.email;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

public class MockEmailTransport extends Transport
{
    public static final String MOCK_PROPERTY = "mail.mock.transport";

    private static final List<Message> SENT = Collections.synchronizedList(new ArrayList<Message>());

    public MockEmailTransport(Session session)
    {
        super(session, new URLName("mock", "localhost", -1, null, null, null));
    }

    /** The recording transport when mail is mocked, else null. */
    public static Transport getMockTransport()
    {
        return Boolean.getBoolean(MOCK_PROPERTY) ? new MockEmailTransport(Session.getInstance(new Properties())) : null;
    }

    /** The messages sent through mock transports so far, oldest first. */
    public static List<Message> getSentMessages()
    {
        synchronized (SENT)
        {
            return new ArrayList<Message>(SENT);
        }
    }

    /** Records the message; SendFailedException when there are no recipients. */
    @Override
    public void sendMessage(Message message, Address[] addresses) throws MessagingException
    {
        if (addresses == null || addresses.length == 0)
        {
            throw new SendFailedException("No recipient addresses");
        }
        SENT.add(message);
    }

    @Override
    protected boolean protocolConnect(String host, int port, String user, String password)
    {
        return true;
    }
}
