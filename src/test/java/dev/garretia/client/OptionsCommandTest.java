/*
 * Runs the client /garretia command the way the mod registers it, on a private Brigadier
 * dispatcher with a bare command source. run checks that a command succeeds and collects the chat
 * lines it sent. refused captures the syntax error's message. ClientOptions is shared static
 * state, so any test that changes it puts the old values back in finally.
 */
package dev.garretia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

import org.junit.jupiter.api.Test;

/** The client's /garretia command as the mod registers it, against ClientOptions. */
class OptionsCommandTest {

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * The source keeps a list of the messages it was sent, which run reads back.
     */
    private final CommandSourceStack player = new CommandSourceStack(null, 0);

    OptionsCommandTest() {
        // Registering in the constructor gives every test a new dispatcher with the real command
        // tree.
        OptionsCommand.onRegisterCommands(new RegisterClientCommandsEvent(dispatcher));
    }

    /** The lines the player got for one command. */
    private List<String> run(String line) throws CommandSyntaxException {
        // Clearing first means the answer holds only this command's lines.
        player.successes.clear();
        // Brigadier returns the command's result, and a successful /garretia gives 1.
        assertEquals(1, dispatcher.execute(line, player));
        return player.successes.stream().map(Component::getString).toList();
    }

    /** The refusal's text. */
    private String refused(String line) {
        return assertThrows(CommandSyntaxException.class, () -> dispatcher.execute(line, player))
                .getRawMessage().getString();
    }

    @Test
    void showsAndSetsEachOption() throws CommandSyntaxException {
        PlanetSetting planet = ClientOptions.planetShape();
        boolean shadows = ClientOptions.cloudShadows();
        StarSetting stars = ClientOptions.stars();
        boolean rays = ClientOptions.sunRays();
        try {
            // Each word sets its own option, and the answer reports the new value.
            assertEquals(List.of("Planet: sphere (curved horizon)"), run("garretia planet sphere"));
            assertEquals(List.of("Cloud shadows: off"), run("garretia shadows off"));
            assertEquals(List.of("Stars: away from planets"), run("garretia stars away"));
            assertEquals(List.of("Sun rays and lens flare: off"), run("garretia sunrays off"));
            assertEquals(PlanetSetting.SPHERE, ClientOptions.planetShape());
            assertFalse(ClientOptions.cloudShadows());
            assertEquals(StarSetting.AWAY_FROM_PLANETS, ClientOptions.stars());
            assertFalse(ClientOptions.sunRays());
            run("garretia planet cube");
            run("garretia stars always");
            // Bare, it shows all four.
            assertEquals(List.of("Planet: cube (flat horizon)", "Cloud shadows: off", "Stars: always",
                    "Sun rays and lens flare: off"), run("garretia"));
        } finally {
            ClientOptions.setPlanetShape(planet);
            ClientOptions.setCloudShadows(shadows);
            ClientOptions.setStars(stars);
            ClientOptions.setSunRays(rays);
        }
    }

    @Test
    void wrongWordsGetTheirUsageAndSunGoesToTheServer() {
        PlanetSetting planet = ClientOptions.planetShape();
        assertEquals("Planet: use cube or sphere", refused("garretia planet round"));
        // A trailing extra word is refused as well, with the same usage as an unknown shape.
        assertEquals("Planet: use cube or sphere", refused("garretia planet sphere please"));
        // A refused command leaves the option as it was.
        assertEquals(planet, ClientOptions.planetShape());
        assertEquals("Sun rays: use on or off", refused("garretia sunrays maybe"));
        assertEquals("Use /garretia planet [cube|sphere], /garretia shadows [on|off], /garretia stars "
                + "[always|away] or /garretia sunrays [on|off]", refused("garretia moon"));
        // The server's own word fails as unknown here, so it is handed on.
        assertEquals("Incorrect argument for command", refused("garretia sun 200"));
    }
}
