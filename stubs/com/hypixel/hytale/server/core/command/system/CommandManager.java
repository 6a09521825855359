// Stand-in for the game server's API (stubs/, see README): parses "/name sub --arg=value", runs registered commands and the server's own
// "give NAME ITEM --quantity=N".
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandManager {
    private static CommandManager instance;
    private final Map<String, AbstractPlayerCommand> commands = new ConcurrentHashMap<>();

    public CommandManager() {
        instance = this;
    }

    public static CommandManager get() {
        return instance;
    }

    public void registerCommand(AbstractPlayerCommand command) {
        commands.put(command.getName(), command);
    }

    public void handleCommand(PlayerRef sender, String commandLine) {
        List<String> words = new ArrayList<>(List.of(commandLine.trim().split("\\s+")));
        Map<String, String> args = new HashMap<>();
        words.removeIf(w -> {
            int eq = w.indexOf('=');
            if (w.startsWith("--") && eq > 2) {
                args.put(w.substring(2, eq), w.substring(eq + 1));
                return true;
            }
            return false;
        });
        String name = words.remove(0).toLowerCase();
        if (name.equals("give")) {
            give(sender, words, args);
            return;
        }
        AbstractPlayerCommand command = commands.get(name);
        while (command != null && !words.isEmpty() && command.getSubCommand(words.get(0)) != null) {
            command = command.getSubCommand(words.remove(0));
        }
        if (command == null || !words.isEmpty()) {
            sender.sendMessage(Message.raw("Unknown command: /" + commandLine));
        } else if (command.isPermissionRequired()
                && !PermissionsModule.get().hasPermission(sender.getUuid(), "command." + name)) {
            sender.sendMessage(Message.raw("You do not have permission to use /" + name + "."));
        } else {
            command.executeFor(new CommandContext(sender, args));
        }
    }

    private void give(PlayerRef sender, List<String> words, Map<String, String> args) {
        PlayerRef target = words.size() == 2 ? Universe.get().getPlayer(words.get(0)) : null;
        if (target == null) {
            sender.sendMessage(Message.raw("Usage: /give NAME ITEM --quantity=N, NAME being online."));
            return;
        }
        ItemStack stack = new ItemStack(words.get(1), Integer.parseInt(args.getOrDefault("quantity", "1")));
        target.getWorld().execute(() -> {
            ItemStack rest = Player.giveItem(stack, target.getReference(), target.getWorld().getEntityStore())
                    .getRemainder();
            int given = stack.getQuantity() - (rest == null ? 0 : rest.getQuantity());
            sender.sendMessage(Message.raw("Gave " + given + " " + stack.getItemId() + " to " + target.getUsername() + "."));
        });
    }
}
