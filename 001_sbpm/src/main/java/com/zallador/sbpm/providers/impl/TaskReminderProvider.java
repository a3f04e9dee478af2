/*
 * Sends a task reminder e-mail as a multipart/alternative message made of an HTML summary of the
 * task and an iCalendar meeting request. sendReminder first calls setUp, which builds the SMTP
 * properties and stores the task id and its fetched ITaskInfo in instance fields.
 * getReminderSubject and buildHtmlContentPart read those fields, so setUp must run first, and an
 * instance keeps the state of its last call. User ids are turned into addresses through the portal
 * directory. Sending first uses the default content handlers and, on a MessagingException, retries
 * once with DchFactory installed as the DataHandler content-handler factory for the whole JVM.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.ITaskReminderProvider;
import com.zallador.sbpm.model.IConstants;
import com.sun.mail.handlers.multipart_mixed;
import com.sun.mail.handlers.text_html;
import com.sun.mail.handlers.text_plain;
import com.webmethods.caf.faces.data.email.MockEmailTransport;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.ITaskServiceProvider;
import com.webmethods.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.mail.MailUtil;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *  Task Reminder Provider
 */
public class TaskReminderProvider implements ITaskReminderProvider
{  
    String taskID;  
    ITaskInfo taskInfo;   
    /**
     * Static, so the factory object and the flag below are shared by every instance; the JavaBeans
     * Activation Framework lets the DataHandler factory be set only once per JVM, and the flag
     * keeps it from being set again.
     */
    static DchFactory dch;
    private static boolean isDchFactorySet = false;
    /**
     * Seconds are written as a literal "00", so a start of 14:05 UTC on a day renders with the
     * time part "T140500"; the time zone is forced to UTC in buildCalendarPart before each use.
     */
    private  SimpleDateFormat iCalendarDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'");
    
    /**
     * Creates the shared factory on first use and reuses it afterwards.
     */
    private DchFactory getDchFactory() {   
    	if (dch == null) {
              dch = new DchFactory();
        }
        return dch;    
    }
    
    public void sendReminder(String userID,String[] recipient,Date date,String taskID) throws SbpmException, BCLocalizedException   {   
        Properties props =  setUp(userID,taskID);             
        // setUp leaves taskInfo null when the task lookup fails, and that becomes a localized
        // not-found error here.
        if (taskInfo == null) {
        	throw new BCLocalizedException("SBPAPII0003",ProviderHelper.getUserLocale(userID));
        }
        
        InternetAddress emailAddress=null;
        try {
        	// The sender address and its display name both come from mail configuration
        	// properties.
        	emailAddress = new  InternetAddress(MailUtil.getEmailProperty("dcs.email.address"),MailUtil.getEmailProperty("dcs.email.from"));
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
        
        String fromAddress = emailAddress.toString();
        // The subject is "Task Reminder: " followed by the name, custom id and task id combination
        // built by getReminderSubject.
        String subject = "Task Reminder: " + getReminderSubject();  
        MimeMessage message = null;
        Multipart multipart = null;
        // The session is configured only with the SMTP host and port from setUp.
        Session session = Session.getInstance(props);
        
        try {  
            // The message headers and recipients are built first, then the alternative body, and
            // both are handed to sendMessage.
            message = buildReminderMessage(session,fromAddress, subject, recipient);  
            multipart = buildReminderContent(fromAddress, date);    
            sendMessage(session, (MimeMultipart) multipart, message, false);  
        }catch(AddressException e) {  
        	e.printStackTrace();
        	Debug.warn(e);
        	throw new BCLocalizedException("SBPAPII0018",ProviderHelper.getUserLocale(userID));        
        }catch (MessagingException e) {  
                
            // Any other MessagingException triggers one retry with the custom content-handler
            // factory; if the retry fails, its cause is wrapped when present, otherwise the first
            // exception.
            try {         	
                sendMessage(session, (MimeMultipart) multipart, message, true);  
            }   
            catch(Exception e2)  {  
            	e2.printStackTrace();
            	Debug.warn(e);
        		throw new SbpmException(e2.getCause() != null ? e2.getCause() : e);        
            }  
        }catch(Exception e)  {  
        	// Any other failure, including errors while building the message, becomes a localized
        	// error in the user's locale.
        	e.printStackTrace();
        	Debug.warn(e);
        	throw new BCLocalizedException("SBPAPII0019",ProviderHelper.getUserLocale(userID));        
        } 
    }   
          
    /**
     * Besides returning the SMTP properties, this stores taskID and taskInfo on the instance for
     * the subject and HTML builders.
     */
    Properties setUp(String userID,String taskID) {    
        String host = MailUtil.getsmtpHost();       
        getEmailAddress(userID);      
        Properties props = new Properties();  
        props.put("mail.smtp.host", host);    
        props.put("mail.smtp.port", MailUtil.getsmtpPort());    
        this.taskID = taskID;
        taskInfo = getTaskInfoFromTask(this.taskID);      
        return props;    
    }  
    
    String getReminderSubject()   {    
        String taskName   = taskInfo.getName();    
        String customID = taskInfo.getCustomTaskID();    
        // Empty parts are dropped and the rest are joined with " | ", always ending in the task
        // id: name "Review", custom id "C1", id "42" gives "Review | C1 | 42"; an empty name gives
        // "C1 | 42"; both empty gives "42".
        return ((!StringTools.isEmpty(taskName))?((!StringTools.isEmpty(customID))?taskName + " | " + customID + " | " + taskID:taskName + " | " + taskID):((!StringTools.isEmpty(customID))?customID + " | " + taskID:taskID));    
    }  
    
      
    MimeMessage buildReminderMessage(Session session,String fromAddress,String subject,String[] recipient) throws Exception    {    
        MimeMessage message = new MimeMessage( session );    
        message.setFrom( new InternetAddress( fromAddress ) );    
        message.setSubject( subject );    
        // Each entry is a user id looked up in the directory, and its e-mail address is added as a
        // TO recipient.
        for(int i=0;i<recipient.length;i++) {          
            String recipientEmail = getEmailAddress(recipient[i]);    
            message.addRecipient( Message.RecipientType.TO, new InternetAddress( recipientEmail) );    
        }    
             
        return message;    
    }  
    
    void sendMessage(Session session,MimeMultipart multipart,MimeMessage message, boolean useCustomDch) throws MessagingException  {    
        if (useCustomDch)  {    
            // Create a DataHandler for the multipart/alternative part    
            DataHandler handler = new DataHandler( multipart, "multipart/alternative" );    
            // The factory is installed only on the first retry in the JVM; later retries reuse the
            // factory already in place.
            if(!isDchFactorySet)  {    
                    DataHandler.setDataContentHandlerFactory(getDchFactory());    
                    isDchFactorySet = true;   
            }    
          
            message.setDataHandler( handler );    
        } 
        // saveChanges updates the MIME headers to match the content before the message is sent.
        message.setContent( multipart,"multipart/alternative");   
        message.saveChanges();   
        // A transport supplied by MockEmailTransport is used when present; otherwise the message
        // goes through the static Transport.send using the session's SMTP settings.
        Transport transport = MockEmailTransport.getMockTransport();   
        if ( transport != null )   {    
            transport.sendMessage( message, message.getAllRecipients() );    
        }   
        else {    
            Transport.send(message);    
        }    
   }   
    
   Multipart buildReminderContent(String fromAddress, Date date) throws Exception  {  
	   MimetypesFileTypeMap mimetypes = (MimetypesFileTypeMap) MimetypesFileTypeMap.getDefaultFileTypeMap();   
       MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();   
       // Maps text/calendar to the text_plain handler in the process-wide default mailcap so the
       // calendar part can be written out as text.
       mc.addMailcap("text/calendar;; x-java-content-handler=com.sun.mail.handlers.text_plain");   
       CommandMap.setDefaultCommandMap(mc);  
       
       
       
       // Holds two alternatives: the HTML summary first, then the calendar request.
       Multipart multipart = new MimeMultipart("alternative");   
       BodyPart messageBodyPart = buildHtmlContentPart();   
       multipart.addBodyPart( messageBodyPart );   
       BodyPart calendarPart = buildCalendarPart(fromAddress, date);   
       multipart.addBodyPart( calendarPart );   
       return multipart;   
   }  
   
   public String getEmailAddress(String userId){
    	
    	try {
    	
    	      // The address is resolved in steps: user principal URI, directory principal, the
    	      // directory service that owns it, the attribute that service maps to "email", and
    	      // that attribute's value.
    	      IURI uri = TaskHelper.lookupPrincipal(userId,IConstants.TYPE_USER); 
    	      IDirSystem dirSystem = (IDirSystem) PortalSystem.getDirectoryProvider(); 
    	      IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(uri); 
    	      // Returns null when no principal exists, but an empty string when any step throws.
    	      if (principal == null) 
    	      { 
    	    	  Debug.warn("No principal found with id:" + userId);  
    	    	  return null; 
    	      } 
    	      IThingID serviceID = principal.getDirectoryServiceThingID(); 
    	      IDirService dirService = dirSystem.getDirectoryServiceFromThingID(serviceID); 
    	      String realProp = (String)dirService.getDirConfig().getCommonUserAttributeMap().get("email"); 
    	        
    	      return (String) dirService.getAttribute(principal.getDirectoryURI(), realProp); 
    	   } catch(Exception e) {
    		   Debug.warn(e.toString()); 
    		   return "";
    	   } 
    }

   
   private BodyPart buildHtmlContentPart() throws MessagingException
   {
	   MimeBodyPart reminderContentPart = new MimeBodyPart();
	   String expiryDateContent = "";
	   // The expiry row is filled only when a non-empty expiry date is present; otherwise the row
	   // is left empty.
	   if(taskInfo.getExpireDate() != null && !taskInfo.getExpireDate().equals("")) {
		   expiryDateContent = "<td> Expiry Date:</td><td>"+escapeHtml(String.valueOf(taskInfo.getExpireDate()))+"</td>";
	   }
	   // A mandatory flag of 0 prints "false" and any other value prints "true".
	   String isMandatoryContent = (taskInfo.getIsMandatory() == 0)?"false":"true";
	   String taskScheduledDateContent = (taskInfo.getTaskScheduleDate()!=null)?escapeHtml(taskInfo.getTaskScheduleDate().toString()):"";
	   // Task text values go through escapeHtml, and the accepted-by and assigned-to lists are
	   // first joined with commas.
	   String content="<font size=\"4\"><b></b></font><br/><font size=\"3\">" +
				" <table style=\"padding-left:10px;\"><tbody>"+
				 " <tr>" +
			     "  <td width=\"50%\"> Name:</td><td>"+escapeHtml(taskInfo.getName())+"</td>" +
			     " </tr>"+
			     " <tr>" +
			     "  <td width=\"50%\"> Description:</td><td>\t"+escapeHtml(taskInfo.getDescription())+"</td>" +
			     " </tr>"+
			     "<tr>" +
			     "  <td> Status:</td><td>"+escapeHtml(String.valueOf(taskInfo.getStatus()))+"</td>" +
			     " </tr>"+
			     "<tr>" +
			     "  <td> Accepted By:</td><td>"+escapeHtml(toCSVString(taskInfo.getAcceptedByList()))+"</td>" +
			     " </tr>"+
			     "<tr>" +
			     "  <td> Assigned To:</td><td>"+escapeHtml(toCSVString(taskInfo.getAssignedToList()))+"</td>" +
			     " </tr>"+ 
			     "<tr>" +
			     "  <td> Is Mandatory:</td><td>"+ isMandatoryContent+"</td></font>" +
			     " </tr>"+ 
			     "<tr>" +
			     "  <td> Task Scheduled Date:</td><td>"+taskScheduledDateContent+"</td></font>" +
			     " </tr>"+
			     "<tr>"+ expiryDateContent + 
			     " </tr></tbody></table></font>";
	   reminderContentPart.setContent(content, "text/html; charset=utf-8");
	   return reminderContentPart;
   }

   /**
    * Replaces the five HTML-special characters with entities: a<b & "c" becomes a&lt;b &amp;
    * &quot;c&quot;; a null value gives the text "null".
    */
   private static String escapeHtml(String value) {
	   if (value == null) {
		   return "null";
	   }
	   StringBuilder sb = new StringBuilder(value.length());
	   for (int i = 0; i < value.length(); i++) {
		   char c = value.charAt(i);
		   switch (c) {
			   case '<': sb.append("&lt;"); break;
			   case '>': sb.append("&gt;"); break;
			   case '&': sb.append("&amp;"); break;
			   case '"': sb.append("&quot;"); break;
			   case '\'': sb.append("&#39;"); break;
			   default: sb.append(c);
		   }
	   }
	   return sb.toString();
   }
   
    private BodyPart buildCalendarPart(String fromAddress, Date scheduledDate) throws Exception  {  
    	  BodyPart calendarPart = new MimeBodyPart();  
    	  // The event runs from the given date to 15 minutes later, computed on a UTC calendar.
    	  Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );  
    	  cal.setTime( scheduledDate);  
    	  Date start = cal.getTime();  
    	  cal.add( Calendar.MINUTE, 15 );  
    	  Date end = cal.getTime();  
    	  Date uniqueDate = new Date();  
    	  // The event UID is built from the current clock time at one-second resolution, followed
    	  // by the month number again.
    	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssM");  
    	  String uniqueString = sdf.format(uniqueDate);   
    	  // The formatter is set to UTC so the times match the "Z" suffix added after each one.
    	  iCalendarDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );   
    	  // DTSTAMP and DTSTART both use the start time, the sender address is both organizer and
    	  // attendee, and the alarm fires 15 minutes before the start.
    	  String calendarContent = "BEGIN:VCALENDAR\n" + "METHOD:REQUEST\n" +"PRODID: BCP - Reminder\n" + "VERSION:2.0\n" +   
    			"BEGIN:VEVENT\n" + "DTSTAMP:" + iCalendarDateFormat.format( start ) + "Z\n" + "DTSTART:" + iCalendarDateFormat.format( start ) + "Z\n" +  
    			"DTEND:" + iCalendarDateFormat.format( end ) + "Z\n" + "SUMMARY:Meeting request\n"+"UID:"+uniqueString+"\n" +  
    			"ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:"+fromAddress+"\n" +  
    			"ORGANIZER:MAILTO:"+fromAddress+"\n" + "LOCATION:Example Corp, Example City\n" +  
    			"DESCRIPTION:Task Reminder Notification\n" + "SEQUENCE:0\n" + "PRIORITY:5\n" +  
    			"CLASS:PUBLIC\n" + "STATUS:CONFIRMED\n" + "TRANSP:OPAQUE\n" + "BEGIN:VALARM\n" +   
    			"ACTION:DISPLAY\n" + "DESCRIPTION:REMINDER\n" + "TRIGGER;RELATED=START:-PT00H15M00S\n"+   
    			"END:VALARM\n" +"END:VEVENT\n" + "END:VCALENDAR";   
    	  // Marks this part as a calendar message for mail clients that read the Content-Class
    	  // header.
    	  calendarPart.addHeader("Content-Class", "urn:content-classes:calendarmessage"); 
    	  calendarPart.setContent( calendarContent ,"text/calendar;method=REQUEST;charset=utf-8" );  
    	  return calendarPart;  
    } 
    
    public ITaskInfo getTaskInfoFromTask(String taskID)   {    
        // Lookup failures are logged and give null, which sendReminder reports as task not found.
        ITaskServiceProvider taskServiceProvider = TaskServiceProviderFactory.getTaskServiceProvider();   
        ITaskInfo taskInfo = null;   
        try {    
        	taskInfo = taskServiceProvider.getTaskInfo(taskID);    
        }
        catch(Exception e)  {
        	e.printStackTrace();
        	Debug.warn(e);    
        }    
       return taskInfo;    
     }  
  
    /**
     * Joins the entries with bare commas and no quoting, so {"a","b"} gives "a,b" and an empty
     * array gives "".
     */
    public String toCSVString(String[] stringArray) {
    	StringBuilder csvString = new StringBuilder();
		for (int count = 0; count < stringArray.length; count++) {
			if(count > 0) csvString.append(",");
			csvString.append(stringArray[count]);
		}
		return csvString.toString();	
    }
   /**
    * Supplies the JavaMail handlers for plain text and calendar, multipart mixed and alternative,
    * and HTML, and returns null for any other type.
    */
   class DchFactory implements DataContentHandlerFactory  {    
        public DataContentHandler createDataContentHandler(String mimeType)  {    
            // Lowercasing with a fixed English locale makes the type match case-insensitive
            // whatever the default locale is.
            mimeType = mimeType.toLowerCase(Locale.ENGLISH);    
            if("text/plain".equals(mimeType) || "text/calendar".equals(mimeType)) {    
            	return new text_plain();    
            } 
            if("multipart/mixed".equals(mimeType) || "multipart/alternative".equals(mimeType))   {    
            	return new multipart_mixed();    
            }    
            if("text/html".equals(mimeType)) {    
            	return new text_html();   
            }   
            return null;    
        }    
    }  
}
