// Stand-in for the chat service's input plug-in type.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
