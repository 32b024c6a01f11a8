// Stand-in for Forge's ForgeMod: the attributes Forge itself adds.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /** The gravity entities fall with, 0.08 blocks per tick per tick by default. */
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = RegistryObject.of(
            new ResourceLocation("forge", "entity_gravity"), new Attribute("forge.entity_gravity", 0.08));
}
