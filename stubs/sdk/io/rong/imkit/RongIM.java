// Stand-in for the chat service's UI kit: connects through the client, opens the app's chat screen, keeps registered modules and templates.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static final List<DefaultExtensionModule> extensionModules = new ArrayList<>();
    private static final Map<Class<?>, TextMessageItemProvider> templates = new HashMap<>();

    /** Sets the kit up anew: only the default extension, no templates. */
    public static synchronized void init(Context context) {
        extensionModules.clear();
        templates.clear();
        registerExtensionModule(new DefaultExtensionModule());
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token) {
        RongIMClient.getInstance().connect(token);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener l) {
        RongIMClient.getInstance().setConnectionStatusListener(l);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener l) {
        RongIMClient.getInstance().setOnReceiveMessageListener(l);
    }

    public void setUnReadMessageObserver(RongIMClient.UnReadMessageObserver o) {
        RongIMClient.getInstance().setUnReadMessageObserver(o);
    }

    public void disconnect() {
        // Only sets and reports DISCONNECTED and keeps the conversations, while the real kit
        // closes its connection to the service.
        RongIMClient.getInstance().reportStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /** Opens the app's chat screen, activity.ConversationActivity, for the group. */
    public void startGroupChat(Context context, String targetId, String title) {
        // Names the app's activity class directly, while the real kit opens its chat screen
        // through an implicit intent carrying a conversation URI.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".activity.ConversationActivity")
                .putExtra("targetId", targetId).putExtra("title", title)
                .putExtra("type", Conversation.ConversationType.GROUP.name());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A module replaces the registered one of the same class, or, being a subclass, the default one. */
    public static synchronized void registerExtensionModule(DefaultExtensionModule module) {
        for (int i = extensionModules.size() - 1; i >= 0; i--) {
            Class<?> c = extensionModules.get(i).getClass();
            if (c == module.getClass() || c == DefaultExtensionModule.class) extensionModules.remove(i);
        }
        extensionModules.add(module);
    }

    public static synchronized List<DefaultExtensionModule> getExtensionModules() {
        return new ArrayList<>(extensionModules);
    }

    public static synchronized void registerMessageTemplate(TextMessageItemProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static synchronized TextMessageItemProvider getMessageTemplate(Class<?> messageContent) {
        return templates.get(messageContent);
    }
}
