// Stand-in for the game's text formatting codes: only those the mod uses, each printed by its name.
package net.minecraft;

public enum class_124 {
    field_1060("green"),
    field_1061("red"),
    field_1075("aqua"),
    field_1078("blue"),
    field_1054("yellow"),
    field_1065("gold"),
    field_1080("gray"),
    field_1067("bold");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
