// Stand-in host: console verbs for the Curios, Traveler's Backpack, Refined Storage and Create stand-ins.
package host;

import com.refinedmods.refinedstorage.common.grid.GridBlock;
import com.refinedmods.refinedstorage.common.grid.GridContainerMenu;
import com.refinedmods.refinedstorage.common.grid.GridStorage;
import com.simibubi.create.content.logistics.vault.ItemVaultBlock;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import com.tiviacz.travelersbackpack.TravelersBackpackAPI;
import com.tiviacz.travelersbackpack.component.BackpackData;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.CurioStacksHandler;

/**
 * The host actions on the stand-in mods, to be called on the server thread; each returns what it did,
 * which the verbs print. Player-side actions take their items from the player's inventory.
 */
public final class ModVerbs {
    private ModVerbs() {
    }

    /** Registers the stand-in mods' blocks and items; StandInServer.start does it before the mod starts. */
    public static List<Object> bootstrap() {
        return List.of(TravelersBackpackAPI.STANDARD, GridBlock.GRID, ItemVaultBlock.ITEM_VAULT);
    }

    static void register() {
        Verbs.register("curios", "curios equip <slotType> <slot 1..n> <item|air> [count] | curios show [player]", (s, a) -> {
            if (loaded(s, "curios")) {
                switch (a[0]) {
                    case "equip" -> s.output(name(s.player()) + " curios " + a[1] + " #" + a[2] + ": "
                            + equipCurio(s.player(), a[1], Integer.parseInt(a[2]) - 1,
                            a[3].equals("air") ? Items.AIR : item(a[3]), count(a, 4, 5)));
                    case "show" -> showCurios(s, target(s, a));
                    default -> throw new IllegalArgumentException("unknown curios action " + a[0]);
                }
            }
        });
        Verbs.register("backpack", "backpack wear | backpack put <item> [count] | backpack show [player]", (s, a) -> {
            if (loaded(s, "travelersbackpack")) {
                switch (a[0]) {
                    case "wear" -> {
                        Console.only(a, 1);
                        s.output(name(s.player()) + " wears " + wearBackpack(s.player()));
                    }
                    case "put" -> s.output(name(s.player()) + " put " + putInBackpack(s.player(), item(a[1]), count(a, 2, 3))
                            + " " + a[1] + " in the backpack");
                    case "show" -> showBackpack(s, target(s, a));
                    default -> throw new IllegalArgumentException("unknown backpack action " + a[0]);
                }
            }
        });
        Verbs.register("grid", "grid take|put|stock <item> <count>", (s, a) -> {
            if (loaded(s, "refinedstorage")) {
                Item item = item(Console.only(a, 3)[1]);
                int count = count(a, 2, 3);
                String done = switch (a[0]) {
                    case "take" -> name(s.player()) + " took " + openedGrid(s.player()).take(item, count);
                    case "put" -> name(s.player()) + " put " + openedGrid(s.player()).put(item, count);
                    case "stock" -> {
                        GridStorage.of(s).insert(item, count);
                        yield "stocked " + count;
                    }
                    default -> throw new IllegalArgumentException("unknown grid action " + a[0]);
                };
                s.output("grid: " + done + " " + a[1] + "; storage holds " + GridStorage.of(s).getAmount(item));
            }
        });
        Verbs.register("vault", "vault insert|extract <x> <y> <z> <item> <count>", (s, a) -> {
            if (loaded(s, "create")) {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Item item = item(Console.only(a, 6)[4]);
                int count = count(a, 5, 6);
                String done = switch (a[0]) {
                    case "insert" -> "inserted " + vaultInsert(s.level(), pos, item, count);
                    case "extract" -> "extracted " + vaultExtract(s.level(), pos, item, count);
                    default -> throw new IllegalArgumentException("unknown vault action " + a[0]);
                };
                s.output("vault " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": automation " + done + " " + a[4]);
            }
        });
    }

    /** Puts count of the item from the inventory into the curio slot (air empties it); the old item goes to the inventory. */
    public static ItemStack equipCurio(ServerPlayer player, String slotType, int slot, Item item, int count) {
        CurioStacksHandler handler = CuriosApi.getCuriosInventory(player).flatMap(h -> h.getStacksHandler(slotType))
                .orElseThrow(() -> new IllegalArgumentException("no curio slot type " + slotType));
        if (slot < 0 || slot >= handler.getSlots()) {
            throw new IllegalArgumentException(slotType + " has slots 1.." + handler.getSlots());
        }
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : takeFromInventory(player, item, count);
        player.getInventory().add(handler.getStackInSlot(slot));
        handler.setStackInSlot(slot, stack);
        return stack;
    }

    /** The backpack in the main hand goes on the player's back, or a new one when the hand holds none. */
    public static ItemStack wearBackpack(ServerPlayer player) {
        if (!TravelersBackpackAPI.getWornBackpack(player).isEmpty()) {
            throw new IllegalArgumentException(name(player) + " already wears a backpack");
        }
        Inventory inventory = player.getInventory();
        ItemStack backpack = inventory.getSelected().getItem() == TravelersBackpackAPI.STANDARD
                ? inventory.removeItemNoUpdate(inventory.selected) : new ItemStack(TravelersBackpackAPI.STANDARD);
        TravelersBackpackAPI.equipBackpack(player, backpack);
        return backpack;
    }

    /** Moves count of the item from the inventory into the worn backpack; what does not fit stays. Returns how many moved. */
    public static int putInBackpack(ServerPlayer player, Item item, int count) {
        Container storage = BackpackData.getStorage(TravelersBackpackAPI.getWornBackpack(player));
        if (storage == null) {
            throw new IllegalArgumentException(name(player) + " wears no backpack");
        }
        ItemStack stack = takeFromInventory(player, item, count);
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < storage.getContainerSize() && !stack.isEmpty(); i++) {
                ItemStack inSlot = storage.getItem(i);
                if (pass == 0 && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int moved = Math.min(stack.getCount(), storage.getMaxStackSize(inSlot) - inSlot.getCount());
                    inSlot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && inSlot.isEmpty()) {
                    storage.setItem(i, stack.split(storage.getMaxStackSize(stack)));
                }
            }
        }
        player.getInventory().add(stack);
        return count - stack.getCount();
    }

    /** Automation inserts count of the item; returns how many fit. */
    public static int vaultInsert(Level level, BlockPos pos, Item item, int count) {
        return count - vault(level, pos).getInventoryOfBlock().insert(item, count);
    }

    /** Automation extracts up to count of the item; returns how many came out. */
    public static int vaultExtract(Level level, BlockPos pos, Item item, int count) {
        return vault(level, pos).getInventoryOfBlock().extract(item, count);
    }

    private static ItemVaultBlockEntity vault(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof ItemVaultBlockEntity vault)) {
            throw new IllegalArgumentException("no item vault at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        }
        return vault;
    }

    private static GridContainerMenu openedGrid(ServerPlayer player) {
        if (!(player.containerMenu instanceof GridContainerMenu grid)) {
            throw new IllegalArgumentException(name(player) + " has no grid open");
        }
        return grid;
    }

    private static void showCurios(StandInServer server, ServerPlayer player) {
        server.output(name(player) + " curios:");
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().forEach((type, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                if (!handler.getStackInSlot(i).isEmpty()) {
                    server.output("  " + type + " #" + (i + 1) + ": " + handler.getStackInSlot(i));
                }
            }
        });
    }

    private static void showBackpack(StandInServer server, ServerPlayer player) {
        ItemStack backpack = TravelersBackpackAPI.getWornBackpack(player);
        server.output(name(player) + (backpack.isEmpty() ? " wears no backpack" : " backpack:"));
        if (!backpack.isEmpty()) {
            server.printSlots(BackpackData.getStorage(backpack));
        }
    }

    /** Removes count of the item from the inventory, all or nothing, and returns it as one stack. */
    private static ItemStack takeFromInventory(ServerPlayer player, Item item, int count) {
        Inventory inventory = player.getInventory();
        int held = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            held += inventory.getItem(i).getItem() == item ? inventory.getItem(i).getCount() : 0;
        }
        if (held < count) {
            throw new IllegalArgumentException(name(player) + " holds only " + held + " " + BuiltInRegistries.ITEM.getKey(item));
        }
        ItemStack taken = new ItemStack(item, 0);
        for (int i = 0; i < inventory.getContainerSize() && taken.getCount() < count; i++) {
            if (inventory.getItem(i).getItem() == item) {
                taken.grow(inventory.removeItem(i, count - taken.getCount()).getCount());
            }
        }
        return taken;
    }

    private static boolean loaded(StandInServer server, String modId) {
        if (!ModList.get().isLoaded(modId)) {
            server.output(modId + " is not loaded");
        }
        return ModList.get().isLoaded(modId);
    }

    /** The acting player, or the one named by the second argument. */
    private static ServerPlayer target(StandInServer server, String[] args) {
        return args.length == 1 ? server.player() : server.player(Console.only(args, 2)[1]);
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key) || BuiltInRegistries.ITEM.get(key) == Items.AIR) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return BuiltInRegistries.ITEM.get(key);
    }

    /** The count at index (1 when the optional argument is absent), with at most max arguments. */
    private static int count(String[] args, int index, int max) {
        if (args.length > max) {
            throw new IllegalArgumentException(max + " arguments at most");
        }
        int count = args.length > index ? Integer.parseInt(args[index]) : 1;
        if (count < 1) {
            throw new IllegalArgumentException("count must be positive");
        }
        return count;
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }
}
