// Stand-in for Minecraft's ClientLevel: the level as the client holds it, with its entities and sky values.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.WritableLevelData;

public class ClientLevel extends Level {
    private final DimensionSpecialEffects effects;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    /** Ticks left of a lightning flash in the sky. */
    public int skyFlashTime;
    /** How bright the last frame drew the stars, 0 to 1. */
    public float starBrightness;

    public ClientLevel(WritableLevelData levelData, ResourceKey<Level> dimension, DimensionType dimensionType,
                       DimensionSpecialEffects effects) {
        super(levelData, dimension, dimensionType, true);
        this.effects = effects;
    }

    /** effects: the dimension's sky effects. */
    public DimensionSpecialEffects m_104583_() {
        return effects;
    }

    /** getChunkSource. */
    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    /** The sky's brightness for the frame, about 0.2 at night to 1 by day, from the time of day. */
    public float getSkyDarken(float partialTick) {
        float sun = (float) Math.cos(m_46942_(partialTick) * Math.PI * 2);
        // Rain and thunder are ignored here; the game's level also dims the sky by both.
        return Math.max(0, Math.min(1, sun * 2 + 0.2F)) * 0.8F + 0.2F;
    }

    /** getSkyDarken. */
    public float m_104805_(float partialTick) {
        return getSkyDarken(partialTick);
    }

    /** Ticks left of the sky's lightning flash. */
    public int getSkyFlashTime() {
        return skyFlashTime;
    }

    /** The stars' brightness for the frame, 0 by day to 0.5 at night, from the time of day. */
    public float getStarBrightness(float partialTick) {
        float sun = (float) Math.cos(m_46942_(partialTick) * Math.PI * 2);
        float stars = Math.max(0, Math.min(1, 1 - (sun * 2 + 0.25F)));
        return stars * stars * 0.5F;
    }

    /** setGameTime. */
    public void m_104637_(long time) {
        f_46442_.setGameTime(time);
    }

    /** setDayTime: a negative time is the day time with the daylight cycle stopped. */
    public void m_104746_(long time) {
        m_46469_().getRule(GameRules.f_46140_).set(time >= 0);
        f_46442_.setDayTime(Math.abs(time));
    }

    /** putNonPlayerEntity: the entity takes the place of any other with the id. */
    public void m_104627_(int id, Entity entity) {
        put(id, entity);
    }

    /** addPlayer: the player takes the place of any other entity with the id. */
    public void m_104630_(int id, AbstractClientPlayer player) {
        put(id, player);
    }

    private void put(int id, Entity entity) {
        Entity old = m_6815_(id);
        // The displaced entity is dropped without being marked removed; the game's level removes
        // it as discarded first.
        if (old != null) entities.remove(old);
        entities.add(entity);
    }

    /** removeEntity: the entity with the id leaves the level, removed for the reason. */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity == null) return;
        entities.remove(entity);
        entity.m_142687_(reason);
    }

    /** players. */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        // Builds a fresh list on each call, where the game's level returns its own live list of
        // players.
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    /** entitiesForRendering. */
    public Iterable<Entity> m_104735_() {
        return Collections.unmodifiableList(entities);
    }
}
