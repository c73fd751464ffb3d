/*
 * Plain holder for one photo's id and URL, filled field by field.
 */
package com.veltenor.helper;

public class UserPhotoHelper {
    public String id, url;

    public UserPhotoHelper() {

    }
}
