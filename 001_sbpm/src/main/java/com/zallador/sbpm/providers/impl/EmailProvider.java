/*
 * Sends one email to a list of recipients, each given either as an email address or as a user ID.
 * A user ID is resolved to the address stored in the user's directory service. Entries that have
 * no address, or whose lookup throws PortalException, are logged and skipped. The usable addresses
 * are joined with commas, and an empty result raises SBPAPIE0002. Sending runs with the context
 * class loader switched to MailUtil's and then restored. A send failure raises the same code.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.IMailProvider;
import com.zallador.sbpm.model.IConstants;
import com.webmethods.portal.PortalException;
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

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailProvider implements IMailProvider
{
    public void sendMail(String currentUserID, String[] userIds, String subject, String messageBody) throws SbpmException,BCLocalizedException {
        StringBuilder toMail = new StringBuilder();
        if(StringTools.isEmptyString(userIds)) {throw new BCLocalizedException("SBPAPIE0001",ProviderHelper.getUserLocale(currentUserID));};
        for (String user : userIds) {
            String email = "";
            try {
                try {
                    // An entry that parses and validates as an address is used as it is, and any
                    // other entry is looked up as a user ID.
                    InternetAddress emailAddr = new InternetAddress(user);
                    emailAddr.validate();
                    email = user;
                } catch (AddressException e) {
                    email = getEmail(user);
                    if (StringTools.isEmpty(email)) {
                        Debug.info("No email configured for user:" + user);
                        // Skips the append below, so a user with no address adds no empty entry or
                        // stray comma.
                        continue;
                    }
                }
                toMail.append(email).append(',');
            } catch (PortalException e) {
                Debug.warn(e);
            }
        }
        String to=null;
        if(toMail.length()>1){
            // Removes the trailing comma, so "a@x,b@y," becomes "a@x,b@y".
            to = toMail.substring(0, toMail.length()-1);
        }
        if (StringTools.isEmpty(to)) {
            Debug.debug("No user has an Email Address. Email Not sent");
            throw new BCLocalizedException("SBPAPIE0002",ProviderHelper.getUserLocale(currentUserID));
        }
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try
        {
            // JavaMail finds its providers through the context class loader, so the loader is
            // switched to MailUtil's for the send, and finally puts back the caller's loader even
            // when sending throws.
            Thread.currentThread().setContextClassLoader(MailUtil.class.getClassLoader());
            // The sender address is read from the email property "dcs.email.address".
            MailUtil.sendMail(to, null, MailUtil.getEmailProperty("dcs.email.address"), subject, messageBody);
        }
        catch (Exception e)
        {
            Debug.warn(e);
            throw new BCLocalizedException("SBPAPIE0002",ProviderHelper.getUserLocale(currentUserID));
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(current);  // restore
        }



    }
	
    /**
     * Resolves the user to a directory URI and looks up the principal, returning null if there is
     * none. Otherwise it asks the directory service that owns the principal which of its
     * attributes holds "email", and reads that attribute.
     */
    private String getEmail(String user) throws PortalException
    {
        IURI uri = TaskHelper.lookupPrincipal(user, IConstants.TYPE_USER);
        IDirSystem dirSystem = (IDirSystem) PortalSystem.getDirectoryProvider();
        IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(uri);
        if (principal == null)
        {
            Debug.warn("No principal found with id:" + user);
            return null;
        }
        IThingID serviceID = principal.getDirectoryServiceThingID();
        IDirService dirService = dirSystem.getDirectoryServiceFromThingID(serviceID);
        // Each directory service can store email under its own attribute name, so the common name
        // "email" is mapped through that service's configuration.
        String realProp = (String) dirService.getDirConfig().getCommonUserAttributeMap().get("email");

        return (String) dirService.getAttribute(principal.getDirectoryURI(), realProp);
    }
}
