// Stand-in for Minecraft's PlayerEnderChestContainer (the real game is not available here).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {

    public PlayerEnderChestContainer() {
        super(27);
    }
}
