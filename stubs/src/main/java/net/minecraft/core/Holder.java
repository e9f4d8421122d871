// Stand-in for Minecraft's Holder (the real game is not available here).
package net.minecraft.core;

public interface Holder<T> {

    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
