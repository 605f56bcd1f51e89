// Stand-in for the chat service's user, as a message's sender.
package io.rong.imlib.model;

public class UserInfo {
    private final String name;

    public UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
