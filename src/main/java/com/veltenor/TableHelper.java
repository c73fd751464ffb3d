/*
 * Reads and writes the app's local SQLite tables: chat messages, known chat users, connect lists,
 * matches, locals, favourites, blocked users, profile viewers, and profile photos and videos. Each
 * nested interface names one table's columns and holds its CREATE statement, and the methods build
 * SQL from those constants. Every public method opens a new Database from the Context it is given
 * and turns ContentValues rows into helper objects, or helper fields into ContentValues. Values
 * passed in by callers go through quote before they reach a WHERE clause. Chat rows in Send_Master
 * link to User_Master rows by matching the fr_user or to_user text against User_Master.imei, and
 * the conversation lists sort users by the id of each user's newest message.
 */
package com.veltenor;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.util.Log;

import com.veltenor.helper.BlockHelper;
import com.veltenor.helper.ConnectHelper;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.FavoriteHelper;
import com.veltenor.helper.MyLocalsHelper;
import com.veltenor.helper.MyMatchesHelper;
import com.veltenor.helper.NearbyHelper;
import com.veltenor.helper.UserPhotoHelper;
import com.veltenor.helper.UserVideoHelper;
import com.veltenor.helper.ViewedMeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Has no fields, so any instance behaves like any other; getChatUserList relies on this when it
 * creates a fresh instance to count unread messages.
 */
public class TableHelper

{
    /**
     * String.valueOf turns a null argument into the text "null", so a null id or imei matches the
     * literal string 'null' and never SQL NULL. sqlEscapeString wraps the value in single quotes
     * and doubles any quote inside it, so O'Neil becomes 'O''Neil' and a caller's value cannot end
     * the SQL literal early.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns unread messages whose sender appears in User_Master, in whatever order the query
     * yields. Incoming messages from senders with no User_Master row are left out, unlike
     * countAllUnReadMessages, which counts them.
     */
    public ArrayList<ChatMessageHelper> getUnReadMessages(Context context) {
        Database database = new Database(context);
        ArrayList<ChatMessageHelper> messageHelpers = new ArrayList<>();
        ContentValues contentValues = null;

        // Selecting only Send_Master.* keeps User_Master's own id and imei columns out of the
        // result, so the id read below is the message id. The join has no DISTINCT, so a sender
        // stored twice in User_Master makes each of that sender's messages appear twice.
        ArrayList<ContentValues> arrayList = database.SelectData("Select " + Send_Master.tableName + ".* from "
                        + Send_Master.tableName + ", " + User_Master.tableName +
                        " where " + Send_Master.read + " =0 " +
                        "AND " + Send_Master.fr + "=" + User_Master.imei
        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            // Logs the whole row, message text included, under the tag "D".
            Log.d("D", contentValues.toString());
            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);
            // read was written from a Boolean, and getAsBoolean turns the stored value back into a
            // Boolean for the helper.
            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            // getAsInteger gives null when sent is missing or cannot be read as an integer, and
            // then equals throws a NullPointerException. Every stored row therefore needs a sent
            // value: 1 becomes true and any other integer becomes false.
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);
            messageHelpers.add(chatMessageHelper);
        }

        return messageHelpers;
    }

    /**
     * Returns every user_id in User_Master joined into one comma-separated string, so rows holding
     * "4" and "9" give "4,9".
     */
    public String getUserIds(Context context) {
        Database database = new Database(context);
        String ids = "";
        // group_concat with no GROUP BY always yields exactly one row. When the table is empty, or
        // every user_id is NULL, that row's value is SQL NULL rather than an empty string.
        ArrayList<ContentValues> arrayList = database.SelectData("Select group_concat(" + User_Master.user_id +
                ") as ids from " + User_Master.tableName
        );

        // Guards only the case where SelectData returns no rows at all; otherwise ids takes
        // whatever the single aggregate row holds.
        if (arrayList.size() > 0)
            ids = arrayList.get(0).getAsString("ids");

        return ids;
    }

    /**
     * Writes a message only if no stored row has the same chatId, so delivering the same chat
     * twice leaves one row. isAlreadyChatExist and countMessages run the same chatId lookup.
     */
    public void insertChat(Context context, ChatMessageHelper chatMessageHelper) {
        if(countMessages(context, chatMessageHelper.chatId) == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Send_Master.fr, chatMessageHelper.from);
            contentValues.put(Send_Master.to, chatMessageHelper.to);
            // read and sent are stored as Booleans in TEXT columns; the readers later turn sent
            // back into a boolean by comparing its integer value with 1.
            contentValues.put(Send_Master.read, chatMessageHelper.read);
            contentValues.put(Send_Master.sent, chatMessageHelper.sent);
            contentValues.put(Send_Master.msg, chatMessageHelper.msg);
            // The caller's id goes into the INTEGER PRIMARY KEY column. A value for that column
            // overrides the row id SQLite would pick, and a null there lets SQLite assign the next
            // id, which the sorting and paging methods then order by.
            contentValues.put(Send_Master.id, chatMessageHelper.id);
            contentValues.put(Send_Master.msgTime, chatMessageHelper.msg_time);
            contentValues.put(Send_Master.msgType, chatMessageHelper.type);
            contentValues.put(Send_Master.chatId, chatMessageHelper.chatId);
            Log.d("Database", "insert chat " + contentValues.toString());
            Database database = new Database(context);
            database.insert(contentValues, Send_Master.tableName);
        }
    }

    /**
     * Adds a User_Master row with no duplicate check, so calling this twice for one imei stores
     * two rows. isAlreadyInserted tells whether a row for an imei already exists, which lets a
     * caller choose between this method and updateUser.
     */
    public void insertUser(Context context, NearbyHelper nearbyHelper) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(User_Master.imei, nearbyHelper.imei);
        contentValues.put(User_Master.photo, nearbyHelper.userPhotos);
        contentValues.put(User_Master.user, nearbyHelper.username);
        contentValues.put(User_Master.user_id, nearbyHelper.id);
        Log.d("Database", "insert user " + contentValues.toString());
        Database database = new Database(context);
        database.insert(contentValues, User_Master.tableName);
    }

    /**
     * Rewrites photo, name and user_id on every User_Master row whose imei matches. imei is not
     * among the new values, so the key that links the user to Send_Master rows stays unchanged.
     */
    public void updateUser(Context context, NearbyHelper nearbyHelper) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(User_Master.photo, nearbyHelper.userPhotos);
        contentValues.put(User_Master.user, nearbyHelper.username);
        contentValues.put(User_Master.user_id, nearbyHelper.id);
        Log.d("Database", "update user " + contentValues.toString());
        Database database = new Database(context);
        database.update(contentValues, User_Master.tableName, User_Master.imei + "=" + quote(nearbyHelper.imei));
    }

    /**
     * Matches by user_id and also rewrites imei. After an imei change, messages stored under the
     * old imei no longer match this user in getHistory, getlastmessage or the unread counts.
     */
    public void updateUserByUserId(Context context, NearbyHelper nearbyHelper) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(User_Master.photo, nearbyHelper.userPhotos);
        contentValues.put(User_Master.user, nearbyHelper.username);
        contentValues.put(User_Master.imei, nearbyHelper.imei);
        Log.d("Database", "update user " + contentValues.toString());
        Database database = new Database(context);
        database.update(contentValues, User_Master.tableName, User_Master.user_id + "=" + quote(nearbyHelper.id));
    }

    /**
     * Matches on the message's row id and leaves id and chat_id untouched. Every other message
     * column is overwritten, including with nulls the helper may carry.
     */
    public void updateChat(Context context, ChatMessageHelper chatMessageHelper) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Send_Master.fr, chatMessageHelper.from);
        contentValues.put(Send_Master.to, chatMessageHelper.to);
        contentValues.put(Send_Master.read, chatMessageHelper.read);
        contentValues.put(Send_Master.sent, chatMessageHelper.sent);
        contentValues.put(Send_Master.msg, chatMessageHelper.msg);
        contentValues.put(Send_Master.msgTime, chatMessageHelper.msg_time);
        contentValues.put(Send_Master.msgType, chatMessageHelper.type);

        Log.d("Database", "update chat " + contentValues.toString());
        Database database = new Database(context);
        database.update(contentValues, Send_Master.tableName, Send_Master.id + "=" + quote(chatMessageHelper.id));

    }

    /**
     * Sets read on every message sent to or from this imei in one statement. For example, status
     * true after a conversation is opened clears all of that contact's unread messages at once,
     * not just the ones on screen.
     */
    public void setreadstatus(Context context, String imei, boolean status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Send_Master.read, status);

        Database database = new Database(context);
        database.update(contentValues, Send_Master.tableName, Send_Master.fr + " =" + quote(imei) + " or " + Send_Master.to + "=" + quote(imei));
    }

    /**
     * Counts Send_Master rows with this chat_id; insertChat inserts only when this returns 0.
     */
    public int countMessages(Context context, String chat_id) {
        Database database = new Database(context);
        int count = database.count("Select * from " + Send_Master.tableName + " where " + Send_Master.chatId + " =" + quote(chat_id));
        return count;
    }

    /**
     * Counts every unread row in Send_Master with no join, so messages from senders missing in
     * User_Master are included. countUnReadMessages(Context) leaves those out.
     */
    public int countAllUnReadMessages(Context context) {
        Database database = new Database(context);
        int count = database.count("Select * from " + Send_Master.tableName + " where " + Send_Master.read + " =0 ");
        return count;
    }

    public int countUnReadMessages(Context context, String imei) {
        Database database = new Database(context);
        // The parentheses matter because SQL AND binds tighter than OR. Without them, the read =0
        // test would apply only to the to_user side, and every message from the imei would count
        // whether read or not.
        int count = database.count("Select * from " + Send_Master.tableName + " where (" +
                Send_Master.fr + " =" + quote(imei) + " or " + Send_Master.to + "=" + quote(imei) + ") and " + Send_Master.read + " =0 ");
        return count;
    }

    /**
     * Counts unread messages whose sender is in User_Master. Like getUnReadMessages, it counts a
     * message once for each User_Master row holding the sender's imei.
     */
    public int countUnReadMessages(Context context) {
        Database database = new Database(context);
        int count = database.count("Select * from " + Send_Master.tableName + ", " + User_Master.tableName +
                " where " + Send_Master.read + " =0 " +
                "AND " + Send_Master.fr + "=" + User_Master.imei
        );
        return count;
    }

    /**
     * A null where clause deletes every row, so this removes all stored messages.
     */
    public void clearMessage(Context context) {
        Database database = new Database(context);
        database.delete(Send_Master.tableName, null);
    }

    /**
     * Removes a whole conversation in both directions; the contact's User_Master row stays.
     */
    public void deleteChat(Context context, String imei) {
        Database database = new Database(context);
        database.delete(Send_Master.tableName, Send_Master.fr + " =" + quote(imei) + " or " + Send_Master.to + "=" + quote(imei));
    }

    /**
     * Deletes one message by its row id, not by chat_id.
     */
    public void deleteChatId(Context context, String id) {
        Database database = new Database(context);
        database.delete(Send_Master.tableName, Send_Master.id + "=" + quote(id));
    }

    /**
     * Builds one entry per User_Master row, each carrying its newest message, and orders the
     * entries newest conversation first. For example, user A whose last message id is 12, user B
     * with no messages and user C with last id 7 come out as A, C, B.
     */
    public ArrayList<NearbyHelper> getUserList(Context context) {
        Database database = new Database(context);
        ArrayList<NearbyHelper> msgList = new ArrayList<>();
        ContentValues contentValues;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from " + User_Master.tableName);
        String imei = "";
        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            imei = imei + "'" + contentValues.getAsString(User_Master.imei) + "'";
            Log.d("userlistintable", contentValues.toString());
            NearbyHelper nearbyHelper = new NearbyHelper();
            nearbyHelper.id = contentValues.getAsString(User_Master.user_id);
            nearbyHelper.username = contentValues.getAsString(User_Master.user);
            nearbyHelper.userPhotos = contentValues.getAsString(User_Master.photo);
            nearbyHelper.imei = contentValues.getAsString(User_Master.imei);
            // getlastmessage runs one more query per user, so this method makes one query for the
            // list plus one per row.
            nearbyHelper.chatMessageHelper = getlastmessage(context, nearbyHelper.imei);
            // getlastmessage returns a helper with a null id when the user has no messages. The
            // "1" fallback gives the comparator a number, puts such users last, and stays in the
            // returned helper as its id. Users without messages tie with a real message whose id
            // is 1.
            if (nearbyHelper.chatMessageHelper.id == null || nearbyHelper.chatMessageHelper.id.trim().length() == 0)
                nearbyHelper.chatMessageHelper.id = "1";
            Log.d("sort on", "" + nearbyHelper.chatMessageHelper.id);
            msgList.add(nearbyHelper);
        }

        // newest conversation first
        Collections.sort(msgList, new Comparator<NearbyHelper>() {
            @Override
            public int compare(NearbyHelper r1, NearbyHelper r2) {
                // r2 comes before r1 to sort in descending order. parseInt throws
                // NumberFormatException for an id that is not a number or is above 2147483647,
                // while the SQLite id column can hold larger integers.
                return Integer.compare(Integer.parseInt(r2.chatMessageHelper.id), Integer.parseInt(r1.chatMessageHelper.id));
            }
        });

        return msgList;
    }

    /**
     * Lists everyone, other than myimei, who appears as a sender or receiver in Send_Master and
     * also has a User_Master row. Each entry carries its unread count and newest message, and
     * entries are sorted newest conversation first.
     */
    public ArrayList<NearbyHelper> getChatUserList(Context context, String myimei) {

        Database database = new Database(context);
        ArrayList<NearbyHelper> msgList = new ArrayList<>();
        ContentValues contentValues;
        // UNION merges the sender and receiver columns and drops repeats, so a partner who both
        // sent and received messages appears once.
        ArrayList<ContentValues> arrayList = database.SelectData("Select distinct("+Send_Master.fr+") as imei from " + Send_Master.tableName +
                " Union Select distinct("+Send_Master.to+") as imei  from " + Send_Master.tableName);
        // quoted, comma separated list of every chat partner except the current user
        String imei = "";
        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            // getAsString returns null for a row whose fr_user or to_user is NULL, and calling
            // equals on it then throws. myimei itself is never added to the list.
            if (!contentValues.getAsString("imei").equals(myimei))
                imei = imei + quote(contentValues.getAsString("imei")) + ",";
        }
        // Strips only the final comma. When no partner other than myimei exists, imei stays empty
        // and the next query asks for rows in an empty IN list.
        if (imei.endsWith(","))
            imei = imei.substring(0, imei.lastIndexOf(","));

        // DISTINCT over imei, name, photo and user_id collapses User_Master rows that are
        // identical. Two rows for one imei that differ in name or photo still produce two entries.
        // The literal "user_id" is the same string as User_Master.user_id.
        arrayList = database.SelectData("Select DISTINCT "+User_Master.imei+","+User_Master.user+","+User_Master.photo+",user_id from " + User_Master.tableName +
                " where " + User_Master.imei + " in (" + imei + ")");

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());
            NearbyHelper nearbyHelper = new NearbyHelper();
            nearbyHelper.id = contentValues.getAsString(User_Master.user_id);
            nearbyHelper.username = contentValues.getAsString(User_Master.user);
            nearbyHelper.userPhotos = contentValues.getAsString(User_Master.photo);
            nearbyHelper.imei = contentValues.getAsString(User_Master.imei);
            // Counts unread messages in both directions for this partner, including ones the
            // current user sent, because countUnReadMessages matches fr_user or to_user.
            nearbyHelper.unReadMessages = new TableHelper().countUnReadMessages(context, nearbyHelper.imei);
            nearbyHelper.chatMessageHelper = getlastmessage(context, nearbyHelper.imei);
            // Same fallback as getUserList: a partner with no messages gets "1" so the comparator
            // below can parse it.
            if (nearbyHelper.chatMessageHelper.id == null || nearbyHelper.chatMessageHelper.id.trim().length() == 0)

                nearbyHelper.chatMessageHelper.id = "1";
            Log.d("sort on", "" + nearbyHelper.chatMessageHelper.id);
            msgList.add(nearbyHelper);
        }

        // newest conversation first
        Collections.sort(msgList, new Comparator<NearbyHelper>() {
            @Override
            public int compare(NearbyHelper r1, NearbyHelper r2) {
                // Descending by newest message id, so the latest active conversation comes first,
                // with the same parseInt range limit as in getUserList.
                return Integer.compare(Integer.parseInt(r2.chatMessageHelper.id), Integer.parseInt(r1.chatMessageHelper.id));
            }
        });

        return msgList;
    }

    /**
     * Returns every User_Master row for one imei, each with its newest message. Duplicate rows for
     * that imei come back as separate entries, and the list is not sorted.
     */
    public ArrayList<NearbyHelper> getUser(Context context, String user_imei) {
        Database database = new Database(context);
        ArrayList<NearbyHelper> msgList = new ArrayList<>();
        ContentValues contentValues;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from " + User_Master.tableName + " where " + User_Master.imei + " =" + quote(user_imei));
        String imei = "";
        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            imei = imei + "'" + contentValues.getAsString(User_Master.imei) + "'";
            Log.d("D", contentValues.toString());
            NearbyHelper nearbyHelper = new NearbyHelper();
            nearbyHelper.id = contentValues.getAsString(User_Master.user_id);
            nearbyHelper.username = contentValues.getAsString(User_Master.user);
            nearbyHelper.userPhotos = contentValues.getAsString(User_Master.photo);
            nearbyHelper.imei = contentValues.getAsString(User_Master.imei);
            nearbyHelper.chatMessageHelper = getlastmessage(context, nearbyHelper.imei);
            // Same "1" fallback as the list methods, so callers that parse this id see a number
            // here too.
            if (nearbyHelper.chatMessageHelper.id == null || nearbyHelper.chatMessageHelper.id.trim().length() == 0)
                nearbyHelper.chatMessageHelper.id = "1";
            Log.d("sort on", "" + nearbyHelper.chatMessageHelper.id);
            msgList.add(nearbyHelper);
        }

        return msgList;
    }

    /**
     * Maps every Connect_Master row into a ConnectHelper in the order the query returns them; an
     * empty table gives an empty list.
     */
    public ArrayList<ConnectHelper> getConnect(Context context) {
        Database database = new Database(context);
        ArrayList<ConnectHelper> connectList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Connect_Master.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            ConnectHelper connectHelper = new ConnectHelper();
            // The helper's id comes from the user_id column, not from the table's own
            // autoincrement id.
            connectHelper.id = contentValues.getAsString(Connect_Master.user_id);
            connectHelper.username = contentValues.getAsString(Connect_Master.name);
            connectHelper.userPhotos = contentValues.getAsString(Connect_Master.image_url);
            // The constant totsllike names the column "totallike".
            connectHelper.totallike = contentValues.getAsString(Connect_Master.totsllike);
            connectHelper.imei = contentValues.getAsString(Connect_Master.imei);
            connectHelper.islike = contentValues.getAsString(Connect_Master.islike);

            connectList.add(connectHelper);
        }

        return connectList;
    }

    /**
     * Same mapping as getConnect, but reads Connect_Master_List, which has identical column names.
     */
    public ArrayList<ConnectHelper> getConnectlist(Context context) {
        Database database = new Database(context);
        ArrayList<ConnectHelper> connectList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Connect_Master_List.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            ConnectHelper connectHelper = new ConnectHelper();
            connectHelper.id = contentValues.getAsString(Connect_Master_List.user_id);
            connectHelper.username = contentValues.getAsString(Connect_Master_List.name);
            connectHelper.userPhotos = contentValues.getAsString(Connect_Master_List.image_url);
            connectHelper.totallike = contentValues.getAsString(Connect_Master_List.totsllike);
            connectHelper.imei = contentValues.getAsString(Connect_Master_List.imei);
            connectHelper.islike = contentValues.getAsString(Connect_Master_List.islike);

            connectList.add(connectHelper);
        }

        return connectList;
    }

    /**
     * Maps every MyMatches_Master row; the z_sign column fills zodiac_sign.
     */
    public ArrayList<MyMatchesHelper> getMyMatches(Context context) {
        Database database = new Database(context);
        ArrayList<MyMatchesHelper> matchesList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + MyMathces.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            MyMatchesHelper myMatchesHelper = new MyMatchesHelper();
            // userId comes from the user_id column; the table's own id column is not read.
            myMatchesHelper.userId = contentValues.getAsString(MyMathces.user_id);
            myMatchesHelper.name = contentValues.getAsString(MyMathces.name);
            myMatchesHelper.image = contentValues.getAsString(MyMathces.image_url);
            myMatchesHelper.imei = contentValues.getAsString(MyMathces.imei);

            myMatchesHelper.city = contentValues.getAsString(MyMathces.city);
            myMatchesHelper.age = contentValues.getAsString(MyMathces.age);
            myMatchesHelper.zodiac_sign = contentValues.getAsString(MyMathces.z_sign);

            matchesList.add(myMatchesHelper);
        }

        return matchesList;
    }

    /**
     * Maps every Favorite row. id comes from uid, userId from user_id, and favimage and favname
     * from the columns image_url and name.
     */
    public ArrayList<FavoriteHelper> getfavourite(Context context) {
        Database database = new Database(context);
        ArrayList<FavoriteHelper> favoriteList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Favourite.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            FavoriteHelper favoriteHelper = new FavoriteHelper();
            // uid, not the row's autoincrement id, becomes the helper's id.
            favoriteHelper.id = contentValues.getAsString(Favourite.uid);
            favoriteHelper.favimage = contentValues.getAsString(Favourite.favimage);
            favoriteHelper.favname = contentValues.getAsString(Favourite.favname);
            favoriteHelper.favage = contentValues.getAsString(Favourite.favage);
            favoriteHelper.time = contentValues.getAsString(Favourite.favtime);
            favoriteHelper.favcity = contentValues.getAsString(Favourite.favcity);
            favoriteHelper.favid = contentValues.getAsString(Favourite.favid);
            favoriteHelper.userId = contentValues.getAsString(Favourite.userid);
            favoriteHelper.time = contentValues.getAsString(Favourite.favtime);


            favoriteList.add(favoriteHelper);
        }

        return favoriteList;
    }

    /**
     * Reads Haters, which has the same column layout as Favorite plus imei, into BlockHelper
     * fields.
     */
    public ArrayList<BlockHelper> getHaters(Context context) {
        Database database = new Database(context);
        ArrayList<BlockHelper> haterList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Hater.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            BlockHelper blockHelper = new BlockHelper();
            blockHelper.id = contentValues.getAsString(Hater.uid);
            blockHelper.blockimage = contentValues.getAsString(Hater.favimage);
            blockHelper.blockname = contentValues.getAsString(Hater.favname);
            blockHelper.blockage = contentValues.getAsString(Hater.favage);
            blockHelper.time = contentValues.getAsString(Hater.favtime);
            blockHelper.blockcity = contentValues.getAsString(Hater.favcity);
            blockHelper.blockid = contentValues.getAsString(Hater.favid);
            blockHelper.userId = contentValues.getAsString(Hater.userid);
            blockHelper.time = contentValues.getAsString(Hater.favtime);
            blockHelper.imei = contentValues.getAsString(Hater.imei);


            haterList.add(blockHelper);
        }

        return haterList;
    }

    /**
     * Reads Viewedme, which shares the Haters column layout, into ViewedMeHelper fields; favid
     * fills viewid.
     */
    public ArrayList<ViewedMeHelper> getViewedme(Context context) {
        Database database = new Database(context);
        ArrayList<ViewedMeHelper> viewedMeList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Viewedme.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            ViewedMeHelper viewedMeHelper = new ViewedMeHelper();
            viewedMeHelper.userId = contentValues.getAsString(Viewedme.userid);
            viewedMeHelper.id = contentValues.getAsString(Viewedme.uid);
            viewedMeHelper.viewid = contentValues.getAsString(Viewedme.favid);
            viewedMeHelper.viewname = contentValues.getAsString(Viewedme.favname);
            viewedMeHelper.viewimage = contentValues.getAsString(Viewedme.favimage);
            viewedMeHelper.imei = contentValues.getAsString(Viewedme.imei);
            viewedMeHelper.viewcity = contentValues.getAsString(Viewedme.favcity);
            viewedMeHelper.viewage = contentValues.getAsString(Viewedme.favage);

            viewedMeHelper.time = contentValues.getAsString(Viewedme.favtime);


            viewedMeList.add(viewedMeHelper);
        }

        return viewedMeList;
    }

    /**
     * Maps Locals_Master rows. This table has no imei column, so the helpers carry only user id,
     * name, image, city and age.
     */
    public ArrayList<MyLocalsHelper> getlocals(Context context) {
        Database database = new Database(context);
        ArrayList<MyLocalsHelper> localsList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Locals.tableName

        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            MyLocalsHelper localsHelper = new MyLocalsHelper();
            localsHelper.userId = contentValues.getAsString(Locals.userId);
            localsHelper.name = contentValues.getAsString(Locals.name);
            localsHelper.image = contentValues.getAsString(Locals.image_url);
            localsHelper.city = contentValues.getAsString(Locals.city);
            localsHelper.age = contentValues.getAsString(Locals.age);

            localsList.add(localsHelper);
        }

        return localsList;
    }

    /**
     * True when at least one User_Master row has this imei, so a caller can tell whether
     * insertUser would add a duplicate. The appendLog call runs before the query.
     */
    public boolean isAlreadyInserted(Context context, String imei) {
        Database database = new Database(context);
        ExceptionHandler.appendLog("in isAlreadyInserted() " + imei);
        int  count = database.count("Select * from " + User_Master.tableName + " where " + User_Master.imei + "=" + quote(imei));
        return count > 0;
    }

    /**
     * Runs the same chat_id lookup as countMessages but reports only whether a match exists.
     */
    public boolean isAlreadyChatExist(Context context, String chat_id) {
        Database database = new Database(context);

        int count = database.count("Select * from " + Send_Master.tableName +
                " where " + Send_Master.chatId + "=" + quote(chat_id));
        return count > 0;
    }

    /**
     * Appends to Connect_Master with no duplicate check; deleteConnect is the only method that
     * clears this table.
     */
    public void insertConnect(Context applicationContext, ConnectHelper connectHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Connect_Master.user_id, connectHelper.id);
        contentValues.put(Connect_Master.image_url, connectHelper.userPhotos);
        contentValues.put(Connect_Master.name, connectHelper.username);
        contentValues.put(Connect_Master.imei, connectHelper.imei);
        contentValues.put(Connect_Master.totsllike, connectHelper.totallike);
        contentValues.put(Connect_Master.islike, connectHelper.islike);

        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Connect_Master.tableName);

    }
    /**
     * Builds its values with Connect_Master constants but updates Connect_Master_List matched by
     * user_id. The two tables use identical column name strings, so the keys line up. user_id is
     * written back with the same value it was matched on.
     */
    public void updateConnect(Context applicationContext, ConnectHelper connectHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Connect_Master.user_id, connectHelper.id);
        contentValues.put(Connect_Master.image_url, connectHelper.userPhotos);
        contentValues.put(Connect_Master.name, connectHelper.username);
        contentValues.put(Connect_Master.imei, connectHelper.imei);
        contentValues.put(Connect_Master.totsllike, connectHelper.totallike);
        contentValues.put(Connect_Master.islike, connectHelper.islike);


        Database database = new Database(applicationContext);
        database.update(contentValues, Connect_Master_List.tableName, Connect_Master_List.user_id + "=" + quote(connectHelper.id));


    }

    /**
     * Appends to Connect_Master_List with no duplicate check; deleteConnectlist clears the whole
     * table.
     */
    public void insertConnectList(Context applicationContext, ConnectHelper connectHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Connect_Master_List.user_id, connectHelper.id);
        contentValues.put(Connect_Master_List.image_url, connectHelper.userPhotos);
        contentValues.put(Connect_Master_List.name, connectHelper.username);
        contentValues.put(Connect_Master_List.imei, connectHelper.imei);
        contentValues.put(Connect_Master_List.islike, connectHelper.islike);
        contentValues.put(Connect_Master_List.totsllike, connectHelper.totallike);

        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Connect_Master_List.tableName);

    }

    /**
     * Appends a MyMatches_Master row with no duplicate check. zodiac_sign is stored under z_sign,
     * which getMyMatches reads back.
     */
    public void insertMymatches(Context applicationContext, MyMatchesHelper myMatchesHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(MyMathces.user_id, myMatchesHelper.userId);
        contentValues.put(MyMathces.image_url, myMatchesHelper.image);
        contentValues.put(MyMathces.name, myMatchesHelper.name);
        contentValues.put(MyMathces.age, myMatchesHelper.age);
        contentValues.put(MyMathces.city, myMatchesHelper.city);
        contentValues.put(MyMathces.imei, myMatchesHelper.imei);
        contentValues.put(MyMathces.z_sign, myMatchesHelper.zodiac_sign);


        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, MyMathces.tableName);

    }

    /**
     * Stores the viewer's fields under the favourite-style column names that Viewedme shares with
     * Haters; getViewedme reverses this mapping.
     */
    public void insertviewedme(Context applicationContext, ViewedMeHelper viewedMeHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Viewedme.uid, viewedMeHelper.id);
        contentValues.put(Viewedme.favid, viewedMeHelper.viewid);
        contentValues.put(Viewedme.favage, viewedMeHelper.viewage);
        contentValues.put(Viewedme.favimage, viewedMeHelper.viewimage);
        contentValues.put(Viewedme.favname, viewedMeHelper.viewname);
        contentValues.put(Viewedme.favtime, viewedMeHelper.time);
        contentValues.put(Viewedme.favcity, viewedMeHelper.viewcity);
        contentValues.put(Viewedme.userid, viewedMeHelper.userId);
        contentValues.put(Viewedme.imei, viewedMeHelper.imei);



        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Viewedme.tableName);

    }

    /**
     * Appends to Haters with no duplicate check. deleteHater(Context, String) removes rows by the
     * favid value stored here from blockid.
     */
    public void insertHater(Context applicationContext, BlockHelper blockHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Hater.uid, blockHelper.id);
        contentValues.put(Hater.favid, blockHelper.blockid);
        contentValues.put(Hater.favage, blockHelper.blockage);
        contentValues.put(Hater.favimage, blockHelper.blockimage);
        contentValues.put(Hater.favname, blockHelper.blockname);
        contentValues.put(Hater.favtime, blockHelper.time);
        contentValues.put(Hater.favcity, blockHelper.blockcity);
        contentValues.put(Hater.userid, blockHelper.userId);
        contentValues.put(Hater.imei, blockHelper.imei);



        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Hater.tableName);



    }

    /**
     * Favorite has no imei column, so unlike insertHater no imei is written. deletefav(Context,
     * String) removes rows by the favid stored here.
     */
    public void insertFav(Context applicationContext, FavoriteHelper favoriteHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Favourite.uid, favoriteHelper.id);
        contentValues.put(Favourite.favid, favoriteHelper.favid);
        contentValues.put(Favourite.favage, favoriteHelper.favage);
        contentValues.put(Favourite.favimage, favoriteHelper.favimage);
        contentValues.put(Favourite.favname, favoriteHelper.favname);
        contentValues.put(Favourite.favtime, favoriteHelper.time);
        contentValues.put(Favourite.favcity, favoriteHelper.favcity);
        contentValues.put(Favourite.userid, favoriteHelper.userId);


        Log.d("Database", "insert connect " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Favourite.tableName);

    }

    /**
     * Appends to Locals_Master with no duplicate check; deleteLocals clears it.
     */
    public void insertLocals(Context applicationContext, MyLocalsHelper myLocalsHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Locals.userId, myLocalsHelper.userId);
        contentValues.put(Locals.image_url, myLocalsHelper.image);
        contentValues.put(Locals.name, myLocalsHelper.name);
        contentValues.put(Locals.age, myLocalsHelper.age);
        contentValues.put(Locals.city, myLocalsHelper.city);

        Log.d("Database", "insert locals " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Locals.tableName);

    }

    /**
     * id goes into img_id, which deletePhoto(Context, String) later matches on.
     */
    public void insertPhoto(Context applicationContext, UserPhotoHelper userPhotoHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Profile_Photos.image_id, userPhotoHelper.id);
        contentValues.put(Profile_Photos.image_url, userPhotoHelper.url);


        Log.d("Database", "insert photo " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Profile_Photos.tableName);

    }

    /**
     * Stores id, url and thumbnail under v_id, v_url and v_thumb; deleteVideo(Context, String)
     * matches on v_id.
     */
    public void insertVideo(Context applicationContext, UserVideoHelper userVideoHelper) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(Profile_Video.video_id, userVideoHelper.id);
        contentValues.put(Profile_Video.video_url, userVideoHelper.url);
        contentValues.put(Profile_Video.video_thumb, userVideoHelper.thumb);

        Log.d("Database", "insert video " + contentValues.toString());
        Database database = new Database(applicationContext);
        database.insert(contentValues, Profile_Video.tableName);

    }

    /**
     * Removes every photo row whose img_id equals id.
     */
    public void deletePhoto(Context context, String id) {
        Database database = new Database(context);
        database.delete(Profile_Photos.tableName, Profile_Photos.image_id + "=" + quote(id));
    }

    /**
     * The null where clause empties Profile_Photos.
     */
    public void deletePhoto(Context context) {
        Database database = new Database(context);
        database.delete(Profile_Photos.tableName, null);
    }

    /**
     * Removes every video row whose v_id equals id.
     */
    public void deleteVideo(Context context, String id) {
        Database database = new Database(context);
        database.delete(Profile_Video.tableName, Profile_Video.video_id + "=" + quote(id));
    }

    /**
     * Empties User_Master but leaves Send_Master rows, so after this the join-based unread queries
     * match nothing until users are inserted again.
     */
    public void deleteUser(Context context) {
        Database database = new Database(context);
        database.delete(User_Master.tableName, null);
    }
    /**
     * Empties MyMatches_Master.
     */
    public void deleteMyMatches(Context context) {
        Database database = new Database(context);
        database.delete(MyMathces.tableName, null);
    }

    /**
     * Empties Haters.
     */
    public void deleteHater(Context context) {
        Database database = new Database(context);
        database.delete(Hater.tableName, null);
    }


    /**
     * Despite the parameter name, rows are matched on the favid column, not user_id.
     */
    public void deleteHater(Context context, String userid) {
        Database database = new Database(context);
        database.delete(Hater.tableName, Hater.favid + "=" + quote(userid));

    }
    /**
     * Empties Favorite.
     */
    public void deletefav(Context context) {
        Database database = new Database(context);
        database.delete(Favourite.tableName, null);
    }


    /**
     * Matches on favid, the same column insertFav fills from FavoriteHelper.favid.
     */
    public void deletefav(Context context, String userid) {
        Database database = new Database(context);
        database.delete(Favourite.tableName, Favourite.favid + "=" + quote(userid));

    }

    /**
     * Empties Viewedme.
     */
    public void deleteviewme(Context context) {
        Database database = new Database(context);
        database.delete(Viewedme.tableName, null);
    }

    /**
     * Empties Connect_Master.
     */
    public void deleteConnect(Context context) {
        Database database = new Database(context);
        database.delete(Connect_Master.tableName, null);
    }
    /**
     * Empties Connect_Master_List.
     */
    public void deleteConnectlist(Context context) {
        Database database = new Database(context);
        database.delete(Connect_Master_List.tableName, null);
    }
    /**
     * Empties Locals_Master.
     */
    public void deleteLocals(Context context) {
        Database database = new Database(context);
        database.delete(Locals.tableName, null);
    }

    /**
     * Deletes every User_Master row for this imei; that user's messages in Send_Master remain.
     */
    public void deleteUser(Context context, String imei) {
        Database database = new Database(context);
        database.delete(User_Master.tableName, User_Master.imei + "=" + quote(imei));
        Log.d("database","deleteuser"+ imei);
    }
    /**
     * Empties Profile_Video.
     */
    public void deleteVideo(Context context) {
        Database database = new Database(context);
        database.delete(Profile_Video.tableName, null);
    }

    /**
     * Known chat users. user_id and imei are plain TEXT with no UNIQUE constraint, which is why
     * the code checks with isAlreadyInserted and the list queries may return repeats. Column names
     * are declared here instead of using BaseColumns._ID.
     */
    public interface User_Master extends BaseColumns {
        public static final String tableName = "User_Master";
        public static final String id = "id";
        public static final String user = "user";
        public static final String photo = "photo";
        public static final String user_id = "user_id";
        public static final String imei = "imei";

        /**
         * IF NOT EXISTS makes running this statement again harmless, but it also means a column
         * added here never reaches a table that already exists on a device.
         */
        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        user + " TEXT , " +
                        photo + " TEXT , " +
                        user_id + " TEXT , " +
                        imei + " TEXT" +
                        ")";
    }

    /**
     * Chat messages, linked to users only through the text in fr_user and to_user.
     */
    public interface Send_Master extends BaseColumns {
        public static final String tableName = "Send_Master";

        public static final String id = "id";
        public static final String fr = "fr_user";
        public static final String chatId = "chat_id";
        public static final String to = "to_user";
        public static final String msg = "msg";
        public static final String read = "read";
        public static final String sent = "sent";
        public static final String msgType = "msgType";
        public static final String msgTime = "msgTime";

        /**
         * AUTOINCREMENT keeps ids rising and never reuses one, which the newest-first sorting, the
         * id < last_id paging and the id >= last_id polling all depend on. read and sent are TEXT
         * columns even though they are written from Booleans.
         */
        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        fr + " TEXT , " +
                        chatId + " TEXT, " +
                        to + " TEXT , " +
                        msg + " TEXT , " +
                        read + " TEXT , " +
                        sent + " TEXT , " +
                        msgType + " TEXT , " +
                        msgTime + " TEXT" +
                        ")";


    }

    /**
     * Nearby users, keyed only by the autoincrement id; user_id is plain TEXT with no uniqueness
     * rule.
     */
    public interface Locals extends BaseColumns {
        public static final String tableName = "Locals_Master";

        public static final String id = "id";
        public static final String image_url = "image_url";
        public static final String userId = "user_id";
        public static final String age = "age";
        public static final String city = "city";
        public static final String name = "name";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        image_url + " TEXT , " +
                        userId + " TEXT , " +
                        age + " TEXT , " +
                        city + " TEXT , " +
                        name + " TEXT " +

                        ")";



    }
    /**
     * Match rows; z_sign holds the value that MyMatchesHelper exposes as zodiac_sign.
     */
    public interface MyMathces extends BaseColumns {
        public static final String tableName = "MyMatches_Master";

        public static final String id = "id";
        public static final String image_url = "image_url";
        public static final String user_id = "user_id";
        public static final String age = "age";
        public static final String imei = "imei";
        public static final String z_sign = "z_sign";
        public static final String city = "city";
        public static final String name = "name";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        image_url + " TEXT , " +
                        user_id + " TEXT , " +
                        imei + " TEXT , " +
                        age + " TEXT , " +
                        city + " TEXT , " +
                        z_sign + " TEXT , " +
                        name + " TEXT " +

                        ")";

    }

    /**
     * Connect_Master and Connect_Master_List use the same column name strings, which updateConnect
     * relies on. The constant totsllike names the column totallike.
     */
    public interface Connect_Master extends BaseColumns {
        public static final String tableName = "Connect_Master";

        public static final String id = "id";
        public static final String image_url = "image_url";
        public static final String user_id = "user_id";
        public static final String totsllike = "totallike";
        public static final String islike = "islike";
        public static final String imei = "imei";
        public static final String name = "name";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        image_url + " TEXT , " +
                        user_id + " TEXT , " +
                        imei + " TEXT , " +
                        totsllike + " TEXT , " +
                        islike + " TEXT , " +

                        name + " TEXT " +

                        ")";

    }

    /**
     * Same layout as Connect_Master in a separate table named Connect_Master_LIST.
     */
    public interface Connect_Master_List extends BaseColumns {
        public static final String tableName = "Connect_Master_LIST";

        public static final String id = "id";
        public static final String image_url = "image_url";
        public static final String user_id = "user_id";
        public static final String totsllike = "totallike";
        public static final String islike = "islike";
        public static final String imei = "imei";
        public static final String name = "name";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        image_url + " TEXT , " +
                        user_id + " TEXT , " +
                        imei + " TEXT , " +
                        totsllike + " TEXT , " +
                        islike + " TEXT , " +

                        name + " TEXT " +

                        ")";

    }

    /**
     * The constants favimage, favname and userid map to the columns image_url, name and user_id,
     * so the Java names and SQL names differ.
     */
    public interface Favourite extends BaseColumns {
        public static final String tableName = "Favorite";

        public static final String id = "id";
        public static final String uid = "uid";
        public static final String favtime = "favtime";
        public static final String userid = "user_id";
        public static final String favcity = "favcity";
        public static final String favid = "favid";
        public static final String favage = "favage";
        public static final String favimage = "image_url";
        public static final String favname = "name";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        uid + " TEXT , " +
                        favtime + " TEXT , " +
                        userid + " TEXT , " +
                        favcity + " TEXT , " +
                        favid + " TEXT , " +
                        favage + " TEXT , " +
                        favimage + " TEXT , " +

                        favname + " TEXT " +

                        ")";

    }

    /**
     * Same layout as Favorite plus an imei column.
     */
    public interface Hater extends BaseColumns {
        public static final String tableName = "Haters";

        public static final String id = "id";
        public static final String uid = "uid";
        public static final String favtime = "favtime";
        public static final String userid = "user_id";
        public static final String favcity = "favcity";
        public static final String favid = "favid";
        public static final String favage = "favage";
        public static final String favimage = "image_url";
        public static final String favname = "name";
        public static final String imei = "imei";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        uid + " TEXT , " +
                        favtime + " TEXT , " +
                        userid + " TEXT , " +
                        favcity + " TEXT , " +
                        imei + " TEXT , " +
                        favid + " TEXT , " +
                        favage + " TEXT , " +
                        favimage + " TEXT , " +

                        favname + " TEXT " +

                        ")";

    }

    /**
     * Same column set as Hater, read and written through ViewedMeHelper.
     */
    public interface Viewedme extends BaseColumns {
        public static final String tableName = "Viewedme";

        public static final String id = "id";
        public static final String uid = "uid";
        public static final String favtime = "favtime";
        public static final String userid = "user_id";
        public static final String favcity = "favcity";
        public static final String favid = "favid";
        public static final String favage = "favage";
        public static final String favimage = "image_url";
        public static final String favname = "name";
        public static final String imei = "imei";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        uid + " TEXT , " +
                        favtime + " TEXT , " +
                        userid + " TEXT , " +
                        favcity + " TEXT , " +
                        imei + " TEXT , " +
                        favid + " TEXT , " +
                        favage + " TEXT , " +
                        favimage + " TEXT , " +

                        favname + " TEXT " +

                        ")";

    }

    /**
     * The constant image_id names the column img_id, which holds the caller's photo id, separate
     * from the row's autoincrement id.
     */
    public interface Profile_Photos extends BaseColumns {
        public static final String tableName = "Profile_Photos";

        public static final String id = "id";
        public static final String image_id = "img_id";
        public static final String image_url = "image_url";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        image_id + " TEXT , " +
                        image_url + " TEXT" +
                        ")";

    }

    /**
     * v_id holds the caller's video id; the autoincrement id is never read back.
     */
    public interface Profile_Video extends BaseColumns {
        public static final String tableName = "Profile_Video";

        public static final String id = "id";
        public static final String video_id = "v_id";
        public static final String video_thumb = "v_thumb";
        public static final String video_url = "v_url";

        public static final String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName +
                        "(" +
                        id + " INTEGER PRIMARY KEY  " +
                        "AUTOINCREMENT, " +
                        video_id + " TEXT , " +
                        video_thumb + " TEXT , " +
                        video_url + " TEXT" +
                        ")";

    }

    /**
     * Maps every Profile_Video row to a UserVideoHelper, in query order.
     */
    public ArrayList<UserVideoHelper> getProfileVideo(Context context) {
        Database database = new Database(context);
        ArrayList<UserVideoHelper> userPhotoHelpers = new ArrayList<>();
        ArrayList<ContentValues> arrayList = database.SelectData("Select * from " + Profile_Video.tableName);
        for (int i = 0; i < arrayList.size(); i++) {
            UserVideoHelper userVideoHelper = new UserVideoHelper();
            userVideoHelper.url = (arrayList.get(i).getAsString(Profile_Video.video_url));
            userVideoHelper.id = arrayList.get(i).getAsString(Profile_Video.video_id);
            userVideoHelper.thumb = arrayList.get(i).getAsString(Profile_Video.video_thumb);
            userPhotoHelpers.add(userVideoHelper);
        }
        return userPhotoHelpers;
    }

    /**
     * Maps every Profile_Photos row to a UserPhotoHelper, in query order.
     */
    public ArrayList<UserPhotoHelper> getProfilePhotos(Context context) {
        Database database = new Database(context);
        ArrayList<UserPhotoHelper> userPhotoHelpers = new ArrayList<>();
        ArrayList<ContentValues> arrayList = database.SelectData("Select * from " + Profile_Photos.tableName);
        for (int i = 0; i < arrayList.size(); i++) {
            UserPhotoHelper userPhotoHelper = new UserPhotoHelper();
            userPhotoHelper.url = (arrayList.get(i).getAsString(Profile_Photos.image_url));
            userPhotoHelper.id = arrayList.get(i).getAsString(Profile_Photos.image_id);
            userPhotoHelpers.add(userPhotoHelper);
        }
        return userPhotoHelpers;
    }


    /**
     * Returns the whole conversation with one imei in both directions, with no ORDER BY, so row
     * order is whatever SQLite returns. Unlike the paged variants, it leaves read flags unchanged.
     */
    public ArrayList<ChatMessageHelper> getHistory(Context context, String imei) {
        Database database = new Database(context);
        ArrayList<ChatMessageHelper> msgList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from "
                        + Send_Master.tableName + " where " + Send_Master.fr + " =" + quote(imei) + " or " +
                        Send_Master.to + "=" + quote(imei)
        );

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());
            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);
            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);
            msgList.add(chatMessageHelper);
        }

        return msgList;
    }

    /**
     * Loads the page of messages older than last_id, up to the 30 passed with the query, and
     * returns them oldest first for prepending to a chat view. Calling it again with the smallest
     * id returned walks further back.
     */
    public ArrayList<ChatMessageHelper> getHistory(Context context, String imei, String last_id) {
        Database database = new Database(context);
        ArrayList<ChatMessageHelper> msgList = new ArrayList<>();
        ContentValues contentValues = null;
        final int count = 30;

        // id is an integer column, so SQLite applies numeric affinity to the quoted literal and
        // '50' compares as 50. With last_id "50", rows 49, 48, 47 and so on are selected newest
        // first.
        String commond = "Select * from " + Send_Master.tableName +
                " where " + Send_Master.id + " < " + quote(last_id) +
                " and (" + Send_Master.fr + " =" + quote(imei) + " or " +
                Send_Master.to + "=" + quote(imei) + ") order by " + Send_Master.id + " desc ";
        ArrayList<ContentValues> arrayList = database.SelectData(commond, count);


        // rows come newest first; walk backwards to return them oldest first
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());
            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);

            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);
            msgList.add(chatMessageHelper);
        }
        // Marks every message to or from imei as read, not only the rows in this page.
        setreadstatus(context, imei, true);

        return msgList;
    }

    /**
     * First page of a conversation: the newest messages up to the 30 passed with the query,
     * returned oldest first. getHistory with last_id set to the smallest id here then loads older
     * pages.
     */
    public ArrayList<ChatMessageHelper> getHistoryLimited(Context context, String imei) {
        Database database = new Database(context);
        ArrayList<ChatMessageHelper> msgList = new ArrayList<>();
        ContentValues contentValues = null;
        final int count = 30;

        String commond = "Select * from " + Send_Master.tableName +
                " where " + Send_Master.fr + " =" + quote(imei) + " or " +
                Send_Master.to + "=" + quote(imei) + " order by " + Send_Master.id + " desc";
        ArrayList<ContentValues> arrayList = database.SelectData(commond, count);

        // Rows arrive newest first from the descending ORDER BY; walking from the end returns them
        // in chronological order.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());
            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);
            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);
            msgList.add(chatMessageHelper);
        }
        // Opening the newest page marks the whole conversation as read, including messages older
        // than this page.
        setreadstatus(context, imei, true);

        return msgList;
    }

    /**
     * Returns the newest message in both directions for an imei. When there are none, it returns a
     * fresh ChatMessageHelper with unset fields, which the list methods detect by a null or blank
     * id.
     */
    public ChatMessageHelper getlastmessage(Context context, String imei) {
        Database database = new Database(context);
        ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
        ContentValues contentValues = null;
        // 1 is handed to SelectData with the descending query, so the single row taken is the one
        // with the highest id.
        int count = 1;

        String commond = "Select * from " + Send_Master.tableName +
                " where " + Send_Master.fr + " =" + quote(imei) + " or " +
                Send_Master.to + "=" + quote(imei) + " order by " + Send_Master.id + " desc";

        ArrayList<ContentValues> arrayList = database.SelectData(commond, count);


        // The loop overwrites the same helper, so if more than one row came back, the last one
        // seen would win; with count 1 only the newest row is read.
        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());

            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);
            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);

        }


        return chatMessageHelper;
    }


    /**
     * Returns messages in a conversation with id at or above last_id. The row equal to last_id is
     * included, so a caller that already holds that message receives it again.
     */
    public ArrayList<ChatMessageHelper> getRecentMessage(Context context, String imei, String last_id) {

        Database database = new Database(context);
        ArrayList<ChatMessageHelper> msgList = new ArrayList<>();
        ContentValues contentValues = null;

        ArrayList<ContentValues> arrayList = database.SelectData("Select * from " + Send_Master.tableName +
                " where (" + Send_Master.fr + " =" + quote(imei) + " or " +
                Send_Master.to + "=" + quote(imei) + ") and " + Send_Master.id + " >= " + quote(last_id));

        for (int i = 0; i < arrayList.size(); i++) {
            contentValues = arrayList.get(i);
            Log.d("D", contentValues.toString());
            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
            chatMessageHelper.from = contentValues.getAsString(Send_Master.fr);
            chatMessageHelper.read = contentValues.getAsBoolean(Send_Master.read);
            chatMessageHelper.msg = contentValues.getAsString(Send_Master.msg);
            chatMessageHelper.type = contentValues.getAsString(Send_Master.msgType);
            chatMessageHelper.sent = contentValues.getAsInteger(Send_Master.sent).equals(1);
            chatMessageHelper.msg_time = contentValues.getAsString(Send_Master.msgTime);
            chatMessageHelper.to = contentValues.getAsString(Send_Master.to);
            chatMessageHelper.id = contentValues.getAsString(Send_Master.id);
            // Rows are not marked read here, unlike getHistory with last_id and getHistoryLimited.
            msgList.add(chatMessageHelper);
        }

        return msgList;
    }
}
