/*
 * Holds the fields of one chat message, and its nested interface gives the three string values
 * used for the message type.
 */
package com.veltenor;

public class ChatMessageHelper{

    public String chatId;
    public String from;
    public String to;
    public String msg;
    public String type;
    public String msg_time;
    public String id;
    public boolean read;
    public boolean sent;


    public static interface MessageType {
        public static final String CHAT = "text";
        public static final String IMAGE = "image";

        public static final String VIDEO = "video";
    }
}
