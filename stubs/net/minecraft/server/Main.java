// Stand-in for the host (Fabric Loader and the game's dedicated server): starts each `main`
// entrypoint of fabric.mod.json, hands a dispatcher to the command registration listeners, then
// runs console lines until end of input, one server tick after each.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class Main {
    public final MinecraftServer server;
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_2168 console;

    public Main(Consumer<String> out) {
        server = new MinecraftServer(out);
        // A server console has permission level 4.
        console = new class_2168(server, 4);
        // Registry access and environment are passed as null, where Fabric passes real objects.
        CommandRegistrationCallback.EVENT.invoke(listener -> listener.register(dispatcher, null, null));
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        Main host = new Main(System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = input.readLine(); line != null; line = input.readLine()) {
            host.run(line);
        }
    }

    public static void loadMods() throws Exception {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");

        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                // Only the health field changes: there is no damage event, a negative amount
                // heals, and nothing clamps health to zero or its maximum as the game does.
                case "damage" -> player(words[1]).health -= Float.parseFloat(words[2]);
                case "respawn" -> respawn(player(words[1]));
                case "attributes" -> player(words[1]).attributes.forEach((attribute, instance) ->
                        server.out.accept(words[1] + " " + attribute + ": " + instance.modifiers.values()));
                default -> dispatcher.execute(line, console);
            }
        } catch (RuntimeException e) {
            server.out.accept("Error: " + e.getMessage());
        }

        // One tick follows every line, even a failed one, where the real server ticks on a clock
        // at its tick rate.
        tick();
    }

    public void tick() {
        ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.onEndTick(server));
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14571().stream().filter(player -> player.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }

    private void join(String name) {
        class_3222 player = new class_3222(server, name, UUID.randomUUID());
        server.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(new class_3244(player), null, server));
    }

    private void respawn(class_3222 oldPlayer) {
        class_3222 newPlayer = new class_3222(server, oldPlayer.name, oldPlayer.method_5667());
        List<class_3222> online = server.method_3760().method_14571();
        online.set(online.indexOf(oldPlayer), newPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.invoke(listener -> listener.afterRespawn(oldPlayer, newPlayer, false));
    }
}
