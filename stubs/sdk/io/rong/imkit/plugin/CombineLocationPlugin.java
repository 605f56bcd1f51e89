// Stand-in for the chat service's combined location/live-location plug-in.
package io.rong.imkit.plugin;

public class CombineLocationPlugin implements IPluginModule {
}
