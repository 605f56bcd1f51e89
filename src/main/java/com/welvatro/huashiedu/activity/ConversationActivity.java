/*
 * Opens a conversation from the intent extras targetId, title and type, and lists up to 100 of its
 * latest messages as plain text lines. It then clears the conversation's unread status and
 * broadcasts that change within the app. The top-bar button opens GroupManageActivity, passing the
 * title and the target id as groupid.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 群聊会话：消息列表，打开即清除未读；右上角进入群信息
 */
public class ConversationActivity extends BaseActivity {
    private String mTargetId, mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        mTargetId = getIntent().getStringExtra("targetId");
        mTitle = getIntent().getStringExtra("title");
        // type must be the exact name of a ConversationType constant; a missing or unknown name
        // throws here.
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(getIntent().getStringExtra("type"));

        TopBarView topBarView = findViewById(R.id.topbar_conversation);
        topBarView.setTitle(mTitle);
        TextView manage = new TextView(this);
        manage.setText("群信息");
        topBarView.setRightView(manage);
        topBarView.setOnClickRightListener(new TopBarView.OnClickRightView() {
            @Override
            public void onClickTopbarView() {
                Intent intent = new Intent(ConversationActivity.this, GroupManageActivity.class);
                intent.putExtra("title", mTitle);
                intent.putExtra("groupid", mTargetId);
                startActivity(intent);
            }
        });

        ArrayList<String> lines = new ArrayList<>();
        for (Message message : RongIMClient.getInstance().getLatestMessages(type, mTargetId, 100)) {
            MessageContent content = message.getContent();
            // Non-text messages show as empty text. With sender info a line reads name:text;
            // without it, just the text.
            String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
            lines.add(content.getUserInfo() == null ? text : content.getUserInfo().getName() + ":" + text);
        }
        ((ListView) findViewById(R.id.list_conversation)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));

        RongIMClient.getInstance().clearMessagesUnreadStatus(type, mTargetId);
        Bundle bundle = new Bundle();
        // The id travels as "targetid" inside the Bundle, which DalnorenBroadcastUtils puts under
        // the "data" extra.
        bundle.putString("targetid", mTargetId);
        new DalnorenBroadcastUtils(this).sendBroadcast("refresh_private_chat_unread_state", bundle);
    }
}
