/*
 * Holds the server endpoint URL templates for login, registration, profile, media uploads, likes,
 * matches, filters, favorites, blocks and view history. Fields in an interface are implicitly
 * public static final, so each constant is fixed at compile time by joining the shared base onto a
 * script path. Most templates contain brace-delimited placeholders such as {userid}. Callers must
 * replace these with real values before sending the request, because nothing here does that
 * substitution.
 */
package com.veltenor.helper;

public interface ApiHelper {

    /**
     * Every endpoint below is built from this base, so changing it repoints all requests.
     */
    String HOST="http://appserver.example/gtalk";
    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    String ImagePath="http://appserver.example/gtalk/user_profile_pic/";
    /**
     * Also ends with a slash, so a file name can be appended directly.
     */
    String UPLOADED_FILE_URL="http://appserver.example/gtalk/chat/";

    String LOGIN=HOST+"/user_api.php?cmd=login";
    String REGISTER=HOST+"/user_api.php?cmd=register";
    /**
     * Has no query string, so the request goes to the script itself; the video upload endpoint
     * below is the same.
     */
    String REGISTER_WITH_PROFILE_PIC=HOST+"/new_register_kb.php";
    /**
     * Each placeholder is replaced as a whole token, braces included; for example {imei} becomes
     * the device value.
     */
    String GET_USER_FROM_IMEI=HOST+"/user_imei.php?imei={imei}";
    /**
     * Ends with user_ids= and has no placeholder, so the ids are appended to the end of the
     * string.
     */
    String GET_USER_INFO=HOST+"/user_imei.php?cmd=get_user_info&user_ids=";
    String UPLOAD_USER_PROFILE=HOST+"/user_api.php?cmd=upload_profile_pic";
    String UPLOAD_USER_IMAGES=HOST+"/user_api.php?cmd=upload_user_pictures";
    /**
     * Free-text values such as about-me or hobbies must be URL-encoded before substitution,
     * because a raw & or space would split or break the query. gcm-id is fixed at 1.
     */
    String PROFILE=HOST+"/user_api.php?cmd=update-profile&user-name={name}&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}&ethnicity={ethnicity}&user_id={user_id}&body-type={bodytype}&parent={parent}&education={education}&profession={profession}&city={city}&zodiac-sign={zodiac}&about-me={about}&gcm-id=1&classification={classification}&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";
    String FORGOT_PASSWORD=HOST+"/user_api.php?cmd=forgot-password&user-email={email}";
    String UPLOAD_CHAT_IMAGE=HOST+"/chat_master.php?type=image";
    String UPLOAD_CHAT_VEDIO=HOST+"/chat_master.php?type=video";
    String SET_USER_LATLONG=HOST+"/updatelatlonguser.php?userid={userid}&latitude={latitude}&longitude={longitude}";
    String UPLOAD_USER_VEDIO=HOST+"/file_upload.php";
    String ADDLIKE=HOST+"/like.php?frompetid={frompetid}&topetid={topetid}&like=1";
    String FLIRT_LIST=HOST+"/flirtdetail.php?loginid={loginid}";
    String VIEW_PROFILE=HOST+"/profile.php?userid={userId}&friendid={friendid}";
    String MY_MATCH=HOST+"/mymatches.php?city={city}";
    /**
     * Placeholder names do not always match parameter names: the loginid parameter uses the
     * {login-id} token, so replace the token exactly as it is written.
     */
    String FILTER=HOST+"/filter_djs.php?loginid={login-id}&relationship-status={relationship-status}&city={city}&ethnicity={ethnicity}&body-type={body-type}&education={education}&occupation={occupation}&zodiac-sign={zodiac-sign}&classification={classification}&kids={kids}&smoke={smoke}&here_for={here_for}&drink={drink}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&page={page}&min-age={min-age}&max-age={max-age}&profile={profile}";
    String LOCALS=HOST+"/locals.php?latitude={latitude}&longitude={longitude}&city={city}&distance={distance}";
    String GETLIKEUSERLIST=HOST+"/likeuserlist.php?topetid={topetid}";
    String GETVIDEOCOMMENTLIST=HOST+"/video_comment_list.php?videoid={videoid}";
    String GETFLIRTLIKELIST=HOST+"/videolikelist.php?videoid={videoid}";
    String LIKECOUNT=HOST+"/likecount.php?topetid={topetid}";
    /**
     * Unlike MY_MATCH above, which takes only a city, this takes a login id and a zipcode.
     */
    String MY_MATCHES=HOST+"/new_mymatches_kb.php?loginid={login-id}&zipcode={zipcode}";
    String SENDPUSH=HOST+"/push.php?userid={userid}&from={from}&message={message}&filetype={filetype}";
    String GET_USER_VIDEOS=HOST+"/getuservideos.php?userid={userid}";
    String GET_USER_IMAGES=HOST+"/getuserimages.php?userid={userid}";
    String DELETE_USER_PHOTO=HOST+"/deleteuserimage.php?imageid={imageid}";
    String DELETE_USER_VIDEO=HOST+"/deleteuservideo.php?videoid={videoid}";
    String DELETE_ACCOUNT=HOST+"/user_api.php?cmd=delete_account&user_id={user_id}";

    /**
     * Both view-history calls go to viewedme.php, and the type parameter picks the action.
     */
    String ADD_VIEWED_ME=HOST+"/viewedme.php?type=addviewedme&userid={userid}&friendid={friendid}";
    String VIEWED_ME=HOST+"/viewedme.php?type=listviewedme&userid={userid}";
    String DELETE_VIEW_ME=HOST+"/clear_view_list.php?loginid={loginid}";
    String ADDCOMMENT=HOST+"/add_video_comment.php?videoid={videoid}&userid={userid}&comment={comment}";
    String ADDLIKEFLIRT=HOST+"/videolike.php?videoid={videoid}&userid={userid}&like=1";

    /**
     * Adding and removing use the same script and differ only in the type parameter; the block
     * pair below works the same way.
     */
    String ADD_FAVORITE=HOST+"/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=add";
    String REMOVE_FAVORITE=HOST+"/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";

    String FAVORITE=HOST+"/favorite.php?userid={userId}";

    String ADD_BLOCK=HOST+"/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=add";
    String UNBLOCK=HOST+"/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";

    String BLOCKED=HOST+"/blockuserlist.php?userid={userId}";

    /**
     * Unlike FILTER, this sends login-id and zipcode instead of loginid and city, and it has no
     * page or profile parameter.
     */
    String MYMATCHES_FILTER=HOST+"/mymatches_filter.php?login-id={login-id}&relationship-status={relationship-status}&zipcode={zipcode}&ethnicity={ethnicity}&body-type={body-type}&education={education}&occupation={occupation}&zodiac-sign={zodiac-sign}&classification={classification}&kids={kids}&smoke={smoke}&drink={drink}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&here_for={here_for}&min-age={min-age}&max-age={max-age}";



}
