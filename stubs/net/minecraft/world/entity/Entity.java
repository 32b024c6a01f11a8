// Stand-in for Minecraft's Entity: position, motion, rotation, level, riding and saved data kept as plain state.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** xo, yo, zo: the position at the start of this tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** xOld, yOld, zOld: the position at the start of the last tick. */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** yRotO, xRotO: the rotation at the start of this tick. */
    public float f_19859_;
    public float f_19860_;
    /** tickCount */
    public int f_19797_;
    /** Set when the motion must be sent to the client now. */
    public boolean hurtMarked;

    private boolean noGravity;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean capsValid = true;
    /** The last position synced to clients (syncPacketPositionCodec). */
    private Vec3 packetPosition = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    // Level

    /** level */
    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    // Identity

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    // Position

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    public Vec3 position() {
        return m_20182_();
    }

    /** getX */
    public double m_20185_() {
        return position.x;
    }

    /** getY */
    public double m_20186_() {
        return position.y;
    }

    /** getZ */
    public double m_20189_() {
        return position.z;
    }

    public double getX() {
        return m_20185_();
    }

    public double getY() {
        return m_20186_();
    }

    public double getZ() {
        return m_20189_();
    }

    /** setPos: moves it, leaving the old positions as they were. */
    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** getPosition: between the start of this tick and now. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (position.x - f_19854_) * partialTick,
            f_19855_ + (position.y - f_19855_) * partialTick,
            f_19856_ + (position.z - f_19856_) * partialTick);
    }

    /** absMoveTo: moves and turns it, with this tick's start set to the same place and turn. */
    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        // Turn and place are kept as given; Minecraft's takes yRot modulo 360, clamps xRot to
        // -90..90 and clamps x and z to plus or minus 30 million.
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** moveTo: moves and turns it, with every old position and turn set to the same. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_19890_(x, y, z, yRot, xRot);
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
    }

    /** teleportTo: a jump to the place within its level. */
    public void m_6021_(double x, double y, double z) {
        // Riders stay behind here; Minecraft's moves its passengers along with it.
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    /** lerpTo: here it goes straight to the target. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** lerpHeadTo: here the head turns straight to the target. */
    public void m_6541_(float yHeadRot, int steps) {
        m_5616_(yHeadRot);
    }

    /** syncPacketPositionCodec */
    public void m_217006_(double x, double y, double z) {
        this.packetPosition = new Vec3(x, y, z);
    }

    // Rotation

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    public float getYRot() {
        return m_146908_();
    }

    public float getXRot() {
        return m_146909_();
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** setYHeadRot: an entity with no head has nothing to turn. */
    public void m_5616_(float yHeadRot) {
    }

    /** getYHeadRot */
    public float m_6080_() {
        return 0.0F;
    }

    // Motion

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public Vec3 getDeltaMovement() {
        return m_20184_();
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(Vec3 motion) {
        m_20256_(motion);
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** onGround: no physics runs here, so nothing comes to rest on the ground. */
    public boolean m_20096_() {
        return false;
    }

    /** tick: the place and turn of the tick before kept, and the tick counted. */
    public void m_8119_() {
        // Old positions and tick count are set here; in Minecraft the level sets them before tick,
        // xOld to the current place like xo, and tick runs baseTick, which is absent here.
        f_19790_ = f_19854_;
        f_19791_ = f_19855_;
        f_19792_ = f_19856_;
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        f_19797_++;
    }

    // Riding

    public boolean startRiding(Entity vehicle, boolean force) {
        // Only self and null are refused and force is ignored; Minecraft's also refuses the
        // vehicle it already rides or one that rides it, and, without force, a vehicle that cannot
        // take it.
        if (vehicle == this || vehicle == null) {
            return false;
        }
        if (this.vehicle != null) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** getRootVehicle: the lowest vehicle it rides, or itself. */
    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public Entity getRootVehicle() {
        return m_20201_();
    }

    /** getIndirectPassengers: every passenger, and theirs, in riding order. */
    public Iterable<Entity> m_146897_() {
        List<Entity> all = new ArrayList<>();
        for (Entity on : passengers) {
            all.add(on);
            on.m_146897_().forEach(all::add);
        }
        return all;
    }

    public Iterable<Entity> getIndirectPassengers() {
        return m_146897_();
    }

    /** getSelfAndPassengers */
    public Stream<Entity> m_20199_() {
        List<Entity> all = new ArrayList<>();
        all.add(this);
        m_146897_().forEach(all::add);
        return all.stream();
    }

    /** getControllingPassenger: the first passenger, when it is a living one. */
    public LivingEntity m_6688_() {
        return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living ? living : null;
    }

    /** isControlledByLocalInstance: when its controller is (the local player says yes). */
    public boolean m_6109_() {
        LivingEntity controller = m_6688_();
        return controller != null && controller.m_6109_();
    }

    // Life

    /** isAlive */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        // A later call replaces the reason, and riders and the level's list stay as they are;
        // Minecraft's keeps the first reason, unmounts riders and takes it out of the level.
        this.removalReason = reason;
    }

    /** restoreFrom: takes over the other's saved state. */
    public void m_20361_(Entity other) {
        // Only these fields carry over; Minecraft's saves the other to NBT and loads all of it but
        // the dimension.
        this.uuid = other.uuid;
        m_7678_(other.m_20185_(), other.m_20186_(), other.m_20189_(), other.yRot, other.xRot);
        this.deltaMovement = other.deltaMovement;
        this.noGravity = other.noGravity;
        this.persistentData = other.persistentData == null ? null : other.persistentData.m_6426_();
    }

    // Forge

    /** The entity's own saved data, kept with it across saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public void invalidateCaps() {
        capsValid = false;
    }

    public void reviveCaps() {
        capsValid = true;
    }

    /**
     * Moves it into another level where the teleporter says, without its riders; it is the same
     * object that arrives.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, destination,
            (Function<ServerLevel, PortalInfo>) dest -> new PortalInfo(position, deltaMovement, yRot, xRot));
        // placeEntity is never called; Forge's makes a new entity of the type in the destination,
        // restores it from this one, removes this one and returns the new one.
        if (info == null) {
            return null;
        }
        for (Entity on : new ArrayList<>(passengers)) {
            on.stopRiding();
        }
        stopRiding();
        if (level instanceof ServerLevel from) {
            from.removeEntity(this);
        }
        destination.m_7967_(this);
        m_7678_(info.f_77676_.x, info.f_77676_.y, info.f_77676_.z, info.f_77678_, info.f_77679_);
        m_20256_(info.f_77677_);
        return this;
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
