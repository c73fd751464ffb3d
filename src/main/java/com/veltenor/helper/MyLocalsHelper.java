/*
 * Plain data holder for one nearby local user's id, name, age, city, image and time.
 */
package com.veltenor.helper;

public class MyLocalsHelper {
	public String userId;
	public String name;
	public String age;
	public String city;
	public String image;
	public String time;
}
