/*
 * Holds one chat message: getValue builds it through the no-argument constructor, and
 * PakMessageActivity writes it through the five-argument one.
 */
package com.dalbetec.travel.pessenger.EmployeeModels;

/**
 * One chat message about a post, stored under Chats. name is the sender's name.
 */
public class EmployeeChat {
    private String sender, receiver, message, name, postid;

    public EmployeeChat() {
    }

    /**
     * The arguments run sender, receiver, message, name, postid; the chat passes its own uid as
     * sender and the other party's uid as receiver.
     */
    public EmployeeChat(String sender, String receiver, String message, String name, String postid) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.name = name;
        this.postid = postid;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPostid() {
        return postid;
    }
}
