// Stand-in for brigadier's CommandDispatcher: holds the registered trees and runs a line along them
// word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    // Unknown or incomplete commands and refused arguments throw IllegalArgumentException.
    public int execute(String line, S source) {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();

        for (String word : line.trim().split(" +")) {
            node = child(node, word, source, arguments);
        }

        if (node.command == null) {
            throw new IllegalArgumentException("Incomplete command: " + line);
        }

        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S> child : node.children) {
            // Nodes the source may not use are skipped, as if they were not there.
            if (!child.requirement.test(source)) {
                continue;
            }

            if (child.type != null) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }

            if (child.name.equals(word)) {
                return child;
            }
        }

        throw new IllegalArgumentException("Unknown command at '" + word + "'");
    }
}
