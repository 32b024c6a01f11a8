package dev.garretia.client;

import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.FrameTimeline;
import dev.garretia.body.Frames;
import dev.garretia.mixin.AuraTrailAccessor;
import dev.garretia.mixin.AuraTrailRendererAccessor;
import dev.garretia.mixin.FlySkillEventAccessor;
import dev.garretia.network.FrameS2C;

import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The frames players are seen in, as they were received from the server, kept as a timeline per
 * entity so that rendering can read them a little behind the newest tick.
 */
public final class ClientFrames {
    /**
     * Timelines keyed by entity id. A message that must apply at once replaces the entity's
     * timeline, and clear() drops them all.
     */
    private static final Map<Integer, FrameTimeline> SEEN = new HashMap<>();

    private ClientFrames() {
    }

    /** Files a frame, and moves the entity it belongs to into it. */
    public static void receive(FrameS2C message) {
        FrameTimeline seen = SEEN.get(message.entityId());
        FrameTimeline.Stamped sent = new FrameTimeline.Stamped(
                message.frame(), message.gameTime(), message.dayTime());

        // The entity leaves the OLD frame while it is still known.
        if (seen != null && message.moved()) {
            // The old frame is read before the add or put below, since afterwards newest() would
            // already be the new one. A moved message for an entity with no timeline yet is not
            // moved, as there is no old frame.
            move(message.entityId(), seen.newest().frame(), message.frame(), message.yawBy());
        }

        // A first frame, or one that must apply at once, begins a new timeline.
        if (seen != null && !message.atOnce()) {
            seen.add(sent);
        } else {
            // seen is reassigned so that the arrival below is marked on the timeline just filed.
            SEEN.put(message.entityId(), seen = new FrameTimeline(sent, seen));
        }

        Minecraft mc = Minecraft.m_91087_();
        // Without a level, no arrival time is recorded.
        if (mc.f_91073_ != null) {
            seen.arrived(mc.f_91073_.m_46467_());
        }
    }

    /** Re-expresses the entity, and whatever it rides with, from one frame in the other. */
    private static void move(int entityId, Frame from, Frame to, float yawBy) {
        Minecraft mc = Minecraft.m_91087_();
        Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
        if (entity == null) return;
        // Both mappings pass through planet coordinates: out of the old frame, then into the new
        // one.
        UnaryOperator<Vec3> point = p -> to.toReal(from.toPlanet(p));
        UnaryOperator<Vec3> direction = d -> to.dirToReal(from.dirToPlanet(d));

        Entity root = entity.m_20201_();
        if (root != entity) {
            // A vehicle and its passengers move together, carried by its first player only.
            if (Frames.firstPlayer(root) == entity) {
                root.m_20199_().toList().forEach(on ->
                        shift(mc, on, point, direction, yawBy));
            }
        } else {
            shift(mc, entity, point, direction, yawBy);
        }
    }

    private static void shift(Minecraft mc, Entity entity,
                              UnaryOperator<Vec3> point, UnaryOperator<Vec3> direction, float yawBy) {
        Vec3 pos = point.apply(entity.m_20182_());
        // The two stored positions beside the current one go through the same mapping, so the
        // entity keeps its offsets from them across the jump.
        Vec3 o = point.apply(new Vec3(entity.f_19854_, entity.f_19855_, entity.f_19856_));
        Vec3 old = point.apply(new Vec3(entity.f_19790_, entity.f_19791_, entity.f_19792_));
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.f_19854_ = o.f_82479_;
        entity.f_19855_ = o.f_82480_;
        entity.f_19856_ = o.f_82481_;
        entity.f_19790_ = old.f_82479_;
        entity.f_19791_ = old.f_82480_;
        entity.f_19792_ = old.f_82481_;
        // Every yaw field turns by the same amount, so the differences between them, and any
        // blending across them, are kept.
        entity.m_146922_(entity.m_146908_() + yawBy);
        entity.f_19859_ += yawBy;
        if (entity instanceof LivingEntity living) {
            living.f_20883_ += yawBy;
            living.f_20884_ += yawBy;
            living.f_20885_ += yawBy;
            living.f_20886_ += yawBy;
        }
        // Velocity goes through the direction mapping, not the point one.
        entity.m_20256_(direction.apply(entity.m_20184_()));

        // The aura trail's points move with the entity.
        shiftTrail(entity, point);

        if (entity == mc.f_91074_) {
            // The local player's flight direction turns with the frame.
            FlySkillEventAccessor.garretia$flightVector(
                    direction.apply(FlySkillEventAccessor.garretia$flightVector()));
        } else if (!entity.m_6109_()) {
            // A remote entity's packet position and interpolation target move along with it.
            entity.m_217006_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            entity.m_6453_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_(), 1, true);
        }
    }

    /** Moves the points of the entity's aura trail, if it has one, by the given mapping. */
    static void shiftTrail(Entity entity, UnaryOperator<Vec3> point) {
        Object trail = AuraTrailRendererAccessor.garretia$trails().get(entity.m_19879_());
        if (trail == null) return;
        Deque<Vec3> points = ((AuraTrailAccessor) trail).garretia$points();
        // Collected into a list first, because the deque cannot be cleared while its stream is
        // still being read. The order of the points is kept.
        List<Vec3> moved = points.stream().map(point).toList();
        points.clear();
        points.addAll(moved);
    }

    /** Forgets every timeline. */
    static void clear() {
        SEEN.clear();
    }

    /** Your newest frame, or the current body's top face before any has arrived. */
    public static Frame mine() {
        FrameTimeline seen = mineSeen();
        return seen != null
                ? seen.newest().frame()
                : Frame.over(ClientSpaceState.current().body(), Face.TOP);
    }

    /** The day time your newest frame was sent with, or the level's own; 0 without a level. */
    public static long mineClock() {
        FrameTimeline seen = mineSeen();
        Minecraft mc = Minecraft.m_91087_();
        return seen != null
                ? seen.newest().dayTime()
                : mc.f_91073_ == null ? 0L : mc.f_91073_.m_6106_().m_6792_();
    }

    /**
     * The game time a render shows: behind the newest tick by your timeline's lag, or by 1.5 ticks
     * before any frame of yours has arrived.
     */
    private static double drawnAt(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        FrameTimeline mine = mineSeen();
        // For example, at game time 1000 with a lag of 2 and partial tick 0.5, this gives 998.5.
        // With no frame of yours yet it gives 1000 - 1.5 + 0.5 = 999.0. Without a level it is 0.0.
        return mc.f_91073_ == null ? 0.0 : mc.f_91073_.m_46467_() - (mine == null ? 1.5 : mine.behind()) + partialTick;
    }

    /** Your day time at this partial tick, read from your timeline; NaN without one. */
    public static double mineDayTime(float partialTick) {
        FrameTimeline seen = mineSeen();
        return seen == null ? Double.NaN : seen.dayTimeAt(drawnAt(partialTick));
    }

    /** Your frame at this partial tick, for a point you stand at. */
    public static Frame mine(float partialTick, Vec3 at) {
        FrameTimeline seen = mineSeen();
        return seen != null ? seen.frameAt(drawnAt(partialTick), at) : mine();
    }

    /**
     * The frame an entity is drawn in at this partial tick - null when it is yours, unknown, or
     * the entity is you. A vehicle is drawn in the frame of the player controlling it.
     */
    public static Frame other(Entity entity, float partialTick, Vec3 at) {
        // A non-player is drawn in its rider's frame when that rider is a player. Otherwise it has
        // no frame of its own.
        Entity player = entity instanceof Player ? entity
                : entity.m_6688_() instanceof Player rider ? rider : null;
        if (player == null || player == Minecraft.m_91087_().f_91074_) return null;
        FrameTimeline seen = SEEN.get(player.m_19879_());
        FrameTimeline mine = mineSeen();
        if (seen == null || mine == null) return null;
        double when = drawnAt(partialTick);
        Frame theirs = seen.frameAt(when, at);
        // Null when their frame equals yours at the same time and spot, so the entity is drawn
        // without any change of frame.
        return theirs.equals(mine.frameAt(when, at)) ? null : theirs;
    }

    private static FrameTimeline mineSeen() {
        Minecraft mc = Minecraft.m_91087_();
        // Null without a local player, which every caller treats as having no timeline.
        return mc.f_91074_ == null ? null : SEEN.get(mc.f_91074_.m_19879_());
    }
}
