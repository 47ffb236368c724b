// Stand-in for brigadier's FloatArgumentType: a float within inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) {
        // A word that is no float throws NumberFormatException; NaN fails the bounds check.
        float value = Float.parseFloat(word);

        if (!(value >= minimum && value <= maximum)) {
            throw new IllegalArgumentException("Float must be between " + minimum + " and " + maximum + ", found " + word);
        }

        return value;
    }
}
