/*
 * Background drain for group task creation. It takes exactly totalTask results from the completion
 * service in finish order and pushes each into the PollingManager queue for executionId. It then
 * shuts the executor down.
 */
package com.zallador.sbpm.util;

import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResult;
import com.webmethods.rtl.util.Debug;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class GroupTaskResult  implements Runnable {

	private CompletionService<GroupTaskExecutorResult> compService;
	private int totalTask;
	private ExecutorService executor;
	private String executionId;
	
	public GroupTaskResult(CompletionService<GroupTaskExecutorResult> cService, int numOfTasks, ExecutorService exec, String executionId)
	{
		compService = cService;
		totalTask = numOfTasks;
		executor = exec;
		this.executionId = executionId;
	}
	
	@Override
	public void run() {
		for (int i = 0; i < totalTask; i++) {
			try {
				// take blocks until the next task finishes, and get rethrows that task's failure
				// as ExecutionException.
				PollingManager.getInstance().insertInQueue(executionId, compService.take().get());
				Debug.debug("Current queue status - \n"+PollingManager.getInstance().queueSize(executionId));
			} catch (InterruptedException | ExecutionException e) {
				// A failed or interrupted take is logged and still counted, so the loop stops
				// after totalTask iterations and the queue receives fewer results.
				Debug.debug("Exception occurred while polling for results in group Task Creations. Current queue size is " +PollingManager.getInstance().queueSize(executionId));
				e.printStackTrace();
			}
		}
		executor.shutdown();
	}

}
