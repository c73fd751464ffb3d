/*
 * Declares a Retrofit endpoint that sends a filtered profile search as a GET to filter_djs.php,
 * with the login id, every filter, the page number and the city as string query parameters.
 * Retrofit leaves out a query parameter whose value is null. Gson maps the reply into
 * ConnectParser, which carries the result flag, the message, the list of ConnectHelper entries and
 * the total page count.
 */
package com.veltenor.helper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetroAPIHelper {
    @GET("filter_djs.php")
    Call<ConnectParser> ConnectAPI(
            @Query("loginid") String user_id,
            @Query("relationship-status") String relationship_status,
            @Query("ethnicity") String ethnicity,
            @Query("body-type") String body_type,
            @Query("occupation") String occupation,
            @Query("education") String education,
            @Query("zodiac-sign") String zodiac_sign,
            @Query("classification") String classification,
            @Query("kids") String kids,
            @Query("smoke") String smoke,
            @Query("here_for") String here_for,
            @Query("drink") String drink,
            @Query("exercise") String exercise,
            @Query("fav-movies") String fav_movies,
            @Query("ideal-spot") String ideal_spot,
            @Query("pets") String pets,
            @Query("min-age") String min_age,
            @Query("max-age") String max_age,
            @Query("profile") String profile,
            @Query("page") String page,
            @Query("city") String city
    );

    class ConnectParser {
        @SerializedName("result")
        public String result;

        @SerializedName("message")
        public String msg;

        @SerializedName("data")
        public ArrayList<ConnectHelper> data;

        /**
         * The JSON key contains a space, so this annotation, not the field name, decides the
         * match; if the key is missing the int stays at zero.
         */
        @SerializedName("Total Pages")
        public int Total_Pages;
    }
}
