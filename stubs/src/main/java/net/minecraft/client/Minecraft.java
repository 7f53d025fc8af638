// Stand-in for Minecraft 1.21.1's client (not served): the game thread and the rendered level.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The thread that created the client is its game thread, as in Minecraft. */
    private final Thread gameThread = Thread.currentThread();
    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }
}
