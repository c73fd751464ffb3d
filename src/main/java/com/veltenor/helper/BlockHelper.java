/*
 * Plain data holder for one blocked-user entry: ids, time, and the blocked user's name, age, image
 * and city.
 */
package com.veltenor.helper;

public class BlockHelper {
	public String userId;
	public String id;
	public String imei;
	public String time;
	public String blockid;
	public String blockname;
	public String blockage;
	public String blockimage;
	public String blockcity;
}
