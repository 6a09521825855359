// Stand-in for the game server's API (stubs/, see README): handed to systems; nothing here defers changes.
package com.hypixel.hytale.component;

public class CommandBuffer<ECS> {
}
