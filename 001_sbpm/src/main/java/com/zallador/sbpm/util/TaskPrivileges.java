package com.zallador.sbpm.util;

/**
 * This enum is used to specify the privileges for each service. Some task capabilities/operations
 * need multiple privileges to perform them. This is why this enum's values are used to perform
 * canUser() checks in service methods, so we could make sure that user could perform a certain task
 * capability or not.
 */
public enum TaskPrivileges {

  // Task privileges
  VIEW_DATA("viewdata"), VIEW_INFO("viewinfo"), VIEW_AUDIT("viewaudit"), COMPLETE(
      "complete"), CANCEL("cancel"), SUSPEND("suspend"), RESUME("resume"), DELEGATE(
          "delegate"), ACCEPT("accept"), ASSIGN("assign"), MODIFY_INFO("modifyinfo"), SUBSCRIBE(
              "subscribe"), ROLLBACK("rollback"), DELETE("delete"), VIEW_COMMENT(
                  "viewcomment"), CREATE_COMMENT("createcomment"), UPDATE_COMMENT(
                      "updatecomment"), UPDATE_OTHER_PEOPLE_COMMENT(
                          "updateotherpeoplecomment"), DELETE_COMMENT("deletecomment"),

  DELETE_OTHER_PEOPLE_COMMENT("deleteotherpeoplecomment"), VIEW_COLLABORATION(
      "viewcollaboration"), CREATE_COLLABORATION("createcollaboration"), UPDATE_COLLABORATION(
          "updatecollaboration"), DELETE_COLLABORATION(
              "deletecollaboration"), SEARCH_USER_COLLABORATION(
                  "searchusercollaboration"), SEARCH_COLLABORATION(
                      "searchallcollaboration"), QUEUE_TASK("queuetask"), CUSTOM_INBOX("task.app");

  private String verb;

  private TaskPrivileges(String verb) {
    this.verb = verb;
  }

  public String getVerb() {
    return verb;
  }
}
