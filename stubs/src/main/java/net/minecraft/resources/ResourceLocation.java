// Stand-in for Minecraft's ResourceLocation (the real game is not available here).
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/** A namespaced id, printed as {@code namespace:path}; the default namespace is minecraft. */
public record ResourceLocation(String namespace, String path) implements Comparable<ResourceLocation> {

    /**
     * Malformed ids throw IllegalArgumentException here; the game throws its own
     * ResourceLocationException.
     */
    public ResourceLocation {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]*")) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** Throws IllegalArgumentException on malformed input. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return withDefaultNamespace(id);
        }
        return new ResourceLocation(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public static @Nullable ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    /**
     * Orders by the whole "namespace:path" string, so alpha:z sorts before minecraft:b; the game
     * compares paths first and would put minecraft:b first.
     */
    @Override
    public int compareTo(ResourceLocation other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
