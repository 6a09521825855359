// Stand-in for the game server's API (stubs/, see README): orders a system after all others.
package com.hypixel.hytale.component.dependency;

import java.util.Set;

public final class RootDependency<ECS> implements Dependency<ECS> {
    private static final RootDependency<?> LAST = new RootDependency<>();

    @SuppressWarnings("unchecked")
    public static <ECS> Set<Dependency<ECS>> lastSet() {
        return Set.of((Dependency<ECS>) LAST);
    }

    public static boolean isLast(Set<? extends Dependency<?>> dependencies) {
        return dependencies.contains(LAST);
    }
}
