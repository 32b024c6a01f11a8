// Stand-in for Minecraft's Abilities: what a player may do, as plain fields.
package net.minecraft.world.entity.player;

public class Abilities {
    /**
     * flying. The game's one field is named twice by garretia: `flying` on the server side and
     * f_35935_ on the client side; each side reads and writes its own name.
     */
    public boolean flying;
    public boolean f_35935_;
}
