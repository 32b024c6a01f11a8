// Stand-in for Minecraft's InteractionResult: how a use of an item or block went.
package net.minecraft.world;

/**
 * Lacks CONSUME_PARTIAL, which Minecraft's has between CONSUME and PASS.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
