// Stand-in for GeckoLib 4.9.2's armor renderer (optional mod, not served): the entity of the
// render in progress, cleared after it.
package software.bernie.geckolib.renderer;

import net.minecraft.world.entity.Entity;

public class GeoArmorRenderer {
    protected Entity currentEntity;

    public void prepForRender(Entity entity) {
        currentEntity = entity;
    }

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    public void doPostRenderCleanup() {
        currentEntity = null;
    }
}
