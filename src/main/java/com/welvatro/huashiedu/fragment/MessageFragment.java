package com.welvatro.huashiedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.MessageAdapter;
import com.welvatro.huashiedu.bean.ChatItemDataBean;
import com.welvatro.huashiedu.utils.RongUtils;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.welvatro.huashiedu.view.TopBarView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group chat list that is refreshed in place when one of three local broadcasts arrives.
 */
public class MessageFragment extends Fragment {
    private View mView;
    private TopBarView mTopBar;
    private MyRecyclerView mMyRecyclerView;
    private MessageAdapter mAdapter;
    private DalnorenBroadcastUtils mReceiveRefreshBroadcast;
    private DalnorenBroadcastUtils mRefreshConversationList;
    private DalnorenBroadcastUtils mRefreshOneUnReadState;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before initView, which attaches it to the recycler view.
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        mAdapter = new MessageAdapter(getActivity());
        initView();
        getGroupChatList();
        // Each intent is expected to carry a bundle "data" whose "data" entry is a
        // ChatItemDataBean.
        mReceiveRefreshBroadcast = new DalnorenBroadcastUtils(getActivity());
        mReceiveRefreshBroadcast.receiveBroadcast("receive_rong_message_flag")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent intent) {
                        ChatItemDataBean bean = (ChatItemDataBean) intent.getBundleExtra("data").getSerializable("data");
                        updateItemData(bean);
                    }
                });

        mRefreshConversationList = new DalnorenBroadcastUtils(getActivity());
        mRefreshConversationList.receiveBroadcast("refresh_conversation_list")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent intent) {
                        mAdapter.clearList();
                        autoRefresh();
                    }
                });
        mRefreshOneUnReadState = new DalnorenBroadcastUtils(getActivity());
        mRefreshOneUnReadState.receiveBroadcast("refresh_private_chat_unread_state")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent intent) {
                        // The unread state is looked up as a GROUP conversation, even though the
                        // broadcast name says private chat.
                        Bundle bundle = intent.getBundleExtra("data");
                        String targetid = bundle.getString("targetid"); //会话id
                        if (TextUtils.isEmpty(targetid)) return;
                        ChatItemDataBean bean = new RongUtils(getActivity()).getChatInfoByUserid(targetid, Conversation.ConversationType.GROUP);
                        updateItemData(bean);
                    }
                });
        return mView;
    }

    private void initView() {
        mTopBar = mView.findViewById(R.id.topbar_message);
        mTopBar.setTitle("消息");
        mTopBar.hideLeftView();

        mMyRecyclerView = mView.findViewById(R.id.recycler_message);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mMyRecyclerView.setLayoutManager(manager);
        mMyRecyclerView.setAdapter(mAdapter);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAdapter.clearList();
                getGroupChatList();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Coming back into view reloads only when the list is empty; a filled list is left as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            autoRefresh();
        }
    }

    /**
     * The whole list is reloaded only when it is null or empty. The 100 ms delay posts the work to
     * this thread's looper, so setRefreshing(true) runs after the current frame.
     */
    private void autoRefresh() {
        if (mAdapter.getList() == null || mAdapter.getList().size() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    mMyRecyclerView.setRefreshing(true);
                    mAdapter.clearList();
                    getGroupChatList();
                }
            }, 100);
        }
    }

    /**
     * Merges one chat's latest state into the matching row, matched by chatid. A null bean or an
     * unknown chatid falls through to autoRefresh, which does nothing while the list has items.
     */
    public void updateItemData(ChatItemDataBean bean) {
        boolean refresh = true;
        final int size = mAdapter.getList().size();

        for (int i = 0; i < size; i++) {
            if (bean != null && bean.chatid.equals(mAdapter.getList().get(i).chatid)) {
                refresh = false;
                ChatItemDataBean chatItemDataBean = mAdapter.getList().get(i);
                chatItemDataBean.lasttime = bean.lasttime;
                chatItemDataBean.lastcontent = bean.lastcontent;
                chatItemDataBean.unreadcount = bean.unreadcount;
                chatItemDataBean.nickname = bean.nickname;
                // 刷新数据
                mAdapter.notifyItemChanged(i + 1, "notify");
                break;
            }
        }
        if (refresh) {
            autoRefresh();
        }
    }

    private void getGroupChatList() {
        final HashMap<String, String> params = new HashMap<>();
        MyBasePresenter.getInstance(getActivity()).progressShow(true, "正在加载...")
                .addRequestParams(params)
                .getGroupChatList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Every callback stops the refresh indicator, so the spinner never stays
                        // on after a request.
                        mMyRecyclerView.onLoadComplete();
                        try {
                            Map map = (Map) bean.data;
                            // Any cast or lookup failure below is caught, and the adapter keeps
                            // whatever list it had.
                            List<Map> items = (List<Map>) map.get("items");
                            ArrayList<ChatItemDataBean> list = new ArrayList<>();
                            RongUtils rongUtils = new RongUtils(getActivity());
                            for (int i = 0; i < items.size(); i++) {
                                // Numbers arrive as Double, so they are cast through double; for
                                // example, 12.0 becomes id 12 and the string "12".
                                int id = (int) ((double) items.get(i).get("id"));
                                // Local conversation data such as unread count and last message is
                                // kept when it exists; server fields then overwrite name, avatar
                                // and count.
                                ChatItemDataBean bean1 = rongUtils.getChatInfoByUserid(id + "", Conversation.ConversationType.GROUP);
                                if (bean1 == null) {
                                    bean1 = new ChatItemDataBean();
                                }
                                bean1.id = id + "";
                                // + "" turns a missing value into the text "null", not a null
                                // field.
                                bean1.name = items.get(i).get("name") + "";
                                bean1.avatar = items.get(i).get("logo") + "";
                                bean1.num = (int) (double) items.get(i).get("nums") + "";
                                list.add(bean1);
                            }
                            mAdapter.setList(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String message) {
                        mMyRecyclerView.onLoadComplete();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers are created only in onCreateView, so they may still be null here.
        if (mReceiveRefreshBroadcast != null) mReceiveRefreshBroadcast.unregisterBroadcast();
        if (mRefreshConversationList != null) mRefreshConversationList.unregisterBroadcast();
        if (mRefreshOneUnReadState != null) mRefreshOneUnReadState.unregisterBroadcast();
    }
}
