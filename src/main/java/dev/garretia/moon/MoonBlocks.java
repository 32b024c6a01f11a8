/*
 * Sets up the mod's blocks with Forge deferred registers. Each block gets a block item of the same
 * name, and the nine dust blocks are built in a loop from a colour table. The register method
 * attaches both registers and a creative tab listener to the mod event bus. Other code fetches
 * dust states by shade index through dust.
 */
package dev.garretia.moon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every block of this world: the regolith in nine shades, the rock under it, and the ice.
 */
public final class MoonBlocks {
    /**
     * Static fields initialise in textual order, so both registers must come before the block
     * fields, whose initialisers call block.
     */
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "garretia");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "garretia");

    /** Map colour of each dust shade, in shade order. */
    private static final MapColor[] DUST_MAP = {
        MapColor.f_283927_, MapColor.f_283875_, MapColor.f_283818_, MapColor.f_283818_,
        MapColor.f_283947_, MapColor.f_283947_, MapColor.f_283779_, MapColor.f_283779_,
        MapColor.f_283811_
    };

    /**
     * The static block below fills this after BASALT, ANORTHOSITE and ICE, so index 0 to 8 holds
     * moon_dust_1 to moon_dust_9.
     */
    public static final List<RegistryObject<Block>> DUST = new ArrayList<>();

    public static final RegistryObject<Block> BASALT =
        block("moon_basalt", BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283875_).m_60913_(1.25F, 4.2F)
            .m_60999_().m_60918_(SoundType.f_56718_));

    public static final RegistryObject<Block> ANORTHOSITE =
        block("moon_anorthosite", BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283942_).m_60913_(1.5F, 6.0F)
            .m_60999_().m_60918_(SoundType.f_56742_));

    public static final RegistryObject<Block> ICE =
        block("moon_ice", BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283828_).m_60978_(0.5F).m_60911_(0.98F)
            .m_60918_(SoundType.f_56744_));

    static {
        // The count of nine matches the nine DUST_MAP entries.
        for (int i = 0; i < 9; i++) {
            DUST.add(block("moon_dust_" + (i + 1), BlockBehaviour.Properties.m_284310_()
                .m_284180_(DUST_MAP[i]).m_60978_(0.5F).m_60918_(SoundType.f_56746_)));
        }
    }

    private MoonBlocks() {
    }

    /**
     * The item supplier reads block.get() only when the item is created, after the block entry
     * itself exists.
     */
    private static RegistryObject<Block> block(String name, BlockBehaviour.Properties props) {
        RegistryObject<Block> block = BLOCKS.register(name, () -> new Block(props));
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        // The listener runs for every tab build, and onTabs filters by tab key.
        modBus.addListener(MoonBlocks::onTabs);
    }

    private static void onTabs(BuildCreativeModeTabContentsEvent event) {
        // Only one tab receives these entries; all other tabs return untouched.
        if (event.getTabKey() != CreativeModeTabs.f_256776_) {
            return;
        }
        // Dust goes in first, in shade order, followed by the rock and ice blocks.
        for (RegistryObject<Block> d : DUST) {
            event.accept(d);
        }
        event.accept(BASALT);
        event.accept(ANORTHOSITE);
        event.accept(ICE);
    }

    /**
     * Shade runs from 0 to 8, and other values throw from List.get. Call this only once the blocks
     * are registered.
     */
    public static BlockState dust(int shade) {
        return DUST.get(shade).get().m_49966_();
    }
}
