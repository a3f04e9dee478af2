/*
 * Input for a tweet search: a query string and a tweet count, as an XML root element.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TweetSearchInput {

  private String queryString;
  /**
   * Primitive int, so it is 0 when it is not supplied; no range is enforced here.
   */
  private int numOfTweets;

  public String getQueryString() {
    return queryString;
  }
  public void setQueryString(String queryString) {
    this.queryString = queryString;
  }
  public int getNumOfTweets() {
    return numOfTweets;
  }
  public void setNumOfTweets(int numOfTweets) {
    this.numOfTweets = numOfTweets;
  }
}
