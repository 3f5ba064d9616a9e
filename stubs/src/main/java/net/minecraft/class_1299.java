// Stand-in for Minecraft's EntityType: its spawn group.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_1311 spawnGroup;

    public class_1299(class_1311 spawnGroup) {
        this.spawnGroup = spawnGroup;
    }

    public class_1311 method_5891() {
        return spawnGroup;
    }
}
