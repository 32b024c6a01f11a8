package dev.garretia.client;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

/**
 * The client-side {@code /garretia} command: shows and sets the planet's shape, the cloud
 * shadows, the stars and the sun's rays.
 */
public final class OptionsCommand {
	private OptionsCommand() {
	}

	private static final String PLANET_USAGE = "Planet: use cube or sphere";
	private static final String SHADOWS_USAGE = "Cloud shadows: use on or off";
	private static final String STARS_USAGE = "Stars: use always or away";
	private static final String RAYS_USAGE = "Sun rays: use on or off";
	private static final String USAGE = "Use /garretia planet [cube|sphere], /garretia shadows [on|off], /garretia stars [always|away] or /garretia sunrays [on|off]";

	/** The settings the command reads and writes. */
	public record Options(Supplier<PlanetSetting> planet, Consumer<PlanetSetting> setPlanet,
			BooleanSupplier shadows, Consumer<Boolean> setShadows,
			Supplier<StarSetting> stars, Consumer<StarSetting> setStars,
			BooleanSupplier sunRays, Consumer<Boolean> setSunRays) {
	}

	/**
	 * Registers the command against the values kept in ClientOptions; each reply line is wrapped
	 * in a text component for the command's source.
	 */
	public static void onRegisterCommands(RegisterClientCommandsEvent event) {
		register(event.getDispatcher(),
				new Options(ClientOptions::planetShape, ClientOptions::setPlanetShape,
						ClientOptions::cloudShadows, ClientOptions::setCloudShadows,
						ClientOptions::stars, ClientOptions::setStars,
						ClientOptions::sunRays, ClientOptions::setSunRays),
				(source, line) -> source.m_288197_(() -> Component.m_237113_(line), false));
	}

	/**
	 * Builds the command tree. {@code reply} is how an answer reaches the player, so the tree can
	 * be driven with no game behind it.
	 */
	public static <S> void register(CommandDispatcher<S> dispatcher, Options options, BiConsumer<S, String> reply) {
		// Returning 1 tells Brigadier the command succeeded; the show commands never fail.
		final Command<S> showPlanet = c -> {
			reply.accept(c.getSource(), planetLine(options.planet().get()));
			return 1;
		};
		final Command<S> showShadows = c -> {
			reply.accept(c.getSource(), shadowsLine(options.shadows().getAsBoolean()));
			return 1;
		};
		final Command<S> showStars = c -> {
			reply.accept(c.getSource(), starsLine(options.stars().get()));
			return 1;
		};
		final Command<S> showRays = c -> {
			reply.accept(c.getSource(), raysLine(options.sunRays().getAsBoolean()));
			return 1;
		};
		// shows every setting in turn, with the same lines the single settings show
		final Command<S> showAll = c -> {
			showPlanet.run(c);
			showShadows.run(c);
			showStars.run(c);
			// The result of the last show command becomes the result of the whole listing.
			return showRays.run(c);
		};

		// Brigadier tries a literal child before an argument child, so the greedy catch-all only
		// receives words that match no setting literal.
		dispatcher.register(
				LiteralArgumentBuilder.<S>literal("garretia")
						// bare, it shows all four settings
						.executes(showAll)
						.then(LiteralArgumentBuilder.<S>literal("planet")
								.executes(showPlanet)
								.then(value("cube", () -> options.setPlanet().accept(PlanetSetting.CUBE), showPlanet, PLANET_USAGE))
								.then(value("sphere", () -> options.setPlanet().accept(PlanetSetting.SPHERE), showPlanet, PLANET_USAGE))
								.then(otherwise("shape", PLANET_USAGE)))
						.then(LiteralArgumentBuilder.<S>literal("shadows")
								.executes(showShadows)
								.then(value("on", () -> options.setShadows().accept(true), showShadows, SHADOWS_USAGE))
								.then(value("off", () -> options.setShadows().accept(false), showShadows, SHADOWS_USAGE))
								.then(otherwise("state", SHADOWS_USAGE)))
						.then(LiteralArgumentBuilder.<S>literal("stars")
								.executes(showStars)
								.then(value("always", () -> options.setStars().accept(StarSetting.ALWAYS), showStars, STARS_USAGE))
								.then(value("away", () -> options.setStars().accept(StarSetting.AWAY_FROM_PLANETS), showStars, STARS_USAGE))
								.then(otherwise("when", STARS_USAGE)))
						.then(LiteralArgumentBuilder.<S>literal("sunrays")
								.executes(showRays)
								.then(value("on", () -> options.setSunRays().accept(true), showRays, RAYS_USAGE))
								.then(value("off", () -> options.setSunRays().accept(false), showRays, RAYS_USAGE))
								.then(otherwise("state", RAYS_USAGE)))
						// any other option is refused with the full usage, except the server's
						// words, which are passed on as unknown
						.then(otherwise("option", USAGE, SERVER_WORDS)));
	}

	/** First words the catch-all passes on as unknown instead of answering with the usage. */
	static final Set<String> SERVER_WORDS = Set.of("sun");

	/**
	 * A setting word: sets the value and then answers like the bare setting does. Anything typed
	 * after the word is refused with {@code usage}.
	 */
	private static <S> LiteralArgumentBuilder<S> value(String word, Runnable set, Command<S> show, String usage) {
		// The value is set before the show command runs, so the reply reports the new value.
		return LiteralArgumentBuilder.<S>literal(word)
				.executes(c -> {
					set.run();
					return show.run(c);
				})
				.then(otherwise("extra", usage));
	}

	/** Takes whatever else is typed there and refuses it with {@code usage}. */
	private static <S> RequiredArgumentBuilder<S, String> otherwise(String name, String usage) {
		return otherwise(name, usage, Set.of());
	}

	/**
	 * Like {@link #otherwise(String, String)}, but a first word in {@code passOn} fails as an
	 * unknown argument instead of being refused with {@code usage}.
	 */
	private static <S> RequiredArgumentBuilder<S, String> otherwise(String name, String usage, Set<String> passOn) {
		// Built once per node when the tree is registered, not once per failed command.
		final SimpleCommandExceptionType refused = new SimpleCommandExceptionType(new LiteralMessage(usage));
		return RequiredArgumentBuilder.<S, String>argument(name, StringArgumentType.greedyString()).executes(c -> {
			// The greedy string holds the rest of the line, so only its first word is checked;
			// "sun foo" is tested as "sun".
			final String first = StringArgumentType.getString(c, name).split(" ", 2)[0];
			if (passOn.contains(first)) {
				// This fails the same way as a word that has no node.
				throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
			}
			throw refused.create();
		});
	}

	private static String planetLine(PlanetSetting shape) {
		// The switch has no default, so a new PlanetSetting constant will not compile until it
		// gets a line here.
		return switch (shape) {
			case CUBE -> "Planet: cube (flat horizon)";
			case SPHERE -> "Planet: sphere (curved horizon)";
		};
	}

	private static String shadowsLine(boolean on) {
		return "Cloud shadows: " + (on ? "on" : "off");
	}

	private static String raysLine(boolean on) {
		return "Sun rays and lens flare: " + (on ? "on" : "off");
	}

	private static String starsLine(StarSetting stars) {
		return switch (stars) {
			case ALWAYS -> "Stars: always";
			case AWAY_FROM_PLANETS -> "Stars: away from planets";
		};
	}
}
