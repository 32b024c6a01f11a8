// Stand-in for Forge's RegisterEvent: posted on the mod bus by the stand-in game; every DeferredRegister registers its entries on it.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Names no registry, unlike Forge's, which has getRegistryKey.
 */
public class RegisterEvent extends Event {
}
