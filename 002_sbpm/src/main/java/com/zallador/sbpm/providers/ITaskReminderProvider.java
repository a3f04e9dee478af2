/*
 * Sends a reminder about a task to an array of recipients, with a reminder Date and the sending
 * user's id.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;

import java.util.Date;

public interface ITaskReminderProvider {
	
	void sendReminder(String userId, String[] recipients, Date reminderDate, String taskId) throws SbpmException, BCLocalizedException;
}
