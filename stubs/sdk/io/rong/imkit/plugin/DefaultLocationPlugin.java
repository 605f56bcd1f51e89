// Stand-in for the chat service's send-location plug-in.
package io.rong.imkit.plugin;

public class DefaultLocationPlugin implements IPluginModule {
}
