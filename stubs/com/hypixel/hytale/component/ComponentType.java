// Stand-in for the game server's API (stubs/, see README): the key of one kind of component.
package com.hypixel.hytale.component;

public final class ComponentType<ECS, T> {
}
