// Stand-in for the game's entity attributes: the two the mod scales, named by their ids.
package net.minecraft;

public final class class_5134 {
    public static final class_2960 field_23719 = class_2960.method_60655("minecraft", "movement_speed");
    public static final class_2960 field_49076 = class_2960.method_60655("minecraft", "block_break_speed");
}
