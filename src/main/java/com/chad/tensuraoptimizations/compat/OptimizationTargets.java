/*
 * Holds the fixed table of audited targets that the mixin plugin checks before enabling each
 * optional mixin. forMixin maps a mixin class name, by suffix, to a target class and method, its
 * expected bytecode fingerprint, exact mod versions and required fields. extraAudits adds further
 * methods whose fingerprints must also match. Target.supported compares required versions against
 * loaded ones. A mixin name not covered gets null from forMixin and an empty list from
 * extraAudits.
 */
package com.chad.tensuraoptimizations.compat;

import com.chad.tensuraoptimizations.client.SpriteMethodAudit;

import java.util.List;
import java.util.Map;

public final class OptimizationTargets {
    private OptimizationTargets() {}
    /**
     * One audited method: the binary class name, the method name and JVM descriptor, the expected
     * MethodFingerprint.of digest, a map of mod id to exact version, and a map of field name to
     * descriptor for fields that must exist.
     */
    public record Target(String className, String method, String descriptor, String fingerprint,
            Map<String,String> versions, Map<String,String> fields) {
        /**
         * Shorthand for targets that need no field checks; fields becomes an empty map.
         */
        public Target(String className, String method, String descriptor, String fingerprint,
                Map<String,String> versions) { this(className, method, descriptor, fingerprint, versions, Map.of()); }
        /**
         * Every required mod must be loaded with exactly the same version string, and an empty
         * requirements map passes. With loaded {minecraft=1.21.1} and required {minecraft=1.21.1,
         * neoforge=21.1.250}, the lookup for neoforge gives null, which never equals a version, so
         * the result is false.
         */
        public boolean supported(Map<String,String> loaded) {
            return versions.entrySet().stream().allMatch(required -> required.getValue().equals(loaded.get(required.getKey())));
        }
    }
    /**
     * Tests suffixes in order and returns on the first match; each suffix starts with a dot, so a
     * class name that merely ends in the same letters does not match.
     */
    public static Target forMixin(String mixinName) {
        // Besides the method hash, both listed fields must still exist with these exact
        // descriptors.
        if (mixinName.endsWith(".lifecycle.MixinDistantProgressLifecycle"))
            return new Target("com.seibel.distanthorizons.core.generation.queues.AbstractLodRequestState", "closeAsync",
                    "(Z)Ljava/util/concurrent/CompletableFuture;", "e58ac145b0b3808ea968ace8746fb8a769849f03904597a721dc1d3f7e7a9846",
                    Map.of("distanthorizons", "3.3.3"), Map.of(
                            "progressUpdaterThread", "Ljava/util/concurrent/ThreadPoolExecutor;",
                            "progressUpdateThreadRunning", "Z"));
        // Game, loader and mod versions are all pinned, so a change to any of the three turns this
        // mixin off.
        if (mixinName.endsWith(".client.MixinPathsPortalSections"))
            return new Target("com.github.wal_bos.moreskills.client.fx.PathsPortalStrandRenderer", "tickStrands",
                    "(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/world/phys/Vec3;)V",
                    "270c20a5cd4cdf013d8695cd14635b99a7eff7e61580c9cad23cb70bce23d8d8",
                    Map.of("minecraft", "1.21.1", "neoforge", "21.1.250", "tensuramoreskills", "0.0.4.9.2"),
                    Map.of("STRANDS", "Ljava/util/List;", "scanCooldown", "I"));
        if (mixinName.endsWith(".client.MixinRecipeBookFrames"))
            return new Target("net.minecraft.client.ClientRecipeBook", "categorizeAndGroupRecipes",
                    "(Ljava/lang/Iterable;)Ljava/util/Map;",
                    "0d7b7de7afefbc54402bf5ddf8dc1002f7fd6d7a269f18ebe63057d8ceea3209",
                    Map.of("minecraft", "1.21.1", "neoforge", "21.1.250"));
        if (mixinName.endsWith(".client.MixinRegistryEntryFrames"))
            return new Target("net.minecraft.core.RegistrySetBuilder$BuildState$1", "register",
                    "(Lnet/minecraft/resources/ResourceKey;Ljava/lang/Object;Lcom/mojang/serialization/Lifecycle;)Lnet/minecraft/core/Holder$Reference;",
                    "582b906a80999a964be02d76051ab45879638b970a6158f4fcd4ddae34002629",
                    Map.of("minecraft", "1.21.1", "neoforge", "21.1.250"));
        if (mixinName.endsWith(".client.MixinWoodCandidateFrames"))
            return new Target("net.p3pp3rf1y.sophisticatedstorage.util.GenericWoodStorageHelper", "getBlockItemCandidates",
                    "(Ljava/lang/Iterable;Ljava/util/function/BiPredicate;)Lnet/p3pp3rf1y/sophisticatedstorage/util/GenericWoodStorageHelper$WoodItemCandidates;",
                    "4aa3a5061d209ae542c3b853972cc8137133396275e2fc1203ad3c08226fc8ff",
                    Map.of("sophisticatedstorage", "1.5.91"));
        if (mixinName.endsWith(".client.MixinDhInitializationFrames"))
            return new Target("com.seibel.distanthorizons.common.render.openGl.generic.GlGenericObjectRenderer", "init",
                    "()V", "be90e751bacc335a0af1c63c4493c34274a784f5ec7bcd507f31ffc63156399b",
                    Map.of("distanthorizons", "3.3.3"));
        // The four sprite audit mixins share one branch, each selecting a class-name constant from
        // SpriteMethodAudit; null means none of them matched and lookup continues.
        String auditClass = mixinName.endsWith(".client.MixinSpriteInterpolation")
                ? SpriteMethodAudit.INTERPOLATION : mixinName.endsWith(".client.MixinNativeImageAudit")
                ? SpriteMethodAudit.NATIVE_IMAGE : mixinName.endsWith(".client.MixinSpriteCoordinateAudit")
                ? SpriteMethodAudit.COORDINATES : mixinName.endsWith(".client.MixinSpriteContentsAudit")
                ? SpriteMethodAudit.SPRITE : null;
        if (auditClass != null) {
            // Only the class's first audited method is checked before application; postApply later
            // passes the transformed class to SpriteMethodAudit.matches.
            SpriteMethodAudit.Method first = SpriteMethodAudit.methods(auditClass).getFirst();
            return new Target(auditClass, first.name(), first.descriptor(), first.fingerprint(),
                    Map.of("minecraft", "1.21.1", "neoforge", "21.1.250"));
        }
        // This suffix and the next two carry no package segment, so they match these mixin names
        // in any package.
        if (mixinName.endsWith(".MixinArchitecturyEventFactory"))
            return new Target("dev.architectury.event.EventFactory", "invokeMethod",
                    "(Ljava/lang/Object;Ljava/lang/reflect/Method;[Ljava/lang/Object;)Ljava/lang/Object;",
                    "57b7c115a8c3f932b956821d183593403fc566aadadb8c475677810bd71ae83b",
                    Map.of("architectury", "13.0.11"));
        if (mixinName.endsWith(".MixinNightmarePossessionLookup"))
            return new Target("dev.shadowako.nightmareutils.service.NpcPossessionControlService", "getSkill",
                    "(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/resources/ResourceLocation;)Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;",
                    "83bce277a6b59b023773a9bd01fe0400e6aa4e224121f75e251a070cbe3ed7dc",
                    Map.of("nightmareutils", "0.1.0", "manascore", "4.0.0.2", "architectury", "13.0.11"));
        // Constructor target, named <init> in bytecode; the loaded version must equal this string
        // character for character, including everything after the plus sign.
        if (mixinName.endsWith(".MixinC2mePerlinHash")) return new Target(
                "net.minecraft.world.level.levelgen.synth.PerlinNoise", "<init>",
                "(Lnet/minecraft/util/RandomSource;Lcom/mojang/datafixers/util/Pair;Z)V",
                "caeb5a3f92ea57b35ec21d81b1902f4b7fdf0700fd5b89834181ccbc6a740255",
                Map.of("c2me", "0.4.0-alpha.0.122+1.21.1"));
        // Another constructor target; the managers field must keep this exact descriptor.
        if (mixinName.endsWith(".memory.GeckoSingletonCacheLifecycle")) return new Target(
                "software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache", "<init>",
                "(Lsoftware/bernie/geckolib/animatable/GeoAnimatable;)V",
                "037d4f1fc61545bbeb1893c95b944dad0b9485e52c6a1ea90e1759874f0d65d9",
                Map.of("geckolib", "4.9.2"), Map.of("managers", "Lit/unimi/dsi/fastutil/longs/Long2ObjectMap;"));
        if (mixinName.endsWith(".memory.GeckoArmorLifecycle")) return new Target(
                "software.bernie.geckolib.renderer.GeoArmorRenderer", "doPostRenderCleanup", "()V",
                "ab610594d7bde024d19b11da517f2544d09c3e289ac36f58e0a4d50721fa19e1",
                Map.of("geckolib", "4.9.2"), Map.of("currentEntity", "Lnet/minecraft/world/entity/Entity;"));
        if (mixinName.endsWith(".lifecycle.MixinDistantChunkyReadiness")) return new Target(
                "com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.AbstractChunkyAccessor", "tryRunFirstTimeSetup", "()V",
                "723abde9ad4fa9c4b1f27a9487a3ed871f4b5936880d2c114094fa0e17783a19",
                Map.of("distanthorizons", "3.3.3", "chunky", "1.4.23"), Map.of("listenerBound", "Z"));
        // This fingerprint is used twice: by shouldApplyMixin before application and by postApply
        // on the transformed method.
        if (mixinName.endsWith(".client.MixinShaderSamplerNames")) return new Target(
                "net.minecraft.client.renderer.ShaderInstance", "setDefaultUniforms",
                "(Lcom/mojang/blaze3d/vertex/VertexFormat$Mode;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/platform/Window;)V",
                "630d36c62f6542562db3e8c0e345b1cea1d8fa0fa436016a9b41da6af9e9e27a",
                Map.of("minecraft", "1.21.1", "neoforge", "21.1.250"));
        // shouldApplyMixin logs a null result as unrecognized and refuses the mixin.
        return null;
    }
    /**
     * Only the perlin hash mixin gets a supporting audit here, a hashCode method in another mixin
     * class; the empty version map is never consulted, since the plugin reads only the class,
     * method, descriptor and fingerprint of supporting targets.
     */
    public static Target extraAudit(String mixinName) {
        return mixinName.endsWith(".MixinC2mePerlinHash") ? new Target(
                "com.ishland.c2me.opts.dfc.mixin.equality.MixinOctavePerlinNoiseSampler", "hashCode", "()I",
                "5fa9be04baca8f8bf09abcf6bcbdfc7a7ac63b5f914c39e849149610b1453454", Map.of()) : null;
    }
    /**
     * Lists supporting methods that must match before a mixin is enabled, checked by the plugin in
     * list order; other names fall back to extraAudit, which gives most mixins an empty list.
     */
    public static List<Target> extraAudits(String mixinName) {
        if (mixinName.endsWith(".lifecycle.MixinDistantProgressLifecycle")) {
            // Both extra audits sit on the lifecycle target's own class: its constructor and
            // startProgressUpdateThread.
            String generator = "com.seibel.distanthorizons.core.generation.queues.AbstractLodRequestState";
            return List.of(
                    new Target(generator, "<init>",
                            "(Lcom/seibel/distanthorizons/core/level/IDhLevel;Lcom/seibel/distanthorizons/core/generation/queues/IFullDataSourceRetrievalQueue;)V",
                            "4894633310a8f3958ff2f6726796a858ad9fc1d37b8276df25bdd41357323774", Map.of()),
                    new Target(generator, "startProgressUpdateThread", "()V",
                            "309e03b00aca9b380ca842bb46223f4237dc7c96f6b917562d9720cc3a93b925", Map.of()));
        }
        // These supporting methods span two classes: the renderer's render method and the static
        // initializer of ModBlocks.
        if (mixinName.endsWith(".client.MixinPathsPortalSections")) {
            return List.of(
                    new Target("com.github.wal_bos.moreskills.client.fx.PathsPortalStrandRenderer", "render",
                            "(Lnet/neoforged/neoforge/client/event/RenderLevelStageEvent;)V",
                            "8eb53e0c7609bcf50d887bc551dfc4c1c15648316506746efe0a145bd101bc01", Map.of()),
                    new Target("com.github.wal_bos.moreskills.registry.block.ModBlocks", "<clinit>", "()V",
                            "750d8a3af82e21578da645df3e35d0d2721d6f9800471ecc5054747bffc7040b", Map.of()));
        }
        // Wraps the single optional audit in a list, so callers can iterate without a null check.
        Target optional = extraAudit(mixinName);
        return optional == null ? List.of() : List.of(optional);
    }
}
