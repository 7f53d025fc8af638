// Stand-in for GeckoLib's animatable (optional mod, not served): the owner of a cache.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
