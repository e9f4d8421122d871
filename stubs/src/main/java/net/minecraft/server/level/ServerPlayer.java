// Stand-in for Minecraft's ServerPlayer (the real game is not available here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A connected player; what it is sent is printed through the server's output, one line each. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    private Component menuTitle = Component.literal("Inventory");
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, serverLevel(), permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        send("chat: " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        send((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        send("sound: " + sound.getLocation() + " volume=" + volume + " pitch=" + pitch);
    }

    /** Closes an open container menu first, then opens and prints the provider's menu. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        printMenu();
        return OptionalInt.of(containerCounter);
    }

    /** Server-side close: tells the player, then closes. */
    public void closeContainer() {
        send("menu closed");
        doCloseContainer();
    }

    /** The close itself (also what a player's own close does). */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        menuTitle = Component.literal("Inventory");
    }

    /** Host: prints the open menu's title and each non-empty slot (by menu slot number). */
    public void printMenu() {
        send("menu: " + menuTitle.getString());
        for (int i = 0; i < containerMenu.slots.size(); i++) {
            ItemStack stack = containerMenu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                send("  slot " + i + ": " + stack);
            }
        }
    }

    private void send(String text) {
        server.output(getGameProfile().getName() + " " + text);
    }
}
