/*
 * Connects the app to the RongIM SDK. init registers an extension module and a message template.
 * It then attaches listeners that send connection status, the total unread count and each received
 * message as local broadcasts. Last, it fetches an IM token from the server and connects with it.
 * getChatInfoByUserid builds a ChatItemDataBean from the client's stored conversation; the receive
 * listener uses it and so can outside callers. The listeners are registered before the connect
 * call, so events raised by the connection reach them.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;
import android.os.Bundle;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.welvatro.huashiedu.activity.APPAplication;
import com.welvatro.huashiedu.bean.ChatItemDataBean;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 融云：连接、会话信息、打开群聊。状态、未读总数和新消息以本地广播发出。
 */
public class RongUtils {
    private Context mContext;

    public RongUtils(Context context) {
        mContext = context;
    }

    public void init() {
        RongIM.registerExtensionModule(new MyExtensionModule());
        RongIM.registerMessageTemplate(APPAplication.getInstance().new MyTextMessageItemProvider());
        // The broadcaster gets the application context, so it does not keep the passed Context,
        // which may be an activity.
        final DalnorenBroadcastUtils broadcast = new DalnorenBroadcastUtils(mContext.getApplicationContext());
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                Bundle bundle = new Bundle();
                // The enum's numeric value is sent, so receivers compare ints rather than
                // ConnectionStatus values.
                bundle.putInt("connection_state", status.getValue());
                broadcast.sendBroadcast("rongim_disconnection_flag", bundle);
            }
        });
        RongIM.getInstance().setUnReadMessageObserver(new RongIMClient.UnReadMessageObserver() {
            @Override
            public void onCountChanged(int count) {
                Bundle bundle = new Bundle();
                bundle.putInt("unreadcount", count);
                broadcast.sendBroadcast("rong_unread_msg", bundle);
            }
        });
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public void onReceived(Message message) {
                Bundle bundle = new Bundle();
                // The payload is built from the stored conversation at the moment the message
                // arrives, keyed by the message's target id and type. For a group message, chatid
                // is the group id.
                bundle.putSerializable("data", getChatInfoByUserid(message.getTargetId(), message.getConversationType()));
                broadcast.sendBroadcast("receive_rong_message_flag", bundle);
            }
        });
        // 当前登录用户由会话确定
        MyBasePresenter.getInstance(mContext)
                .progressShow(false, "")
                .addRequestParams(new HashMap<String, String>())
                .getRongToken(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The token is read from bean.data as a map. The failure and error
                        // callbacks do nothing, so in those cases no connection is attempted.
                        RongIM.connect((String) ((Map) bean.data).get("token"));
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    /**
     * 会话的未读数和最后一条消息；没有会话时未读为0
     */
    public ChatItemDataBean getChatInfoByUserid(String targetId, Conversation.ConversationType type) {
        ChatItemDataBean bean = new ChatItemDataBean();
        bean.chatid = targetId;
        // Reads the locally stored conversation. When none exists, every field except chatid keeps
        // its default.
        Conversation conversation = RongIMClient.getInstance().getConversation(type, targetId);
        if (conversation != null) {
            // Stored as a string: 3 unread messages give "3".
            bean.unreadcount = conversation.getUnreadMessageCount() + "";
            // The conversation's sent time is formatted to the minute on a 24-hour clock.
            bean.lasttime = DateTime.getDateFormated("yyyy-MM-dd HH:mm", conversation.getSentTime());
            MessageContent content = conversation.getLatestMessage();
            // Only text messages fill lastcontent; other message kinds leave it unset.
            if (content instanceof TextMessage) {
                bean.lastcontent = ((TextMessage) content).getContent();
            }
            if (content != null && content.getUserInfo() != null) {
                // A colon is appended so the sender's name can be shown in front of the content.
                bean.nickname = content.getUserInfo().getName() + ":";
            }
        }
        return bean;
    }

    public void startGroupChat(String name, String id) {
        // This method takes the name first and the id second, but passes them to the SDK as id
        // then name.
        RongIM.getInstance().startGroupChat(mContext, id, name);
    }
}
