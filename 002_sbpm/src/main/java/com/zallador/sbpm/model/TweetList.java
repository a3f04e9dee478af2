/*
 * Wraps a list of Tweet objects for JAXB. The list is null until set and is stored as given.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tweets found by a search.
 */
@XmlRootElement
public class TweetList {
    private List<Tweet> tweets;

    public List<Tweet> getTweets() {
        return tweets;
    }

    public void setTweets(List<Tweet> tweets) {
        this.tweets = tweets;
    }

}
