// Stand-in for the game's chat text: literal parts with their formattings, rendered readably, for
// example "[gray]Game Speed [yellow, bold]40.0".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
    private final String text;
    private final List<class_124> formattings = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_27692(class_124 formatting) {
        formattings.add(formatting);
        return this;
    }

    public class_2561 method_27695(class_124... formattings) {
        this.formattings.addAll(List.of(formattings));
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        // Renders the formattings as a bracketed list before the text, then each sibling with only
        // its own formattings; the game's text neither prints this form nor drops inherited style.
        StringBuilder rendered = new StringBuilder(formattings.isEmpty() ? "" : formattings.toString()).append(text);
        siblings.forEach(rendered::append);
        return rendered.toString();
    }
}
