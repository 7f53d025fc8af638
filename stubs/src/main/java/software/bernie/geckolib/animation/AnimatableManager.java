// Stand-in for GeckoLib 4.9.2's animation manager (optional mod, not served): its controllers
// and the extra data that renderers attach to it.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, Object> animationControllers = new HashMap<>();
    private final Map<Object, Object> extraData = new HashMap<>();

    /**
     * Ignores the animatable; GeckoLib's registers its controllers here.
     */
    public AnimatableManager(GeoAnimatable animatable) {
    }

    public Map<String, Object> getAnimationControllers() {
        return animationControllers;
    }

    public <D> D getData(Object ticket) {
        @SuppressWarnings("unchecked") D data = (D) extraData.get(ticket);
        return data;
    }

    public void setData(Object ticket, Object data) {
        extraData.put(ticket, data);
    }
}
