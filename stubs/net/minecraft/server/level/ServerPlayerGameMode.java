// Stand-in for Minecraft's ServerPlayerGameMode: a player's item and block use (a mixin target of garretia's).
package net.minecraft.server.level;

public class ServerPlayerGameMode {
}
