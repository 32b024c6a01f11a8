// Stand-in for Forge's BuildCreativeModeTabContentsEvent: fills one creative tab; garretia puts its blocks in.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Block> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * Takes only blocks here; Forge's accept takes any item-like and stores item stacks.
     */
    public void accept(Supplier<? extends Block> block) {
        entries.add(block.get());
    }

    /** What the handlers put in the tab, in order. */
    public List<Block> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
