/*
 * Adjusts the plugin list that RongCloud's default extension module offers for a conversation. It
 * takes the plugins the parent supplies for a conversation type, appends a location plugin for
 * private chats, and then drops the first combined-location plugin it finds. The conversation type
 * given to the constructor is kept in a field, but plugin selection goes by the type passed to
 * getPluginModules.
 */
package com.welvatro.huashiedu.utils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.Iterator;
import java.util.List;

/**
 * 类描述：   继承自RongExtension默认实现DefaultExtensionModule
 */

public class MyExtensionModule extends DefaultExtensionModule {
    /**
     * Set only by the one-argument constructor; stays null with the no-argument one.
     */
    private  Conversation.ConversationType mConversationType;
    public MyExtensionModule(Conversation.ConversationType conversationType) {
        super();
        mConversationType = conversationType;
    }

    public MyExtensionModule() {
        super();
    }

    /**
     * 私聊时追加位置插件，并移除合并位置插件
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules =  super.getPluginModules(conversationType);
        Iterator<IPluginModule> iterator = pluginModules.iterator();
        while(iterator.hasNext()) {
            IPluginModule module = iterator.next();
        }

        // The plugin is appended at the end of the list, after every plugin the parent returned.
        if (conversationType == Conversation.ConversationType.PRIVATE)
            pluginModules.add(new DefaultLocationPlugin());

        Iterator<IPluginModule> iterator1 = pluginModules.iterator();
        while(iterator1.hasNext()) {
            IPluginModule module = iterator1.next();
            if (module instanceof CombineLocationPlugin) {
                // Only the first match is removed, and the break ends the loop right after the
                // list changes, so the iterator is never advanced over the modified list.
                pluginModules.remove(module);
                break;
            }
        }
        return pluginModules;
    }

}
