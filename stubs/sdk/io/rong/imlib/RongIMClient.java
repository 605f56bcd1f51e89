// Stand-in for the chat service's client library: connection status and conversations with unread counts, kept in memory.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private UnReadMessageObserver unreadObserver;

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            /**
             * Only part of the real enum, which also has CONNECTING (1) among others; the values
             * kept match the real ones.
             */
            NETWORK_UNAVAILABLE(-1), CONNECTED(0), DISCONNECTED(2), KICKED_OFFLINE_BY_OTHER_CLIENT(3), TOKEN_INCORRECT(4);
            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public interface OnReceiveMessageListener {
        void onReceived(Message message);
    }

    public interface UnReadMessageObserver {
        void onCountChanged(int count);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(String token) {
        // Answers synchronously and accepts any non-empty token, while the real client checks the
        // token with the service and answers through a callback later.
        reportStatus(token == null || token.isEmpty() ? ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT
                : ConnectionStatusListener.ConnectionStatus.CONNECTED);
        countChanged();
    }

    public synchronized void logout() {
        conversations.clear();
        messages.clear();
        reportStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        countChanged();
    }

    /** What the service reports: a status change (also e.g. being signed in on another device). */
    public synchronized void reportStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        if (statusListener != null) statusListener.onChanged(s);
    }

    /** What the service delivers: a message becomes its conversation's last one and counts as unread. */
    public synchronized void deliver(Message message) {
        String key = message.getConversationType() + "/" + message.getTargetId();
        Conversation c = conversations.get(key);
        if (c == null) conversations.put(key, c = new Conversation());
        c.update(message, c.getUnreadMessageCount() + 1);
        if (!messages.containsKey(key)) messages.put(key, new ArrayList<Message>());
        messages.get(key).add(message);
        if (receiveListener != null) receiveListener.onReceived(message);
        countChanged();
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation c = getConversation(type, targetId);
        if (c != null) c.update(null, 0);
        countChanged();
    }

    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversations.get(type + "/" + targetId);
    }

    /** The conversation's last count messages, oldest first. */
    public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> all = messages.get(type + "/" + targetId);
        return all == null ? new ArrayList<Message>() : new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size()));
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * Returns at once, while the real client hands its total to a result callback.
     */
    public synchronized int getTotalUnreadCount() {
        int n = 0;
        for (Conversation c : conversations.values()) n += c.getUnreadMessageCount();
        return n;
    }

    public void setConnectionStatusListener(ConnectionStatusListener l) {
        statusListener = l;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener l) {
        receiveListener = l;
    }

    public synchronized void setUnReadMessageObserver(UnReadMessageObserver o) {
        unreadObserver = o;
        countChanged();
    }

    private void countChanged() {
        if (unreadObserver != null) unreadObserver.onCountChanged(getTotalUnreadCount());
    }
}
