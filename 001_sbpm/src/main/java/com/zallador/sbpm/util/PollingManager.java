/*
 * Keeps one concurrent queue of GroupTaskExecutorResult per execution id inside a lazily created
 * singleton. Every accessor except removeKey creates the queue on demand, so even a size or
 * emptiness check on an unknown id leaves an empty queue behind until removeKey drops it.
 */
package com.zallador.sbpm.util;

import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResult;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PollingManager {

  /**
   * Keyed by execution id; the concurrent map and queues let worker and polling threads use it at
   * the same time.
   */
  private Map<String, Queue<GroupTaskExecutorResult>> pollingMap =
      new ConcurrentHashMap<String, Queue<GroupTaskExecutorResult>>();

  private PollingManager() {

  }

  // Holds the instance of the singleton
  private static class LazyHolder {
    /**
     * The holder class is loaded on the first getInstance call, which makes creation lazy and done
     * only once.
     */
    private static final PollingManager INSTANCE = new PollingManager();
  }

  /**
   * Gets the singleton.
   *
   * @return the singleton instance for this class.
   */
  public static PollingManager getInstance() {
    return LazyHolder.INSTANCE;
  }

  private Queue<GroupTaskExecutorResult> getQueue(String executionId) {
    // computeIfAbsent is atomic here, so concurrent first callers for one id share a single queue.
    return pollingMap.computeIfAbsent(executionId, k -> new ConcurrentLinkedQueue<GroupTaskExecutorResult>());
  }

  public void insertInQueue(String executionId, GroupTaskExecutorResult result) {
    getQueue(executionId).add(result);
  }

  public int queueSize(String executionId) {
    return getQueue(executionId).size();
  }

  public boolean isQueueEmpty(String executionId) {
    return getQueue(executionId).isEmpty();
  }

  /**
   * Any later call with this id starts again from a new empty queue.
   */
  public void removeKey(String executionId) {
    pollingMap.remove(executionId);
  }

  /**
   * Returns a snapshot array; the results stay in the queue.
   */
  public GroupTaskExecutorResult[] getQueueElements(String executionId) {
    return getQueue(executionId).toArray(new GroupTaskExecutorResult[] {});
  }

}
