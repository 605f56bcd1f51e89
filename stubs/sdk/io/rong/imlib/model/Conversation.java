// Stand-in for the chat service's conversation: its last message and unread count.
package io.rong.imlib.model;

/**
 * Keeps only the latest message body, send time and unread count.
 */
public class Conversation {
    public enum ConversationType { PRIVATE, GROUP }

    private MessageContent latestMessage;
    private long sentTime;
    private int unreadMessageCount;

    public void update(Message last, int unread) {
        if (last != null) {
            latestMessage = last.getContent();
            sentTime = last.getSentTime();
        }
        unreadMessageCount = unread;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
