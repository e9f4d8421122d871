// Stand-in for Minecraft's DataComponents (the real game is not available here).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemLore;

/** Component types; text is stored as its plain string. */
public final class DataComponents {
    private static final Codec<Component> TEXT = Codec.STRING.xmap(Component::literal, Component::getString);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", TEXT);
    public static final DataComponentType<ItemLore> LORE = register("lore", TEXT.listOf().xmap(ItemLore::new, ItemLore::lines));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), new DataComponentType<>(codec));
    }
}
