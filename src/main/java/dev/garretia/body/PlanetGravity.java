package dev.garretia.body;

import dev.garretia.GarreTia;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Planet gravity, by Forge's gravity attribute: one modifier on every living
 * entity, kept true to the planet it is on or, in space, the planet pulling
 * it. Everything else that falls is lightened by hand each tick.
 */
public final class PlanetGravity
{
    /**
     * A fixed UUID lets each tick, and each reload, find and replace the same modifier instead of
     * stacking new ones.
     */
    private static final UUID MODIFIER = UUID.fromString("7f6b1c9e-2c4a-4d2e-9a51-6d0e3b2a4c11");

    /**
     * Which planet pulls a living entity in space, asked on the client.
     */
    private static volatile Function<LivingEntity, Planet>
        clientPulling = living -> null;

    /**
     * Until this is set, the client answers null, so living entities in space fall at Earth's
     * pull.
     */
    public static void clientPulling(Function<LivingEntity, Planet> pulling)
    {
        clientPulling = pulling;
    }

    /**
     * How strongly the entity's planet pulls it, as a multiple of Earth's.
     */
    public static double of(Entity entity)
    {
        Level level = entity.m_9236_();

        Planet planet = PlanetWorlds.of(level.m_46472_());

        // In space, the planet pulling them, if any.
        if (planet == null
            && level.m_46472_() ==  GarreTia.SPACE
            && entity instanceof LivingEntity living)
        {
            // On the server only players have a pulling planet. Other living entities in space
            // fall at 1.
            planet = level.m_5776_()
                ? clientPulling.apply(living)
                : (living instanceof ServerPlayer player
                    ? Frames.pulling(player)
                    : null);
        }

        return planet == null
            ? 1
            : planet.gravity();
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();

        AttributeInstance gravity = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());

        if (gravity == null)
        {
            return;
        }

        double g = of(living);

        // An exact double compare works because the stored amount is g - 1 computed the same way.
        // Any other value means the planet changed.
        AttributeModifier now = gravity.m_22111_(MODIFIER);

        // The planet changed under them - rebuilt whole, whatever it is
        // wrong with.
        if (now != null
            && (g ==  1 || now.m_22218_() !=  g - 1))
        {
            gravity.m_22120_(MODIFIER);

            now = null;
        }

        if (now == null && g !=  1)
        {
            // MULTIPLY_TOTAL by g - 1 scales gravity by g. For example, g 0.16 stores -0.84.
            gravity.m_22118_(new AttributeModifier(MODIFIER,
                    "garretia: its planet's pull",  g - 1,  AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Falls count by the planet's pull.
     */
    @SubscribeEvent
    public void onFall(LivingFallEvent event)
    {
        double g = of(event.getEntity());

        if (g !=  1)
        {
            // Fall distance scales by the pull. For example, 10 blocks at 0.16 counts as 1.6.
            event.setDistance((float) (event.getDistance() * g));
        }
    }

    /**
     * The gravity modifier only reaches the living, so on a planet with
     * another pull everything else is lightened here, each tick.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event)
    {
        // This runs on the server only, once per level tick after entities have moved. Space is
        // not a planet world, so it is never lightened here.
        if (event.phase != TickEvent.Phase.END
            || !(event.level instanceof ServerLevel level))
        {
            return;
        }

        Planet planet = PlanetWorlds.of(level.m_46472_());

        if (planet != null && planet.gravity() !=  1)
        {
            lighten(level.m_8583_(), planet.gravity());
        }
    }

    /**
     * Takes back what the planet does not pull, from everything that is not
     * living, floating, on the ground or riding.
     */
    public static void lighten(Iterable<Entity> entities, double g)
    {
        for (Entity e : entities)
        {
            // The living carry the attribute.
            if (e instanceof LivingEntity
                || e.m_20068_()
                || e.m_20096_()
                || e.m_20159_())
            {
                continue;
            }

            double pull = pull(e);

            if (pull > 0)
            {
                // This gives back the share of gravity the planet does not pull. For example, an
                // item at 0.04 with g 0.16 gains 0.0336 and nets 0.0064 down.
                e.m_20256_(e.m_20184_().m_82520_(0, pull * (1 - g), 0));
            }
        }
    }

    /**
     * The vanilla gravity an entity falls with each tick, or 0 for those not
     * handled.
     */
    static double pull(Entity e)
    {
        // The potion and bottle are projectiles of the throwable kind too, so they must be checked
        // before the general ThrowableProjectile branch.
        if (e instanceof ItemEntity || e instanceof FallingBlockEntity || e instanceof PrimedTnt)
        {
            return 0.04;
        }
        else if (e instanceof AbstractArrow)
        {
            return 0.05;
        }
        else if (e instanceof ThrownExperienceBottle)
        {
            return 0.07;
        }
        else if (e instanceof ThrownPotion)
        {
            return 0.05;
        }
        else if (e instanceof ThrowableProjectile || e instanceof ExperienceOrb || e instanceof FishingHook)
        {
            return 0.03;
        }
        else if (e instanceof LlamaSpit)
        {
            return 0.06;
        }
        else
        {
            return 0;
        }
    }
}
