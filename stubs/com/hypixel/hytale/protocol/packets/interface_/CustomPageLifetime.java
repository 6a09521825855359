// Stand-in for the game server's API (stubs/, see README): how a page may be closed.
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomPageLifetime {
    CanDismiss
}
