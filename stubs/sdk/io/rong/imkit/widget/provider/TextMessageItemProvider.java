// Stand-in for the chat service's display provider of text messages.
package io.rong.imkit.widget.provider;

public class TextMessageItemProvider {
}
