/*
 * Plain data holder for one entry in a list of users who liked something.
 */
package com.veltenor.helper;

public class LikuserlistHelper {
	public String userid;
	public String imei;
	public String time;
	public String msg;
	public String name;
    public String imageurl;
}
