package com.zenviza.damagerandomspeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1322;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The mod is loaded once from fabric.mod.json by the stand-in host, as the loader does; its state
// is static, so each test puts it back first.
class DamageRandomSpeedTest {
    /**
     * Holds every console line the host prints; run clears it first, so it only ever holds the
     * latest line's output.
     */
    private static final List<String> OUT = new ArrayList<>();
    private static Main host;

    @BeforeAll
    static void load() throws Exception {
        Main.loadMods();
        host = new Main(OUT::add);
    }

    @BeforeEach
    void putBack() {
        // Players are cleared first so no test sees players joined by an earlier one; each command
        // below also runs a tick.
        host.server.method_3760().method_14571().clear();
        run("damagespeed enable");
        run("damagespeed range 2 100");
        run("damagespeed reset");
    }

    /**
     * A copy is returned because the next run clears OUT.
     */
    private static List<String> run(String line) {
        OUT.clear();
        host.run(line);
        return List.copyOf(OUT);
    }

    private static float rate() {
        return host.server.method_54833().method_54748();
    }

    private static void setRate(float rate) {
        host.server.method_54833().method_54671(rate);
    }

    private static List<Double> modifiers(String name) {
        return host.player(name).attributes.values().stream()
                .flatMap(instance -> instance.modifiers.values().stream()).map(class_1322::value).toList();
    }

    /**
     * Exactly two modifiers are expected, one per scaled attribute, each equal to the amount
     * within 1e-6; a stacked modifier would raise the count.
     */
    private static void assertModifiers(String name, double expected) {
        assertEquals(2, modifiers(name).size());
        modifiers(name).forEach(value -> assertEquals(expected, value, 1e-6));
    }

    @Test
    void damageOnTickRerollsAndScalesEveryPlayer() {
        run("join Steve");
        run("join Alex");
        run("damagespeed range 30 50");
        run("damage Steve 3");

        // The rate starts at 20 and a roll must move at least 15, so inside 30-50 it can only land
        // in 35-50.
        assertTrue(rate() >= 35 && rate() <= 50, "rate " + rate());
        // Alex took no damage yet still gets the new amount, e.g. 40 TPS gives 40 / 20 * 1.15 - 1
        // = 1.3.
        assertModifiers("Alex", rate() / 20.0D * 1.15D - 1.0D);
    }

    @Test
    void rerollStaysInRangeAndMovesAtLeast15() {
        for (int i = 0; i < 200; i++) {
            float old = rate();
            run("damagespeed randomize");
            // From 20 in a 2-100 range, a roll may land in 2-5 or 35-100; the 1e-3 slack covers
            // float rounding.
            assertTrue(Math.abs(rate() - old) >= 15 - 1e-3 && rate() >= 2 && rate() <= 100, old + " -> " + rate());
        }

        // A range one wide cannot hold a move of 15, so here only staying inside it is expected.
        run("damagespeed range 2 3");
        for (int i = 0; i < 20; i++) {
            run("damagespeed randomize");
            assertTrue(rate() >= 2 && rate() <= 3, "rate " + rate());
        }
    }

    @Test
    void noRerollForFirstSeenPlayerHealingOrDamageWhileDisabled() {
        // This player enters the list without the join event, so the mod first sees it on a tick,
        // at health 5 rather than 20.
        class_3222 unseen = new class_3222(host.server, "Unseen", UUID.randomUUID());
        unseen.health = 5.0F;
        host.server.method_3760().method_14571().add(unseen);
        run("join Steve");
        run("damage Steve -5");
        run("damagespeed disable");
        run("damage Steve 2");
        run("damagespeed enable");
        // Steve's drop from 25 to 23 happened while disabled, and this tick after re-enabling must
        // not count it either.
        host.tick();

        assertEquals(20.0F, rate());
    }

    @Test
    void speedDisplayShowsEveryPlayerTheRateColouredByBand() {
        run("join Steve");
        run("join Alex");
        // Each band edge and the value just past it; exactly 20 is the only value shown green.
        float[] rates = {9.9F, 10.0F, 19.9F, 20.0F, 20.1F, 40.0F, 40.1F, 70.0F, 70.1F};
        String[] colours = {"blue", "aqua", "aqua", "green", "yellow", "yellow", "gold", "gold", "red"};

        for (int i = 0; i < rates.length; i++) {
            setRate(rates[i]);
            OUT.clear();
            // tick rather than run, so no command is dispatched and only the display prints, once
            // per player in list order.
            host.tick();
            String shown = " (action bar): [gray]Game Speed [" + colours[i] + ", bold]" + rates[i];
            assertEquals(List.of("Steve" + shown, "Alex" + shown), OUT);
        }
    }

    @Test
    void joinAndRespawnGetTheModifiersForTheCurrentRate() {
        setRate(40.0F);
        run("join Steve");
        assertModifiers("Steve", 1.3D);

        run("damagespeed range 60 100");
        run("damagespeed randomize");
        // The respawned player is a new object without modifiers, so these come from the respawn
        // listener at a rate in 60-100.
        run("respawn Steve");
        assertModifiers("Steve", rate() / 20.0D * 1.15D - 1.0D);
    }

    @Test
    void randomizeReappliesWithoutStacking() {
        run("join Steve");
        run("damagespeed range 30 50");
        run("damagespeed randomize");
        // The second roll must replace the first roll's modifiers, or the count checked below
        // would exceed two.
        run("damagespeed randomize");

        assertTrue(rate() >= 30 && rate() <= 50, "rate " + rate());
        assertModifiers("Steve", rate() / 20.0D * 1.15D - 1.0D);
    }

    @Test
    void resetGoesBackTo20WithoutModifiers() {
        setRate(70.0F);
        run("join Steve");
        run("damagespeed reset");

        assertEquals(20.0F, rate());
        // Reset leaves no modifier at all, not the 20 / 20 * 1.15 - 1 = 0.15 the formula would
        // give.
        assertEquals(List.of(), modifiers("Steve"));
    }

    @Test
    void disableStopsTheRerollAndEnableRestoresIt() {
        run("join Steve");
        assertEquals("[red]Damage Random Speed disabled.", run("damagespeed disable").get(0));
        run("damage Steve 2");
        assertEquals(20.0F, rate());
        assertEquals("[red]Damage Random Speed: OFF | Range: 2.0-100.0 TPS | Current: 20.0 TPS",
                run("damagespeed status").get(0));

        assertEquals("[green]Damage Random Speed enabled.", run("damagespeed enable").get(0));
        run("damage Steve 2");
        assertNotEquals(20.0F, rate());
    }

    @Test
    void rangeRefusesBadBoundsAndKeepsTheOldRange() {
        assertEquals("[aqua]Random TPS range set to 30.0 - 50.0.", run("damagespeed range 30 50").get(0));
        // Equal bounds are refused like reversed ones, and the 30-50 range set before is kept, as
        // the status line shows.
        assertEquals("Error: Minimum TPS must be lower than maximum TPS.", run("damagespeed range 50 30").get(0));
        assertEquals("Error: Minimum TPS must be lower than maximum TPS.", run("damagespeed range 40 40").get(0));
        // The float argument's 1-10000 bounds refuse these before the command runs; the host
        // prefixes the exception message with "Error: ".
        assertTrue(run("damagespeed range 0.9 5").get(0).startsWith("Error: Float must be between 1.0 and 10000.0"));
        assertTrue(run("damagespeed range 5 10001").get(0).startsWith("Error: Float must be between 1.0 and 10000.0"));

        assertEquals("[green]Damage Random Speed: ON | Range: 30.0-50.0 TPS | Current: 20.0 TPS",
                run("damagespeed status").get(0));
    }

    @Test
    void commandNeedsPermissionLevel2() {
        assertThrows(IllegalArgumentException.class,
                () -> host.dispatcher.execute("damagespeed status", new class_2168(host.server, 1)));
        assertEquals(1, host.dispatcher.execute("damagespeed status", new class_2168(host.server, 2)));
    }
}
