/*
 * Shared constants: principal type codes 0, 1 and 2, and HTTP status values, with 300 as the first
 * non-success status.
 */
package com.zallador.sbpm.model;

public interface IConstants
{
    public static final int TYPE_USER = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_ROLE = 2;


    // HTTP Response Codes

    int HTTP_RESPONSE_CODE_200 = 200;
    String OK_RESPONSE = "OK";
    int HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START = 300;
    int HTTP_UNAUTHORIZED_RESPONSE = 401;
    int HTTP_INTERNAL_SERVER_ERROR = 500;
}
