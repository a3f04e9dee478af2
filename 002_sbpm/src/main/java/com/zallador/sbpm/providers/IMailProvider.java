package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;

public interface IMailProvider
{
   /**
    * Sends a mail
    * 
    * @param userId
    *           -id of user
    * @param recipients
    *           - recipients of the mail
    * @param subject
    *           - mail subject
    * @param body
    *           - mail body
    * @exception SbpmException
    * @exception BCLocalizedException
    */
   void sendMail(String userId, String[] recipients, String subject, String body) throws SbpmException, BCLocalizedException;
}
