/*
 * Searches Twitter for recent tweets that match a query on behalf of one user, and copies each
 * returned status into the application's own Tweet model. getTweets first gets a client from
 * getTwitterInstance, which reads that user's OAuth keys and optional proxy settings from the
 * "sbpmPreferences" store and builds a new twitter4j configuration on every call. It then runs one
 * search and copies each status's text, author screen name, creation time, source, profile URL and
 * profile image URLs into the list held by the returned TweetList. Twitter errors are logged and
 * rethrown wrapped in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.constants.ProxySettingsConstants;
import com.zallador.sbpm.constants.TwitterSettingsConstants;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Tweet;
import com.zallador.sbpm.model.TweetList;
import com.zallador.sbpm.providers.ITweetsProvider;
import com.webmethods.caf.common.CipherUtil;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TweetsProviderImpl implements ITweetsProvider {

	@Override
	public TweetList getTweets(String userId, String query, int numOfTweets)
			throws SbpmException {
		TweetList tweets = new TweetList();
		// The client is built outside the try block, so an SbpmException raised while reading
		// preferences passes straight to the caller without being logged here.
		Twitter twitter = getTwitterInstance(userId);
		try {
			// A null query fails here with a NullPointerException, which the TwitterException
			// handler does not catch.
			Query queryObject = new Query(query.trim());
			// set result type to recent
			queryObject.setResultType(Query.ResultType.recent);
			// could be any other type recent, or mixed
			queryObject.setCount(numOfTweets); // set number of required tweets
			List<Tweet> tweetList = new ArrayList<Tweet>();
			// Only one search call is made, and no further result pages are fetched.
			QueryResult result = twitter.search(queryObject);
			List<Status> statuses = result.getTweets();

			for (Status status : statuses) {
				Tweet tweet = new Tweet();
				tweet.setText(status.getText());
				tweet.setUserName(status.getUser().getScreenName());
				tweet.setCreatedAt(status.getCreatedAt());
				tweet.setSource(status.getSource());
				tweet.setUserBiggerProfileImageURL(status.getUser()
						.getBiggerProfileImageURL());
				tweet.setUserBiggerProfileImageURLHttps(status.getUser()
						.getBiggerProfileImageURLHttps());
				tweet.setUserMiniProfileImageURL(status.getUser()
						.getMiniProfileImageURL());
				tweet.setUserMiniProfileImageURLHttps(status.getUser()
						.getMiniProfileImageURLHttps());
				tweet.setUserOriginalProfileImageURL(status.getUser()
						.getOriginalProfileImageURL());
				tweet.setUserOriginalProfileImageURLHttps(status.getUser()
						.getOriginalProfileImageURLHttps());
				tweet.setUserProfileImageURL(status.getUser()
						.getProfileImageURL());
				tweet.setUserProfileImageURLHttps(status.getUser()
						.getProfileImageURLHttps());
				tweet.setProfileUrl(status.getUser().getURL());
				tweetList.add(tweet);
			}
			// When nothing matches, the loop never runs and an empty list is set, so callers get
			// an empty TweetList, not a null one.
			tweets.setTweets(tweetList);
		} catch (TwitterException te) {
			Debug.info("Failed to search tweets: " + te.getMessage());
			te.printStackTrace();
			throw new SbpmException(te);
		}

		return tweets;

	}

	/**
	 * Retrieves the twitter instance. The authorization keys are stored per
	 * user/tenant
	 */
	private Twitter getTwitterInstance(String userId) throws SbpmException {

		// Each value is looked up by key for this user and cast to String. The four OAuth values
		// are passed to the builder as read, with no null or empty checks.
		String consumerKey = (String) ProviderHelper.getUserPreference(
				TwitterSettingsConstants.TWITTERCONSUMERKEY.getValue(), userId,
				"sbpmPreferences");
		String consumerSecret = (String) ProviderHelper.getUserPreference(
				TwitterSettingsConstants.TWITTERCONSUMERSECRET.getValue(),
				userId, "sbpmPreferences");
		String accessToken = (String) ProviderHelper.getUserPreference(
				TwitterSettingsConstants.TWITTERACCESSTOKEN.getValue(), userId,
				"sbpmPreferences");
		String accessTokenSecret = (String) ProviderHelper.getUserPreference(
				TwitterSettingsConstants.TWITTERACCESSTOKENSECRET.getValue(),
				userId, "sbpmPreferences");
		// optional proxy settings
		String httpProxyHost = (String) ProviderHelper.getUserPreference(
				ProxySettingsConstants.HTTPPROXYHOST.getValue(), userId,
				"sbpmPreferences");
		String httpProxyPort = (String) ProviderHelper.getUserPreference(
				ProxySettingsConstants.HTTPPROXYPORT.getValue(), userId,
				"sbpmPreferences");
		String httpProxyUser = (String) ProviderHelper.getUserPreference(
				ProxySettingsConstants.HTTPPROXYUSER.getValue(), userId,
				"sbpmPreferences");
		String httpProxyPassword = (String) ProviderHelper.getUserPreference(
				ProxySettingsConstants.HTTPPROXYPASSWORD.getValue(), userId,
				"sbpmPreferences");
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(false).setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret);

		// Each proxy setting is applied only when it is non-null and non-empty, so an unset host
		// leaves the builder's default connection settings in place.
		if (httpProxyHost != null && !httpProxyHost.isEmpty()) {
			cb.setHttpProxyHost(httpProxyHost);
		}

		if (httpProxyPort != null && !httpProxyPort.isEmpty()) {
			// A port such as "8080" becomes 8080. A port that is not a decimal integer makes
			// parseInt throw the unchecked NumberFormatException, which escapes getTweets
			// unwrapped.
			cb.setHttpProxyPort(Integer.parseInt(httpProxyPort));
		}
		if (httpProxyUser != null && !httpProxyUser.isEmpty()) {
			cb.setHttpProxyUser(httpProxyUser);
		}
		if (httpProxyPassword != null && !httpProxyPassword.isEmpty()) {
			try {
				// Decryption is tried first, so a stored password works whether it was saved
				// encrypted or as plain text. The variable is replaced only when decryption
				// succeeds.
				httpProxyPassword = CipherUtil.decrypt(httpProxyPassword);
			} catch (Exception ex) {
				// not decryptable, use the value as stored
			}

			cb.setHttpProxyPassword(httpProxyPassword);
		}

		// A new factory and client are created on every call, so a change to a user's keys or
		// proxy settings takes effect on that user's next search.
		TwitterFactory tf = new TwitterFactory(cb.build());
		return tf.getInstance();
	}

}
