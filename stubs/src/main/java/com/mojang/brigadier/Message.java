// Stand-in for Brigadier's Message (the real library is not available here).
package com.mojang.brigadier;

public interface Message {

    String getString();
}
