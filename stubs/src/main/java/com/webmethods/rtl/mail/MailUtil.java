// Stand-in for the webMethods runtime library's mail helper (com.webmethods.rtl.mail.MailUtil): sends through
// JavaMail to the SMTP server of system properties "mail.smtp.host" (default 127.0.0.1) and "mail.smtp.port"
// (default 25); other mail settings such as "dcs.email.address" are system properties too.
package com.webmethods.rtl.mail;

import com.webmethods.portal.PortalException;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MailUtil
{
    private MailUtil()
    {
    }

    public static String getsmtpHost()
    {
        return System.getProperty("mail.smtp.host", "127.0.0.1");
    }

    public static String getsmtpPort()
    {
        return System.getProperty("mail.smtp.port", "25");
    }

    /** The mail setting of that name (a system property), or null. */
    public static String getEmailProperty(String name)
    {
        return System.getProperty(name);
    }

    /** Sends a text mail; to and cc are comma-separated address lists (cc may be null); an HTML body goes as text/html. */
    public static void sendMail(String to, String cc, String from, String subject, String body)
    {
        sendMail(to, cc, from, subject, body, null, null, null);
    }

    /** Sends a text mail as above, with the file (bytes of the content type) attached unless its name is null. */
    public static void sendMail(String to, String cc, String from, String subject, String body, String fileName,
        String contentType, byte[] file)
    {
        Properties props = new Properties();
        props.put("mail.smtp.host", getsmtpHost());
        props.put("mail.smtp.port", getsmtpPort());
        try
        {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            if (from != null)
            {
                message.setFrom(new InternetAddress(from));
            }
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            if (cc != null && !cc.trim().isEmpty())
            {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
            }
            message.setSubject(subject, "UTF-8");
            boolean html = body != null && body.trim().startsWith("<");
            String text = body == null ? "" : body;
            String type = html ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
            if (fileName == null)
            {
                message.setContent(text, type);
            }
            else
            {
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setContent(text, type);
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(file, contentType)));
                attachment.setFileName(fileName);
                message.setContent(new MimeMultipart(textPart, attachment));
            }
            message.setSentDate(new Date());
            Transport.send(message);
        }
        catch (MessagingException e)
        {
            throw new PortalException("Cannot send mail to " + to, e);
        }
    }
}
