/*
 * Holds a check reply as message text, success flag and status string.
 */
package com.renbelia.newsapp.data;

public class LevleCheckBean {
    //{"msg":"","success":false,"status":"fail"}
    public String msg;
    public boolean success;
    public String status;
}
