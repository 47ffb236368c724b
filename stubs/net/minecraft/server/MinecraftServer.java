// Stand-in for the game's server: its player list, its tick rate, one world, and a console that
// everything it is sent is printed on.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.class_3222;

public class MinecraftServer {
    public final Consumer<String> out;
    public final World world = new World();
    private final Players players = new Players();
    private final Ticks ticks = new Ticks();

    public MinecraftServer(Consumer<String> out) {
        this.out = out;
    }

    public Players method_3760() {
        return players;
    }

    public Ticks method_54833() {
        return ticks;
    }

    public static class Players {
        private final List<class_3222> online = new ArrayList<>();

        public List<class_3222> method_14571() {
            return online;
        }

        public class_3222 method_14602(UUID id) {
            return online.stream().filter(player -> player.method_5667().equals(id)).findFirst().orElse(null);
        }
    }

    public static class Ticks {
        private float rate = 20.0F;

        public float method_54748() {
            return rate;
        }

        /**
         * Only stores the rate; the game's tick manager also sends the new rate to every player.
         */
        public void method_54671(float rate) {
            this.rate = rate;
        }
    }

    public class World {
        public MinecraftServer method_8503() {
            return MinecraftServer.this;
        }
    }
}
