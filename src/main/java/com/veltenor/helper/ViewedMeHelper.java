/*
 * Plain string holder for one profile-view record, filled field by field.
 */
package com.veltenor.helper;

public class ViewedMeHelper {
    public String userId, id, viewid, viewimage, viewage, viewname, viewcity, imei, time;

    public ViewedMeHelper() {
    }
}
