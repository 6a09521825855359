// Stand-in for the game server's API (stubs/, see README): an ordering constraint of a system.
package com.hypixel.hytale.component.dependency;

public interface Dependency<ECS> {
}
