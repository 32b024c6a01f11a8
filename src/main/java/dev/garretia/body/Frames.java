package dev.garretia.body;

import dev.garretia.GarreTia;
import dev.garretia.ServerSpaceState;
import dev.garretia.network.AcrossS2C;
import dev.garretia.network.FrameS2C;
import dev.garretia.network.Net;
import dev.garretia.solar.SolarClock;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Keeps each player in space in their own {@link Frame}, saved with them and
 * carried along with the planet as it turns and moves.
 *
 * <p>How players travelling together share one frame is {@link Company}'s
 * business; this class owns only who is travelling, and their frame.
 */
public final class Frames
{
    /**
     * The key under which a traveller's frame is kept in their persistent data. set, apply and
     * leave all read or write it, so they must agree on it.
     */
    private static final String KEPT = "garretia_frame";

    private static final Map<UUID, Frame> FRAMES = new HashMap<>();

    /**
     * What keeps the travellers of one company in one frame.
     */
    private static final Company COMPANY = new Company(Company::anchor);

    /**
     * The frame this player is carried in, loaded from their saved data the
     * first time it is asked for.
     */
    public static Frame of(ServerPlayer player)
    {
        // Loaded once per UUID and then served from the map. It is dropped only by leave, logout
        // or server stop, so saved data changed in between is not reread.
        return FRAMES.computeIfAbsent(player.m_20148_(), uuid ->
        {
            // With no saved frame this reads an empty tag, and Frame.load decides what that means.
            CompoundTag kept = player.getPersistentData().m_128469_(KEPT);
            return Frame.forOne(ServerSpaceState.body(),  player.m_20182_(), Frame.load(kept));
        });
    }

    /**
     * Sets it, saves it with the player, and sends it to them and to
     * everyone tracking them.
     */
    public static void set(ServerPlayer player, Frame frame, boolean atOnce)
    {
        // The map is updated before saving and sending, so anything that calls of() during the
        // send already sees the new frame.
        FRAMES.put(player.m_20148_(), frame);

        player.getPersistentData().m_128365_(KEPT, frame.save());

        Net.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new FrameS2C(player.m_19879_(), frame, atOnce, clock(player.f_8924_),
                stamp(player.f_8924_))
        );
    }

    /**
     * Takes them out of their frame and gives them back their gravity.
     */
    public static void leave(ServerPlayer player)
    {
        FRAMES.remove(player.m_20148_());

        // Dropping the last place means a return to space counts no movement on the first tick.
        PULLING.remove(player.m_20148_());
        LAST_REAL.remove(player.m_20148_());

        COMPANY.forget(player.m_20148_());

        // Once this is removed, the next of() for this player starts from an empty tag.
        player.getPersistentData().m_128473_(KEPT);

        // This only switches gravity back on if pull switched it off, as marked by NO_PULL.
        pull(player,  true);
    }

    /**
     * Finds the planet pulling this player, and loads the ground ahead of
     * them when they are falling toward a face of it.
     */
    private static void tick(ServerPlayer player)
    {
        Planets.Near near = Planets.nearest(ServerSpaceState.body(), of(player), player.m_20182_(),
            clock(player.f_8924_));

        double height = near.height();

        // Pulled only by a planet near enough.
        pull(player, height < Planets.CARRIED);

        // Use the same 8000-block threshold as the pull call above, or gravity and pulling() will
        // disagree.
        if (height < Planets.CARRIED)
        {
            PULLING.put(player.m_20148_(), near.planet());
        }
        else
        {
            PULLING.remove(player.m_20148_());
        }

        // The height is read once a second.
        if (player.f_19797_ % 20 != 0)
        {
            return;
        }

        // This is null on the first reading. Over one second the height must drop by more than 10
        // blocks and be under LANDING_AHEAD, e.g. 6005 then 5990. Each such second renews the
        // landing ticket.
        Double before = HEIGHTS.put(player.m_20148_(), height);

        // Falling toward a face: load where they will land.
        if (before != null && height < before - 10 && height < LANDING_AHEAD
            && near.body().overAFace(near.place()))
        {
            askForLanding(player, player.f_8924_.m_129880_(PlanetWorlds.level(near.planet())),
                near.body().toLand(near.place()));
        }
    }

    /**
     * The overworld's day time, which every planet's place is counted from.
     */
    public static long clock(MinecraftServer server)
    {
        // Day time can be set back by a command, so differences taken from it may be negative.
        return server.m_129783_().m_6106_().m_6792_();
    }

    /**
     * The overworld's game time, sent along with each frame.
     */
    static long stamp(MinecraftServer server)
    {
        return server.m_129783_().m_46467_();
    }

    /**
     * The last day time seen, to count how far it has turned.
     */
    private static long lastDayTime = Long.MIN_VALUE;

    /**
     * The last real place of each traveller, to count how far they have
     * moved since.
     *
     * <p>Someone just arrived has none, so their first tick counts no
     * movement.
     */
    private static final Map<UUID, Vec3> LAST_REAL = new HashMap<>();

    /**
     * How far a company has moved since the last tick, on average; null if
     * any of them has no last place.
     */
    private static Vec3 moved(List<UUID> members, Map<UUID, Company.Traveller> travellers)
    {
        Vec3 sum = Vec3.f_82478_;

        for (UUID id : members)
        {
            Vec3 last = LAST_REAL.get(id);

            if (last == null)
            {
                // One member with no last place means the whole company gets no boost this tick.
                return null;
            }

            sum = sum.m_82549_(travellers.get(id).real().m_82546_(last));
        }

        // This is the mean of the members' moves, e.g. (2,0,0) and (0,0,4) give (1,0,2).
        return sum.m_82490_(1.0 / members.size());
    }

    /**
     * Carries every frame in space forward to the current day, settles the
     * companies, shows players across each planet's layer, and then ticks
     * each traveller on their own.
     */
    public static void tick(MinecraftServer server)
    {
        // Long.MIN_VALUE marks that no tick has been seen since start or stop. A day time jump
        // from a command counts as that many ticks of turning.
        long dayTime = clock(server);

        // The first tick counts no turning.
        long ticks = lastDayTime == Long.MIN_VALUE ? 0 : dayTime - lastDayTime;

        // This is updated before the early return, so time that passes while space is empty is
        // never counted later as turning.
        lastDayTime = dayTime;

        ServerLevel space = server.m_129880_(GarreTia.SPACE);

        // Nobody in space, nothing to carry.
        if (space == null || space.m_6907_().isEmpty())
        {
            return;
        }

        PlanetBody body  = ServerSpaceState.body();

        // Linked maps keep the level's player order, so companies are set and players ticked in
        // that order.
        Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
        Map<UUID, Company.Traveller> travellers = new LinkedHashMap<>();

        for (ServerPlayer player : space.m_6907_())
        {
            players.put(player.m_20148_(), player);

            // The real place of whatever is carrying them, or their own.
            travellers.put(
                player.m_20148_(),
                new Company.Traveller(player.m_20201_().m_20182_(), of(player))
            );
        }

        for (List<UUID> members : COMPANY.companies(travellers).values())
        {
            // The first member's frame stands for the company's. Company keeps members in one
            // frame.
            Frame frame = travellers.get(members.get(0)).frame();

            Vec3 middle = Company.middle(
                members.stream().map(travellers::get).toList()
            );

            // This turns from the previous tick's day time, dayTime - ticks, up to now.
            Frame toward = Planets.turn(body, frame, middle,
                dayTime - ticks);

            // Then spun about its axis and carried along by its orbit.
            Frame carried = Planets.carry(body, toward,
                Spin.step(body, toward, middle, dayTime, ticks), middle, dayTime, ticks);

            // Then boosted by how far the company itself has moved.
            Vec3 free = moved(members, travellers);

            if (free != null)
            {
                carried = Boost.step(carried, free, Boost.factor(body,
                    carried.toPlanet(middle),
                    SolarClock.vanillaTimeOfDay(dayTime),
                    (double) dayTime / SolarClock.DAY));
            }

            // This is an identity check. An equal but new frame is still set and sent.
            if (carried == frame)
            {
                continue;
            }

            for (UUID id : members)
            {
                // Travellers take the carried frame so that COMPANY.tick below works from it.
                travellers.put(id, new Company.Traveller(travellers.get(id).real(), carried));

                set(players.get(id), carried,  false);
            }
        }

        // Remembered for the next tick's count, after they have all been
        // carried.
        LAST_REAL.keySet().retainAll(travellers.keySet());
        travellers.forEach((id, traveller) -> LAST_REAL.put(id, traveller.real()));

        // This runs after carrying, so companies are settled from the carried frames.
        COMPANY.tick(travellers).forEach(
            (id, change) -> apply(players.get(id), change)
        );

        // Each planet's layer: those near it see those in space above them,
        // and the other way round.
        for (Planet planet : Planets.ALL)
        {
            // Each planet's pose is computed once per tick and shared by every pair shown across
            // it.
            Pose pose = planet.at(dayTime);

            showAcross(server.m_129880_(PlanetWorlds.level(planet)), space,
                planet.body(body), planet.switchY(), who -> pose.local(of(who)));
        }

        // Then each traveller on their own.
        for (ServerPlayer player : players.values())
        {
            // This runs last, so pull and PULLING follow this tick's carried frames.
            tick(player);
        }
    }

    /**
     * Shows players near a planet's layer to the players in space close to
     * the same spot on its body, and the other way round.
     */
    private static void showAcross(@Nullable ServerLevel level, ServerLevel space,
                                   PlanetBody body, double switchY, Function<ServerPlayer, Frame> frameOf)
    {
        if (level == null)
        {
            return;
        }

        // How near, in blocks, they must be to be shown.
        final double RANGE = 128;

        for (ServerPlayer below : level.m_6907_())
        {
            // Only once they are near the layer.
            if (Math.abs(below.m_20186_() - switchY) > RANGE)
            {
                continue;
            }

            Vec3 land = below.m_20182_();

            // The spot below them on the body, in space.
            Vector3d at = body.fromLand(body.faceAt(land.f_82479_,  land.f_82481_), land.f_82479_,
                land.f_82480_, land.f_82481_);

            for (ServerPlayer above : space.m_6907_())
            {
                // Only those in space near the same spot.
                Frame frame = frameOf.apply(above);

                // Distances are measured on the planet body, not in space coordinates. Every
                // player near the layer is checked against every player in space.
                if (frame.toPlanet(above.m_20182_()).distance(at) > RANGE)
                {
                    continue;
                }

                // Each drawn from where the other really is, on the face it
                // lies on and turned to it.
                Face face = body.faceAt(land.f_82479_,  land.f_82481_);

                // Each close pair gets two packets, one to each side.
                Net.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> above),
                    new AcrossS2C(
                        below.m_20148_(),  Across.fromLand(body, frame, land),
                        Across.yawFromLand(body, frame, land,  below.m_146908_()),
                        below.m_146909_(), Across.yawFromLand(body, frame, land, below.m_6080_())
                    )
                );

                Net.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> below),
                    new AcrossS2C(
                        above.m_20148_(),  Across.toLand(body, land, frame, above.m_20182_()),
                        frame.yawOnLand(face,  above.m_146908_()), above.m_146909_(),
                        frame.yawOnLand(face, above.m_6080_())
                    )
                );
            }
        }
    }

    /**
     * Carries them to where their company puts them, and shows them the
     * change.
     *
     * <p>A new frame alone is just set; a move also teleports them - or the
     * vehicle they ride, if they are its first player rider - with their
     * heading and motion turned along.
     */
    private static void apply(ServerPlayer player, Company.Change change)
    {
        if (!change.moved())
        {
            set(player, change.frame(),  false);

            return;
        }

        // The old frame, to turn their motion into the new one.
        Frame was = of(player);

        // `was` must be read before this put, or the motion would be turned from the new frame
        // into itself.
        FRAMES.put(player.m_20148_(), change.frame());

        player.getPersistentData().m_128365_(KEPT,  change.frame().save());

        // The same as set, but with the move flags and the turn of the heading added.
        Net.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new FrameS2C(
                player.m_19879_(),  change.frame(), true, true, change.yawBy(),
                clock(player.f_8924_), stamp(player.f_8924_))
        );

        Vec3 to = change.real();
        // The move is the company's settling, not their own: the next tick counts from here.
        LAST_REAL.put(player.m_20148_(), to);
        // Motion goes from the old frame into planet directions, then into the new frame's real
        // ones.
        Vec3 motion = change.frame().dirToReal(was.dirToPlanet(player.m_20184_()));

        // A vehicle is moved only by its first player rider.
        Entity root = player.m_20201_();

        if (root != player)
        {
            // A rider who is not the first player rider is not moved here. They go along with the
            // vehicle.
            if (firstPlayer(root) != player)
            {
                return;
            }

            root.m_146922_(root.m_146908_() + change.yawBy());

            root.m_20256_(change.frame().dirToReal(was.dirToPlanet(root.m_20184_())));

            root.m_6021_(to.f_82479_,  to.f_82480_,  to.f_82481_);

            return;
        }

        player.m_19890_(to.f_82479_,  to.f_82480_,  to.f_82481_,  player.m_146908_() + change.yawBy(),
            player.m_146909_());

        player.m_20256_(motion);

        player.f_8906_.m_9780_(
            to.f_82479_,  to.f_82480_,  to.f_82481_,  player.m_146908_(),  player.m_146909_(),
            EnumSet.allOf(RelativeMovement.class)
        );
    }

    /**
     * The first player riding this vehicle, however many rides up.
     */
    @Nullable
    public static Player firstPlayer(Entity vehicle)
    {
        // The first Player in the order the passengers come, or null if none is a player.
        for (Entity on : vehicle.m_146897_())
        {
            if (on instanceof Player player)
            {
                return player;
            }
        }

        return null;
    }

    /**
     * Marks, in the player's saved data, that their gravity was switched off
     * here - so only that is switched back on.
     */
    private static final String NO_PULL = "garretia_no_pull";

    /**
     * Switches gravity off while no planet pulls them, and back on when one
     * does, if it was switched off here.
     */
    private static void pull(ServerPlayer player, boolean pulls)
    {
        // This is read before any change, so only a flag set here switches gravity back on.
        boolean ours = player.getPersistentData().m_128471_(NO_PULL);

        if (!pulls && !player.m_20068_())
        {
            // A player already without gravity for another reason is left unmarked and is never
            // switched back on here.
            player.m_20242_(true);

            player.getPersistentData().m_128379_(NO_PULL,  true);
        }
        else if (pulls &&  ours)
        {
            player.m_20242_(false);

            player.getPersistentData().m_128473_(NO_PULL);
        }
    }

    @SubscribeEvent
    public void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player))
        {
            return;
        }

        // Everything arriving in space gets its frame at once. Elsewhere, a saved frame or NO_PULL
        // flag left from before is cleared.
        if (player.m_9236_().m_46472_() ==  GarreTia.SPACE)
        {
            set(player, of(player), true);
        }
        else
        {
            leave(player);
        }
    }

    @SubscribeEvent
    public void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Saved data is kept, so the frame comes back on the next login. LAST_REAL is trimmed on
        // the next space tick.
        FRAMES.remove(event.getEntity().m_20148_());

        HEIGHTS.remove(event.getEntity().m_20148_());
        PULLING.remove(event.getEntity().m_20148_());
        COMPANY.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player))
        {
            return;
        }

        if (event.getTo() ==  GarreTia.SPACE)
        {
            set(player, of(player), true);
        }
        else if (event.getFrom() ==  GarreTia.SPACE)
        {
            leave(player);
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event)
    {
        // Someone starting to watch a traveller in space is sent their frame.
        if (!(event.getTarget() instanceof ServerPlayer seen))
        {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer viewer))
        {
            return;
        }

        // Only the target's frame is sent. The viewer's own frame is handled by their own set.
        if (seen.m_9236_().m_46472_() ==  GarreTia.SPACE)
        {
            Net.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new FrameS2C(seen.m_19879_(), of(seen), true,
                    clock(seen.f_8924_), stamp(seen.f_8924_))
            );
        }
    }

    /**
     * No suffocating in walls while in space.
     */
    @SubscribeEvent
    public void onAttack(LivingAttackEvent event)
    {
        if (event.getEntity().m_9236_().m_46472_() !=  GarreTia.SPACE)
        {
            return;
        }

        if (event.getSource().m_276093_(DamageTypes.f_268724_))
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onStopped(ServerStoppedEvent event)
    {
        // With the sentinel restored, the next server's first tick counts no turning, and with no
        // last places, no movement.
        lastDayTime = Long.MIN_VALUE;

        LAST_REAL.clear();
        FRAMES.clear();
        HEIGHTS.clear();
        PULLING.clear();
    }

    /**
     * Each player's last height over the nearest planet.
     */
    private static final Map<UUID, Double> HEIGHTS = new HashMap<>();

    /**
     * The planet pulling each player in space, if one is near enough.
     */
    private static final Map<UUID, Planet> PULLING = new HashMap<>();

    /**
     * The planet pulling this player, while they are in space.
     */
    @Nullable
    public static Planet pulling(ServerPlayer player)
    {
        // PULLING is read only while in space. Elsewhere this is null whatever it holds.
        return player.m_9236_().m_46472_() ==  GarreTia.SPACE
            ? PULLING.get(player.m_20148_())
            : null;
    }

    /**
     * How near, in blocks, a falling player must be for the ground they will
     * land on to be loaded.
     */
    private static final double LANDING_AHEAD = 6000;

    /**
     * The ticket loading the ground a player is about to land on.
     */
    private static final TicketType<ChunkPos> LANDING = TicketType.<ChunkPos>m_9465_(
        "garretia_landing",  Comparator.comparingLong(ChunkPos::m_45588_), 100);

    /**
     * Loads the chunks around where they will land.
     */
    private static void askForLanding(ServerPlayer player, @Nullable ServerLevel level,
                                      PlanetBody.Land land)
    {
        if (level == null)
        {
            // No world for that planet, so nothing to load.
            return;
        }

        // Only the column matters, so y is 0.
        ChunkPos chunk = new ChunkPos(BlockPos.m_274561_(land.x(), 0, land.z()));
        // Tickets of this type were created with a lifespan of 100 ticks. A fall keeps renewing
        // them once a second.
        level.m_7726_().m_8387_(LANDING, chunk, 3, chunk);
    }
}
