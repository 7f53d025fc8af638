// Stand-in for Minecraft 1.21.1's sprite contents (not served): the animated-texture class whose
// name the sprite fast path checks.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
    public class AnimatedTexture {
    }
}
