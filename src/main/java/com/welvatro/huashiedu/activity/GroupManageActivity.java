/*
 * Shows a group chat's name and a grid of its members. It lets a user whose role id is 1 rename
 * the group, and lets any user leave the group after confirming. onCreate reads the role id and
 * the "title" and "groupid" extras, builds the views, then requests the member list. The group id
 * read there is the key sent with every later request. Renaming goes from the name row through a
 * text dialog to a rename request, and leaving goes through a confirm dialog to a quit request
 * that closes screens and broadcasts a conversation-list refresh.
 */
package com.welvatro.huashiedu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.GroupManageAdapter;
import com.welvatro.huashiedu.view.EditTextItemView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//群信息、群管理
public class GroupManageActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRelativeGroupName;
    private TextView mTxtName, mTxtQuit;
    private GroupManageAdapter mAdapter;
    private String mTitle = "";
    private String mGroupID = "";
    /**
     * -1 stands for an unknown role. It stays -1 when the role id cannot be read, which leaves
     * renaming disabled.
     */
    private int mCurrRoleID =-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage);
        try {
            // The value is turned into a string and parsed as a double, so a number stored as 1.0
            // and the string "1" both end up as 1. A missing key becomes "null", and a missing map
            // throws at get; both exceptions are caught and the role stays -1.
            mCurrRoleID = (int) Double.parseDouble(Global.USERINFOMAP.get("role_id")+"");
        }catch (Exception e){
            e.printStackTrace();
        }
        // The adapter is created here so the member request's success callback can fill it. It is
        // attached to the RecyclerView only after data arrives.
        mAdapter = new GroupManageAdapter(this);
        mTitle = getIntent().getStringExtra("title");
        // A missing extra gives null, which is then sent unchanged as the group id in every
        // request.
        mGroupID = getIntent().getStringExtra("groupid");
        initView();
        getGroupMemberList();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_group_manage);
        mTopBarView.setTitle("聊天信息");
        mRecyclerView = findViewById(R.id.recycler_group_manage);
        mRelativeGroupName = findViewById(R.id.image_group_managhe_name);
        mTxtName = findViewById(R.id.tv_group_manage_name);
        mTxtQuit = findViewById(R.id.tv_group_managhe_quit);

        // The member grid has five columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mTxtName.setText(mTitle);

        // The role is checked only once, at view setup, so the name row stays inert for every
        // other role for the life of this screen.
        if (mCurrRoleID == 1) {
            //角色为1的用户才能修改群名称
            mRelativeGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "group_id" becomes the parameter name that carries mGroupID in the rename
                    // request.
                    openTextDialog("群组名称", "group_id","请输入群组名称");
                }
            });
        }
        //退出群聊
        mTxtQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupManageActivity.this, 5);
                builder.setMessage("确定退出该群？");
                builder.setTitle("提示");
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The quit request starts only from the positive button. Cancel does
                        // nothing beyond closing the dialog.
                        quitGroup();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * The title doubles as the subject of the empty-input toast. The key is passed through to
     * modifGroupName as the request parameter name for the group id.
     */
    private void openTextDialog(String title, final String key,String hint) {
        final EditTextItemView edit = new EditTextItemView(this, null);
        edit.setHintText(hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title)
                .setView(edit)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = edit.getText();
                        // Empty input shows a toast and sends no request.
                        if (TextUtils.isEmpty(name)) {
                            MyToast.showToast(title + "不能为空", GroupManageActivity.this);
                            return;
                        }
                        modifGroupName(key, name);//修改群名称
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressWarnings("unchecked")
    private void getGroupMemberList() {
        HashMap<String, String> map = new HashMap<>();
        // This request names the group id "id", while the rename and quit requests use "group_id".
        map.put("id", mGroupID);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在加载...")
                .addRequestParams(map)
                .getGroupMemberList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        try {
                            // The response data must be a map holding an "items" list of string
                            // maps. An exception thrown in this block, such as a failed cast or a
                            // null data field, is caught and printed, and the grid is left without
                            // an adapter.
                            Map<String, Object> data = (Map<String, Object>) bean.data;
                            List<Map<String, String>> items = (List<Map<String, String>>) data.get("items");
                            mAdapter.setList(items);
                            mRecyclerView.setAdapter(mAdapter);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    private void modifGroupName(String key, final String name) {
        HashMap<String, String> map = new HashMap<>();
        // The parameter name comes from the caller, so the same method can target a different key.
        map.put(key, mGroupID);
        map.put("name", name);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在修改...")
                .addRequestParams(map)
                .modifGroupName(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The shown name changes only after the server reports success. Errors and
                        // failures keep the old name.
                        mTxtName.setText(name);
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    private void quitGroup() {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", mGroupID);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "请稍候...")
                .addRequestParams(map)
                .quitGroup(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Screens are popped first. The broadcast is then sent with this activity
                        // as the context, and the activity finishes last.
                        popAllActivity();
                        new DalnorenBroadcastUtils(GroupManageActivity.this).sendBroadcast("refresh_conversation_list", null);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }
}
