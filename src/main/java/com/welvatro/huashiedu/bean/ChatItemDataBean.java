/*
 * Holds one chat entry, whose identity is its chatid alone.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;

public class ChatItemDataBean implements Serializable {
    public String id;
    public String chatid;	 //与此人 的聊天id
    public String userid;	//人id
    public String name;		//人名
    public String nickname; //匿名时的昵称
    public String  avatar;	//人头像
    public String num; 		//与此人有多少个你的评论
    public String lastcontent;	//最近一条你们两人之间发的评论
    public String lasttime;		//此评论时间
    public String  updatetime;			//此聊天最后更新时间
    public String unreadcount = "0";		//此聊天未读评论
    public String isTop = "0";     		//是否置顶
    public String groupid;     		//置顶顺序
    public String niming_avatar;        //匿名时聊天的默认头像

    @Override
    public boolean equals(Object o) {
        // Two beans with chatid 12 are equal even if their unreadcount differs; other types fall
        // back to identity.
        if (o!=null && o instanceof ChatItemDataBean){
            ChatItemDataBean newBean = (ChatItemDataBean) o;
            return chatid.equals(newBean.chatid);
        }else{
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing chatid only; a null chatid hashes to 0.
        return chatid == null ? 0 : chatid.hashCode();
    }
}
