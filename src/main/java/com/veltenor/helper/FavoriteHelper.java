/*
 * Plain data holder for one favorite entry and the favorite user's name, age, image and city.
 */
package com.veltenor.helper;

public class FavoriteHelper {
	public String userId;
	public String id;
	public String favid;
	public String time;
	public String favname;
	public String favage;
	public String favimage;
	public String favcity;
}
