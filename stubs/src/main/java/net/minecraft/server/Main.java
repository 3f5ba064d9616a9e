// Stand-in for the game's start: launches the mods, then plays a short scene on one world.
package net.minecraft.server;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1588;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        FabricLoader.getInstance().launch();

        class_3218 world = new class_3218();
        class_2338 torch = new class_2338(0, 64, 0);
        world.setBlock(torch, class_2246.field_22092);
        world.method_8497(0, 0);
        System.out.println("a soul torch stands at 0 64 0; its chunk is loaded");

        new MinecraftServer().join(new class_3222(world, 0.5, 64, -20.5));
        System.out.println("a player joined, 21 blocks away");

        class_1588 mob = new class_1588(3.5, 64, 0.5);
        world.spawn(mob);
        for (int i = 0; i < 5; i++) world.tick();
        double distance = Math.hypot(mob.method_23317() - 0.5, mob.method_23321() - 0.5);
        System.out.println("a hostile mob spawned 3 blocks from the torch is now " + Math.round(distance * 10) / 10.0 + " blocks from it");

        boolean allowed = class_1317.method_20638(new class_1299<>(class_1311.field_6302), world, class_3730.field_16459,
                torch.method_10093(class_2350.field_11034), world.field_9229);
        System.out.println("a natural monster spawn beside the torch is " + (allowed ? "allowed" : "refused"));
    }
}
