// Stand-in for brigadier's ArgumentType: turns one word of a command line into a value, or refuses it.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
