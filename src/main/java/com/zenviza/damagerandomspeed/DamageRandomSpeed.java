/*
 * Reacts to player damage on a running server by picking a new random game rate and scaling player
 * movement and mining attributes to match it. Each server tick compares every listed player's
 * health with the value stored in LAST_HEALTH. When health has dropped and the feature is enabled,
 * it calls randomize, which picks a weighted rate at least MIN_RATE_DIFFERENCE from the current
 * one and hands it to setRate. setRate passes the rate to the server, reapplies the attribute
 * modifiers to every player and shows the rate, which the tick handler also repeats every tick.
 * The damagespeed command tree, limited to sources passing method_9259(2), triggers, resets,
 * toggles, bounds and reports the same static state.
 */
package com.zenviza.damagerandomspeed;

import com.mojang.brigadier.arguments.FloatArgumentType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public class DamageRandomSpeed implements ModInitializer {
    public static final String MOD_ID = "damagerandomspeed";

    /**
     * Gates only the damage-triggered path in the tick handler; the randomize command and the
     * per-tick display run regardless.
     */
    private static boolean enabled = true;
    /**
     * Lower and upper bounds for every randomly chosen rate; setRange only accepts min < max, so
     * randomTenth(minTps, maxTps) always has a valid span.
     */
    private static float minTps = 2.0F;
    private static float maxTps = 100.0F;
    private static final class_2960 SPEED_MODIFIER_ID =
            class_2960.method_60655(MOD_ID, "high_tick_movement_speed");
    private static final class_2960 MINING_MODIFIER_ID =
            class_2960.method_60655(MOD_ID, "high_tick_mining_speed");
    /**
     * Last seen health per player id, written at join, respawn and every tick, and pruned each
     * tick for ids the player list no longer resolves.
     */
    private static final Map<UUID, Float> LAST_HEALTH = new HashMap<>();

    // At least 15 TPS away from the current speed.
    private static final float MIN_RATE_DIFFERENCE = 15.0F;

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                UUID id = player.method_5667();
                float currentHealth = player.method_6032();

                // put returns the old value, so one call both fetches the previous health and
                // stores the new one; 20.0 then 18.0 triggers a change, while healing from 18.0 to
                // 20.0 does not.
                Float previousHealth = LAST_HEALTH.put(id, currentHealth);

                if (enabled && previousHealth != null && currentHealth < previousHealth) {
                    randomize(server, player);
                }
            }

            // Runs after the loop so players removed from the list don't leave entries behind.
            LAST_HEALTH.keySet().removeIf(id -> server.method_3760().method_14602(id) == null);

            // Runs every tick, even when disabled, so each player keeps seeing the current rate.
            showCurrentSpeed(server);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Sets the baseline to the joining player's health, and the next line gives a player
            // who joins after a change the modifiers for the current rate.
            LAST_HEALTH.put(handler.field_14140.method_5667(), handler.field_14140.method_6032());
            applyPlayerSpeedScaling(handler.field_14140, server.method_54833().method_54748());
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Respawn keeps the id but replaces the player object, so both the baseline health and
            // the attribute modifiers are set again on the new object.
            LAST_HEALTH.put(newPlayer.method_5667(), newPlayer.method_6032());
            applyPlayerSpeedScaling(newPlayer, newPlayer.method_51469().method_8503().method_54833().method_54748());
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("damagespeed")
                        .requires(source -> source.method_9259(2))

                        .then(class_2170.method_9247("randomize")
                                .executes(ctx -> {
                                    // No damaged player here; the rate is still chosen relative to
                                    // the current one.
                                    randomize(ctx.getSource().method_9211(), null);
                                    return 1;
                                })
                        )

                        .then(class_2170.method_9247("reset")
                                .executes(ctx -> {
                                    // 20.0 is the rate at which applyPlayerSpeedScaling adds no
                                    // modifiers and showCurrentSpeed uses the field_1060 colour.
                                    setRate(ctx.getSource().method_9211(), 20.0F, null, true);
                                    return 1;
                                })
                        )

                        .then(class_2170.method_9247("enable")
                                .executes(ctx -> {
                                    enabled = true;

                                    ctx.getSource().method_9226(() ->
                                            class_2561.method_43470("Damage Random Speed enabled.")
                                                    .method_27692(class_124.field_1060), true);

                                    return 1;
                                })
                        )

                        .then(class_2170.method_9247("disable")
                                .executes(ctx -> {
                                    enabled = false;

                                    ctx.getSource().method_9226(() ->
                                            class_2561.method_43470("Damage Random Speed disabled.")
                                                    .method_27692(class_124.field_1061), true);

                                    return 1;
                                })
                        )

                        .then(class_2170.method_9247("range")
                                .then(class_2170.method_9244("min", FloatArgumentType.floatArg(1.0F, 10000.0F))
                                        .then(class_2170.method_9244("max", FloatArgumentType.floatArg(1.0F, 10000.0F))
                                                .executes(ctx -> {
                                                    // Returns setRange's 0 or 1, so a rejected range
                                                    // reports failure to the dispatcher.
                                                    return setRange(
                                                            ctx.getSource(),
                                                            FloatArgumentType.getFloat(ctx, "min"),
                                                            FloatArgumentType.getFloat(ctx, "max")
                                                    );
                                                })
                                        )
                                )
                        )

                        .then(class_2170.method_9247("status")
                                .executes(ctx -> {
                                    // Same method_54748 read that randomize and showCurrentSpeed
                                    // use for the current rate.
                                    float current = ctx.getSource().method_9211()
                                            .method_54833()
                                            .method_54748();

                                    ctx.getSource().method_9226(() ->
                                            class_2561.method_43470(String.format(
                                                    Locale.ROOT,
                                                    "Damage Random Speed: %s | Range: %.1f-%.1f TPS | Current: %.1f TPS",
                                                    enabled ? "ON" : "OFF",
                                                    minTps,
                                                    maxTps,
                                                    current
                                            )).method_27692(enabled ? class_124.field_1060 : class_124.field_1061), false);

                                    return 1;
                                })
                        )
                )
        );
    }

    private static int setRange(class_2168 source, float min, float max) {
        // Equal bounds are rejected too, e.g. 50 50. Changing the range does not alter the current
        // rate, so it may sit outside the new bounds until the next change.
        if (min >= max) {
            source.method_9213(class_2561.method_43470("Minimum TPS must be lower than maximum TPS."));
            return 0;
        }

        minTps = min;
        maxTps = max;

        source.method_9226(() -> class_2561.method_43470(String.format(
                Locale.ROOT,
                "Random TPS range set to %.1f - %.1f.",
                min,
                max
        )).method_27692(class_124.field_1075), true);

        return 1;
    }

    private static void randomize(MinecraftServer server, class_3222 damagedPlayer) {
        if (server == null) {
            return;
        }

        // The current rate is the reference for the minimum-difference rule.
        float newRate = chooseWeightedRate(server.method_54833().method_54748());

        setRate(server, newRate, damagedPlayer, false);
    }

    private static float chooseWeightedRate(float currentRate) {
        // Up to 100 weighted draws; the first one at least 15 away from currentRate wins, e.g.
        // with current 20 a draw of 30 is rejected and 40 accepted.
        for (int attempt = 0; attempt < 100; attempt++) {
            float candidate = chooseWeightedRateOnce();

            if (Math.abs(candidate - currentRate) >= MIN_RATE_DIFFERENCE) {
                return candidate;
            }
        }

        // Fallback: prefer moving the speed by at least 15 TPS.
        float lowerMax = Math.min(maxTps, currentRate - MIN_RATE_DIFFERENCE);
        float upperMin = Math.max(minTps, currentRate + MIN_RATE_DIFFERENCE);

        // With range 2-100 and current 20, lowerMax is 5 and upperMin is 35, so both sides are
        // possible; with range 2-3 and current 2.5, neither is, and the last return is used.
        boolean canGoLower = minTps <= lowerMax;
        boolean canGoHigher = upperMin <= maxTps;

        if (canGoLower && canGoHigher) {
            // A coin flip chooses the side, not the width of each side.
            return ThreadLocalRandom.current().nextBoolean()
                    ? randomTenth(minTps, lowerMax)
                    : randomTenth(upperMin, maxTps);
        }

        if (canGoLower) {
            return randomTenth(minTps, lowerMax);
        }

        if (canGoHigher) {
            return randomTenth(upperMin, maxTps);
        }

        // Extremely small/custom ranges like 2.0 - 3.0 may not be able
        // to satisfy the 15 TPS minimum difference. In that case, pick
        // any value inside the configured range.
        return randomTenth(minTps, maxTps);
    }

    private static float chooseWeightedRateOnce() {
        // Each try picks a band and clamps it to the configured range; a band wholly outside the
        // range is skipped and another band is rolled.
        for (int attempt = 0; attempt < 12; attempt++) {
            double roll = ThreadLocalRandom.current().nextDouble();

            float low;
            float high;

            // Band odds are 35% for 2-15, 15% for 16-25, 35% for 26-60 and 15% for 61-100.
            if (roll < 0.35D) {
                // Normal range.
                low = 2.0F;
                high = 15.0F;
            } else if (roll < 0.50D) {
                // Rare lower high-speed range.
                low = 16.0F;
                high = 25.0F;
            } else if (roll < 0.85D) {
                // Common high-speed range.
                low = 26.0F;
                high = 60.0F;
            } else {
                // Absurd very-high-speed range.
                low = 61.0F;
                high = 100.0F;
            }

            // Keep results inside the configured TPS range.
            low = Math.max(low, minTps);
            high = Math.min(high, maxTps);

            // With range 30-50, the band 2-15 clamps to low 30, high 15 and is retried, while
            // 26-60 clamps to 30-50 and is used.
            if (low <= high) {
                return randomTenth(low, high);
            }
        }

        // Reached only if all 12 tries hit bands outside the range; falls back to a uniform pick.
        return randomTenth(minTps, maxTps);
    }

    private static float randomTenth(float low, float high) {
        // Works in whole tenths so results are multiples of 0.1; low 2.0 and high 15.0 give 20 and
        // 150.
        int min = Math.round(low * 10.0F);
        int max = Math.round(high * 10.0F);

        // nextInt excludes its upper bound, so max + 1 lets high itself be drawn: nextInt(20, 151)
        // / 10 yields 2.0 to 15.0.
        return ThreadLocalRandom.current().nextInt(min, max + 1) / 10.0F;
    }

    private static void setRate(
            MinecraftServer server,
            float rate,
            class_3222 damagedPlayer,
            boolean reset
    ) {
        // Sets the rate before the modifiers and display, so showCurrentSpeed reads back the new
        // value.
        server.method_54833().method_54671(rate);
        applyPlayerSpeedScaling(server, rate);
        showCurrentSpeed(server);
    }

    private static void showCurrentSpeed(MinecraftServer server) {
        float rate = server.method_54833().method_54748();

        // Colour by rate: below 10, below 20, exactly 20, up to 40, up to 70, then above 70; for
        // example 40.0 gets field_1054 and 40.1 gets field_1065.
        class_124 speedColor =
                rate < 10.0F ? class_124.field_1078 :
                        rate < 20.0F ? class_124.field_1075 :
                                rate == 20.0F ? class_124.field_1060 :
                                        rate <= 40.0F ? class_124.field_1054 :
                                                rate <= 70.0F ? class_124.field_1065 :
                                                        class_124.field_1061;

        class_2561 message =
                class_2561.method_43470("Game Speed ")
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(String.format(Locale.ROOT, "%.1f", rate))
                                .method_27695(speedColor, class_124.field_1067));

        // The same message object goes to every player in the list.
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(message, true);
        }
    }

    private static void applyPlayerSpeedScaling(MinecraftServer server, float rate) {
        for (class_3222 player : server.method_3760().method_14571()) {
            applyPlayerSpeedScaling(player, rate);
        }
    }

    private static void applyPlayerSpeedScaling(class_3222 player, float rate) {
        class_1324 movement = player.method_5996(class_5134.field_23719);
        class_1324 mining = player.method_5996(class_5134.field_49076);

        if (movement != null) {
            // Removing this mod's modifiers first means each call starts clean, so repeated
            // changes don't pile up and a rate at or below 20 leaves none.
            movement.method_6200(SPEED_MODIFIER_ID);
        }

        if (mining != null) {
            mining.method_6200(MINING_MODIFIER_ID);
        }

        if (rate > 20.0F) {
            // At rate 40 the target scale is 2.0 × 1.15 = 2.3, giving multiplier 1.3; at rate 25
            // it is 1.4375, giving 0.4375.
            double targetScale = (rate / 20.0D) * 1.15D;
            double multiplier = targetScale - 1.0D;

            if (movement != null) {
                // Both attributes get the same multiplier with operation field_6331, keyed by this
                // mod's id so the next call can remove it.
                movement.method_26835(new class_1322(
                        SPEED_MODIFIER_ID,
                        multiplier,
                        class_1322.class_1323.field_6331
                ));
            }

            if (mining != null) {
                mining.method_26835(new class_1322(
                        MINING_MODIFIER_ID,
                        multiplier,
                        class_1322.class_1323.field_6331
                ));
            }
        }
    }
}
