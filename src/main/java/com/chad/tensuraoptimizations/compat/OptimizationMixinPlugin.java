/*
 * Gates optional mixins on exact bytecode and version matches, and checks some of them again after
 * they are applied. shouldApplyMixin runs first and enables a mixin only when versions, the target
 * method's fingerprint, the listed fields and every supporting fingerprint all match. postApply
 * then handles the four sprite audits and the shader sampler-name mixin against the
 * already-transformed class. It records sprite results in SpriteAuditState or rewrites the sampler
 * call site. Every mismatch or failure is logged and turns the optimization off instead of
 * throwing.
 */
package com.chad.tensuraoptimizations.compat;

import com.chad.tensuraoptimizations.client.SamplerNameTransform;
import com.chad.tensuraoptimizations.client.SpriteAuditOrder;
import com.chad.tensuraoptimizations.client.SpriteAuditState;
import com.chad.tensuraoptimizations.client.SpriteMethodAudit;
import com.chad.tensuraoptimizations.client.SpritePixelTransform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class OptimizationMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("Tensura Optimizations");
    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public List<String> getMixins() { return null; }
    @Override public void acceptTargets(Set<String> own, Set<String> others) {}
    @Override public void preApply(String target, ClassNode classNode, String mixin, IMixinInfo mixinInfo) {}
    /**
     * Runs with the mixin's changes already merged into classNode; any mixin outside the five
     * names checked here returns without work.
     */
    @Override public void postApply(String target, ClassNode classNode, String mixin, IMixinInfo mixinInfo) {
        boolean nativeImage = mixin.endsWith(".client.MixinNativeImageAudit");
        boolean spriteCoordinates = mixin.endsWith(".client.MixinSpriteCoordinateAudit");
        boolean interpolation = mixin.endsWith(".client.MixinSpriteInterpolation");
        boolean contents = mixin.endsWith(".client.MixinSpriteContentsAudit");
        if (!nativeImage && !spriteCoordinates && !interpolation && !contents) {
            if (!mixin.endsWith(".client.MixinShaderSamplerNames")) return;
            OptimizationTargets.Target optimization = OptimizationTargets.forMixin(mixin);
            // The sampler method is fingerprinted again after merging and compared with the same
            // digest used before application, so any change to that method since the earlier check
            // blocks the rewrite.
            MethodNode transformed = MethodFingerprint.find(classNode, optimization.method(), optimization.descriptor());
            if (transformed == null || !optimization.fingerprint().equals(MethodFingerprint.of(transformed))) {
                LOGGER.warn("Skipping shader sampler-name rewrite: transformed method differs from the audited implementation"); return;
            }
            if (SamplerNameTransform.replace(transformed)) LOGGER.info("Applied shader sampler-name rewrite at one audited concat site; texture/uniform updates unchanged");
            else LOGGER.warn("Skipping shader sampler-name rewrite: expected exactly one Sampler concat site");
            return;
        }
        // The sprite path requires this to be the last expected mixin on the target and the
        // transformed class to pass its audits; because of &&, the audit is not run when the order
        // check fails.
        boolean match = SpriteAuditOrder.last(target, mixinInfo) && SpriteMethodAudit.matches(classNode);
        // For interpolation, a failed pixel rewrite also counts as a mismatch, so the flag
        // recorded below reflects the rewrite too.
        if (interpolation && match) match = SpritePixelTransform.replace(classNode);
        // The four suffixes are distinct, so exactly one of these flags is set per call.
        if (nativeImage) SpriteAuditState.nativeImage(match);
        if (spriteCoordinates) SpriteAuditState.frameCoordinates(match);
        if (interpolation) SpriteAuditState.interpolation(match);
        if (contents) SpriteAuditState.spriteLayout(match);
        if (match)
            LOGGER.info("Audited transformed sprite integration {} (original animation/upload path retained)", mixin);
        else LOGGER.warn("Skipping sprite fast path for {}: transformed method/layout or final mixin order differs", mixin);
    }
    /**
     * Maps each loaded mod id to its version string for exact comparison in Target.supported; when
     * the loading mod list is null, the map is empty and any version requirement fails.
     */
    private static Map<String,String> versions() {
        Map<String,String> loaded = new HashMap<>();
        LoadingModList mods = FMLLoader.getLoadingModList();
        if (mods != null) mods.getMods().forEach(mod -> loaded.put(mod.getModId(), mod.getVersion().toString()));
        return loaded;
    }

    @Override
    public boolean shouldApplyMixin(String targetName, String mixin) {
        // Refuses unknown mixins and mixins whose table entry names a class other than the one
        // being targeted.
        OptimizationTargets.Target optimization = OptimizationTargets.forMixin(mixin);
        if (optimization == null || !optimization.className().equals(targetName)) {
            LOGGER.warn("Skipping unrecognized integration {}", mixin); return false; }
        if (!optimization.supported(versions())) {
            LOGGER.info("Skipping {}: optional dependencies absent or unsupported versions; needs {}", mixin, optimization.versions());
            return false; }
        try {
            // Reads the target class as an ASM tree through Mixin's bytecode provider, so bytecode
            // can be checked before applying.
            ClassNode classNode = MixinService.getService().getBytecodeProvider().getClassNode(targetName);
            MethodNode method = MethodFingerprint.find(classNode, optimization.method(), optimization.descriptor());
            // Each required field must exist with the same name and descriptor; an empty fields
            // map always passes.
            boolean fields = optimization.fields().entrySet().stream().allMatch(field ->
                    classNode.fields.stream().anyMatch(actual -> actual.name.equals(field.getKey()) && actual.desc.equals(field.getValue())));
            // A null fingerprint skips only the hash comparison; a missing method or field still
            // refuses the mixin.
            if (method == null || !fields || optimization.fingerprint() != null
                    && !optimization.fingerprint().equals(MethodFingerprint.of(method))) {
                LOGGER.warn("Skipping {}: target method bytecode differs from the audited implementation", mixin); return false; }
            // Supporting methods, possibly in other classes, must all hash to their audited
            // values; the first mismatch refuses the mixin.
            for (OptimizationTargets.Target audit : OptimizationTargets.extraAudits(mixin)) {
                MethodNode supporting = MethodFingerprint.find(MixinService.getService().getBytecodeProvider()
                        .getClassNode(audit.className()), audit.method(), audit.descriptor());
                if (supporting == null || !audit.fingerprint().equals(MethodFingerprint.of(supporting))) {
                    LOGGER.warn("Skipping {}: supporting implementation differs from the audited method", mixin); return false; }
            }
            LOGGER.info("Enabling audited optional integration {}", mixin); return true;
        } catch (Exception exception) {
            LOGGER.warn("Skipping {}: optional target bytecode unavailable ({})", mixin, exception.toString()); return false;
        }
    }
}
