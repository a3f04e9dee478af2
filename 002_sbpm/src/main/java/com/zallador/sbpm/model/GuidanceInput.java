/*
 * Carries input for a guidance action on a task: users to endorse, tags, keyword names and a
 * numeric rating. The array fields are stored and returned by reference, as the suppressed
 * warnings note, so callers share them with this object.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = { "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class GuidanceInput
{
  private String taskID;
  private String[] usersToBeEndorsed;
  private String[] tags;
  // A primitive double defaults to 0.0, so an unset rating cannot be told apart from an explicit
  // rating of zero.
  private double rating;
  private String[] keywordsName;

  public String getTaskID()
  {
    return taskID;
  }

  public void setTaskID(String taskID)
  {
    this.taskID = taskID;
  }

  // Returns the stored array, not a copy.
  public String[] getTags()
  {
    return tags;
  }

  public void setTags(String[] tags)
  {
    this.tags = tags;
  }

  public String[] getUsersToBeEndorsed()
  {
    return usersToBeEndorsed;
  }

  public void setUsersToBeEndorsed(String[] usersToBeEndorsed)
  {
    this.usersToBeEndorsed = usersToBeEndorsed;
  }

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String[] getKeywordsName() {
		return keywordsName;
	}

	public void setKeywordsName(String[] keywordsName) {
		this.keywordsName = keywordsName;
	}

}
