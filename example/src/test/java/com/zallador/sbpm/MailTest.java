/*
 * Sends task reminders and plain mail to an in-process GreenMail SMTP server and checks what
 * arrives. Setup starts the server on port 0, reads the bound port back into mail.smtp.port, sets
 * the sender address and display name through system properties, adds users with good, missing and
 * invalid addresses, and registers a task type. Each test starts with empty mailboxes, creates
 * tasks through the task business policy where needed, then checks recipients, sender, subject,
 * HTML body, calendar part or the localized error message. Teardown stops the server and clears
 * the four properties.
 */
package com.zallador.sbpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.providers.impl.EmailProvider;
import com.zallador.sbpm.providers.impl.TaskReminderProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 11: task reminders and plain mail, sent through SMTP (GreenMail) to users of the host directory. */
class MailTest
{
    /**
     * This fixed instant is passed to every reminder call. The calendar part is expected to start
     * at it and end fifteen minutes later.
     */
    private static final Date REMINDER = new Date(1767270600000L); // 2026-01-01T12:30Z
    private static GreenMail smtp;
    /**
     * This is the URI of the type registered in setup, and every task made by createTask uses it.
     */
    private static IURI taskType;

    @BeforeAll
    static void start() throws Exception
    {
        BundleHost.start();
        // Port 0 leaves the port choice to the server, so the actual port is read back below.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        // The reminder test expects the From header to combine the display name with the address,
        // while the plain mail test expects the address alone.
        System.setProperty("dcs.email.address", "console@example.com");
        System.setProperty("dcs.email.from", "Business Console");
        DirectoryStore dir = DirectoryStore.getInstance();
        dir.addUser(null, "mt_alice", "Alice", "Mail", "alice@example.com");
        dir.addUser(null, "mt_bob", "Bob", "Mail", "bob@example.com");
        // One user has no address and the other has an invalid one. The failure tests depend on
        // both.
        dir.addUser(null, "mt_nomail", "No", "Mail", null);
        dir.addUser(null, "mt_badmail", "Bad", "Mail", "bad address");
        taskType = TaskEngine.getInstance().addTaskType("mailtest.reminder", "Reminder type", "mailtest", "Mail test", null).getURI();
    }

    @AfterAll
    static void stop()
    {
        smtp.stop();
        // The properties are cleared so other test classes in the same JVM do not send to this
        // stopped server.
        for (String name : new String[] { "mail.smtp.host", "mail.smtp.port", "dcs.email.address", "dcs.email.from" })
        {
            System.clearProperty(name);
        }
    }

    @BeforeEach
    void purge() throws Exception
    {
        // The mailboxes are emptied before each test, so message counts start at zero.
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    void reminderGoesToTheRecipientsWithTheTaskAndTheReminderDates() throws Exception
    {
        Date expires = new Date(1893456000000L); // 2030-01-01T00:00Z
        String taskID = createTask("Approve order", "PO-7", expires);

        new TaskReminderProvider().sendReminder("mt_alice", new String[] { "mt_alice", "mt_bob" }, REMINDER, taskID);

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length); // one delivery per recipient
        MimeMessage mail = received[0];
        // One message lists both recipients in TO, while GreenMail keeps a copy for each
        // recipient.
        assertEquals(Arrays.asList("alice@example.com", "bob@example.com"), addresses(mail.getRecipients(Message.RecipientType.TO)));
        assertEquals("Business Console <console@example.com>", mail.getFrom()[0].toString());
        assertEquals("Task Reminder: Approve order | PO-7 | " + taskID, mail.getSubject());
        // Part 0 holds the HTML body and part 1 holds the calendar invitation.
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        String html = GreenMailUtil.getBody(parts.getBodyPart(0));
        assertTrue(html.contains("Name:</td><td>Approve order</td>"), html);
        // The expected markup includes a tab before the description text.
        assertTrue(html.contains("Description:</td><td>\tCheck the order</td>"), html);
        assertTrue(html.contains("Is Mandatory:</td><td>true"), html);
        // The expiry is expected exactly as Date.toString prints it, which depends on the JVM's
        // default zone, so the expected text is built the same way.
        assertTrue(html.contains("Expiry Date:</td><td>" + expires + "</td>"), html);
        String calendar = GreenMailUtil.getBody(parts.getBodyPart(1));
        // DTSTART is the reminder instant in UTC, and DTEND is fifteen minutes later.
        assertTrue(calendar.contains("DTSTART:20260101T123000Z"), calendar);
        assertTrue(calendar.contains("DTEND:20260101T124500Z"), calendar);
        assertTrue(parts.getBodyPart(1).getContentType().contains("method=REQUEST"), parts.getBodyPart(1).getContentType());
    }

    @Test
    void reminderOfATaskWithoutCustomIdAndExpiryLeavesThemOut() throws Exception
    {
        // Without a custom id, the subject is "name | task id", for example "Check stock | 42",
        // instead of "name | custom id | task id". Without an expiry, the body leaves that row
        // out.
        String taskID = createTask("Check stock", null, null);

        new TaskReminderProvider().sendReminder("mt_alice", new String[] { "mt_bob" }, REMINDER, taskID);

        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Task Reminder: Check stock | " + taskID, mail.getSubject());
        assertFalse(GreenMailUtil.getBody(((MimeMultipart) mail.getContent()).getBodyPart(0)).contains("Expiry Date"));
    }

    @Test
    void reminderFailsWithoutUsableRecipientsAndSendsNothing()
    {
        String taskID = createTask("Ship order", null, null);
        TaskReminderProvider reminders = new TaskReminderProvider();

        // A single invalid address fails the whole reminder, even though the other recipient is
        // valid.
        BCLocalizedException bad = assertThrows(BCLocalizedException.class,
            () -> reminders.sendReminder("mt_alice", new String[] { "mt_bob", "mt_badmail" }, REMINDER, taskID));
        assertEquals("The reminder could not be sent: a mail address is not valid.", bad.getMessage());
        // A recipient list left with no address gives the generic message. An unknown task id
        // gives its own message.
        BCLocalizedException none = assertThrows(BCLocalizedException.class,
            () -> reminders.sendReminder("mt_alice", new String[] { "mt_nomail" }, REMINDER, taskID));
        assertEquals("The reminder could not be sent.", none.getMessage());
        assertEquals("The task could not be found.", assertThrows(BCLocalizedException.class,
            () -> reminders.sendReminder("mt_alice", new String[] { "mt_bob" }, REMINDER, "no.such.task")).getMessage());
        // None of the three failed calls delivered anything.
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void mailGoesToUsersByTheirDirectoryAddressAndToPlainAddresses() throws Exception
    {
        // The recipients mix a user id, which is resolved to its directory address, with a literal
        // address that is used as given.
        new EmailProvider().sendMail("mt_alice", new String[] { "mt_bob", "carol@example.com" }, "Quarter close", "Please review.");

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length);
        MimeMessage mail = received[0];
        assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), addresses(mail.getRecipients(Message.RecipientType.TO)));
        assertEquals("console@example.com", mail.getFrom()[0].toString());
        assertEquals("Quarter close", mail.getSubject());
        // The plain mail body arrives as the given text alone.
        assertEquals("Please review.", GreenMailUtil.getBody(mail));
    }

    @Test
    void mailSkipsUsersWithoutAddressAndFailsWhenNoneIsLeft() throws Exception
    {
        EmailProvider mail = new EmailProvider();

        // The user without an address and the unknown name are skipped, so only one message is
        // delivered.
        mail.sendMail("mt_alice", new String[] { "mt_nomail", "nobody", "mt_bob" }, "Hello", "Hi");
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals(Arrays.asList("bob@example.com"), addresses(received[0].getAllRecipients()));

        // A blank entry counts as no recipient at all, and it gives a different message from the
        // case where every recipient is skipped.
        assertEquals("Select at least one recipient for the mail.",
            assertThrows(BCLocalizedException.class, () -> mail.sendMail("mt_alice", new String[] { " " }, "s", "b")).getMessage());
        assertEquals("The mail could not be sent.",
            assertThrows(BCLocalizedException.class, () -> mail.sendMail("mt_alice", new String[] { "mt_nomail", "nobody" }, "s", "b"))
                .getMessage());
        // The count is still the one message from the first send, so neither failed call delivered
        // anything.
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    void mailFailsForABadAddressOrAnUnreachableServer()
    {
        EmailProvider mail = new EmailProvider();

        // An invalid address fails the send even when another recipient is valid.
        assertThrows(BCLocalizedException.class, () -> mail.sendMail("mt_alice", new String[] { "mt_bob", "mt_badmail" }, "s", "b"));
        // The real port is saved, pointed at a closed port and restored in finally, so later tests
        // reach the server again.
        String port = System.getProperty("mail.smtp.port");
        System.setProperty("mail.smtp.port", "1"); // nothing listens there
        try
        {
            assertEquals("The mail could not be sent.",
                assertThrows(BCLocalizedException.class, () -> mail.sendMail("mt_alice", new String[] { "mt_bob" }, "s", "b")).getMessage());
        }
        finally
        {
            System.setProperty("mail.smtp.port", port);
        }
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    /**
     * A null custom id or expiry is still put into the map. The mandatory flag is given as 1,
     * which the reminder body shows as true. The task is created as its assignee, and its database
     * id is returned as a string.
     */
    private static String createTask(String name, String customID, Date expires)
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", name);
        properties.put("description", "Check the order");
        properties.put("customTaskID", customID);
        properties.put("assignedToList", new String[] { "mt_alice" });
        properties.put("isMandatory", 1);
        properties.put("expireDate", expires);
        ITaskBizPolicy tasks = (ITaskBizPolicy) ((IBizPolicyManager) PortalSystem.getBizPolicyProvider()).getBizPolicy("task");
        IThingID task = (IThingID) tasks.createTask(ContextFactory.acquireContext("mt_alice"), taskType, properties);
        return String.valueOf(task.getDbID());
    }

    /**
     * The addresses are turned into strings in header order, so the comparisons check order as
     * well.
     */
    private static List<String> addresses(Address[] addresses)
    {
        List<String> list = new ArrayList<String>();
        for (Address a : addresses)
        {
            list.add(a.toString());
        }
        return list;
    }
}
