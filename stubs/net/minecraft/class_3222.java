// Stand-in for the game's server player: a name, a UUID, health, the two attributes the mod scales,
// and the messages it is sent, printed on the server's console.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final String name;
    public final Map<class_2960, class_1324> attributes = new LinkedHashMap<>();
    public float health = 20.0F;
    private final MinecraftServer server;
    private final UUID id;

    public class_3222(MinecraftServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        attributes.put(class_5134.field_23719, new class_1324());
        attributes.put(class_5134.field_49076, new class_1324());
    }

    public UUID method_5667() {
        return id;
    }

    public float method_6032() {
        return health;
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        server.out.accept(name + (actionBar ? " (action bar): " : ": ") + message);
    }

    public class_1324 method_5996(class_2960 attribute) {
        return attributes.get(attribute);
    }

    public MinecraftServer.World method_51469() {
        return server.world;
    }
}
