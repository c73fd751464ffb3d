/*
 * Plain data holder for one match: id, name, age, city, image, zodiac sign, time and imei.
 */
package com.veltenor.helper;

public class MyMatchesHelper {
	public String userId;
	public String name;
	public String age;
	public String city;
	public String image;
	public String zodiac_sign;
	public String time;
	public String imei;
}
