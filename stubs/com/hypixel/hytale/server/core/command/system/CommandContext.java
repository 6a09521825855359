// Stand-in for the game server's API (stubs/, see README): who typed a command and its --name=value arguments.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;

public class CommandContext {
    private final PlayerRef sender;
    private final Map<String, String> args;

    public CommandContext(PlayerRef sender, Map<String, String> args) {
        this.sender = sender;
        this.args = args;
    }

    public PlayerRef getSender() {
        return sender;
    }

    /** The raw text of a --name=value argument, or null when it was not given. */
    public String getRawArg(String name) {
        return args.get(name);
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }
}
