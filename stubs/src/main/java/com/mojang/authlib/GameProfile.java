// Stand-in for authlib's GameProfile (the real library is not available here).
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity: UUID and name, compared by value. */
public record GameProfile(UUID id, String name) {

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
