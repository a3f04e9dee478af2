package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TweetList;

/**
 * maxCount caps the number of tweets returned; handling of zero or negative values is up to
 * implementations.
 */
public interface ITweetsProvider {
	/** 
	 * gets Tweets matching the query 'text'. maxCount determines the maximum number of tweets to return.
	 * @param userId
	 * @param text
	 * @param maxCount
	 * @return
	 * @throws SbpmException
	 */
	public TweetList getTweets(String userId, String text, int maxCount) throws SbpmException;
}
