// Stand-in for Minecraft 1.21.1's paletted section storage (not served). As in Minecraft, the
// palette keeps every value ever stored, so maybeHas can answer true for a value since replaced.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final int[] ids = new int[4096];

    public PalettedContainer(T initial) {
        palette.add(initial);
    }

    private static int index(int x, int y, int z) {
        return (y << 8 | z << 4 | x);
    }

    public T get(int x, int y, int z) {
        return palette.get(ids[index(x, y, z)]);
    }

    public T getAndSet(int x, int y, int z, T value) {
        // Unlike Minecraft, concurrent writes from two threads are not detected.
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        T previous = get(x, y, z);
        ids[index(x, y, z)] = id;
        return previous;
    }

    public boolean maybeHas(Predicate<T> predicate) {
        return palette.stream().anyMatch(predicate);
    }
}
