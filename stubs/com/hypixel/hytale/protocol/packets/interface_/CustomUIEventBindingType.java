// Stand-in for the game server's API (stubs/, see README): what a bound element reacts to.
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType {
    Activating
}
