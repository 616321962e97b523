/*
 * Snapshots the server's skill rules for sending: the built-in skill names that are disabled, six
 * initial CP values and six initial overload values (one for each level 0..5), and the identifiers
 * of disabled addon skills. capture reads these from AcademyConfig and the ability registry, and
 * the compact constructor copies and validates every list. encode and decode use a fixed order:
 * name count and names, six CP floats, six overload floats, then addon count and addon ids. decode
 * goes through the same constructor, so received data gets the same checks as captured data.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.config.AcademyConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Current server-side disabled skills and per-level initial CP/overload values. */
public record AcademyRulesSnapshot(List<String> disabledSkills, List<Float> initCp, List<Float> initOverload,
                                   List<Identifier> disabledAddonSkills)
        implements AcademyPayload {
    public static final int LEVELS = 6;
    public static final int MAX_NAME_LENGTH = 64;
    public static final int MAX_ADDON_NAME_LENGTH = 256;
    public static final int MAX_ADDON_SKILLS = 1024;

    public AcademyRulesSnapshot {
        // Copying first means the checks run on the same immutable lists the record keeps;
        // List.copyOf also throws on null elements.
        disabledSkills = List.copyOf(disabledSkills);
        initCp = List.copyOf(initCp);
        initOverload = List.copyOf(initOverload);
        disabledAddonSkills = List.copyOf(disabledAddonSkills);
        // Rejects unknown or duplicate built-in names, level lists that are not exactly six finite
        // non-negative values, more than MAX_ADDON_SKILLS addon ids or any duplicate, and addon
        // ids that are in the academy namespace or longer than MAX_ADDON_NAME_LENGTH.
        if (disabledSkills.size() > AcademyConfig.SKILL_NAMES.size()
                || !AcademyConfig.SKILL_NAMES.containsAll(disabledSkills)
                || new HashSet<>(disabledSkills).size() != disabledSkills.size()
                || !levels(initCp) || !levels(initOverload)
                || disabledAddonSkills.size() > MAX_ADDON_SKILLS
                || new HashSet<>(disabledAddonSkills).size() != disabledAddonSkills.size()
                || disabledAddonSkills.stream().anyMatch(id -> "academy".equals(id.getNamespace())
                || id.toString().length() > MAX_ADDON_NAME_LENGTH)) {
            throw new IllegalArgumentException("Invalid AcademyCraft rules");
        }
    }

    /** 不带附属技能列表的构造。 */
    public AcademyRulesSnapshot(List<String> disabledSkills, List<Float> initCp, List<Float> initOverload) {
        this(disabledSkills, initCp, initOverload, List.of());
    }

    private static boolean levels(List<Float> values) {
        // Example: [0, 10, 20, 30, 40, 50] passes, while five values, or six values containing NaN
        // or -1, fail.
        return values.size() == LEVELS && values.stream().allMatch(v -> Float.isFinite(v) && v >= 0);
    }

    public static AcademyRulesSnapshot capture() {
        var disabled = new ArrayList<String>();
        for (String name : AcademyConfig.SKILL_NAMES) {
            // Built-in skills are looked up under the academy namespace by their config name.
            if (!AcademyConfig.skillEnabled(Identifier.fromNamespaceAndPath("academy", name))) disabled.add(name);
        }
        var cp = new ArrayList<Float>();
        var overload = new ArrayList<Float>();
        for (int level = 0; level < LEVELS; level++) {
            // Non-finite or negative values are sent as Float.MAX_VALUE.
            cp.add(sendable(AcademyConfig.initCp(level)));
            overload.add(sendable(AcademyConfig.initOverload(level)));
        }
        var addons = new ArrayList<Identifier>();
        for (SkillDefinition skill : AbilityRegistry.INSTANCE.skills()) {
            // Built-in skills are already covered by the name list; once MAX_ADDON_SKILLS ids are
            // collected, no more are added, so the constructor's size limit always holds.
            if (skill.id().isAcademy() || addons.size() >= MAX_ADDON_SKILLS) continue;
            Identifier id = RegistryViews.location(skill.id());
            // Whether an addon is disabled is decided by its registry location, which is also the
            // id that gets sent.
            if (!AcademyConfig.skillEnabled(id)) addons.add(id);
        }
        return new AcademyRulesSnapshot(disabled, cp, overload, addons);
    }

    private static float sendable(float value) {
        // Example: NaN or -1 becomes Float.MAX_VALUE, while 0 and 12.5 pass unchanged, so captured
        // levels always pass the levels check.
        return Float.isFinite(value) && value >= 0 ? value : Float.MAX_VALUE;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(disabledSkills.size());
        for (String name : disabledSkills) buffer.writeUtf(name, MAX_NAME_LENGTH);
        for (float value : initCp) buffer.writeFloat(value);
        for (float value : initOverload) buffer.writeFloat(value);
        buffer.writeVarInt(disabledAddonSkills.size());
        for (Identifier id : disabledAddonSkills) buffer.writeUtf(id.toString(), MAX_ADDON_NAME_LENGTH);
    }

    public static AcademyRulesSnapshot decode(FriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        // The name count is capped at the number of known skill names before any string is read,
        // matching the constructor's limit.
        if (count < 0 || count > AcademyConfig.SKILL_NAMES.size()) {
            throw new IllegalArgumentException("Invalid AcademyCraft rules");
        }
        var disabled = new ArrayList<String>();
        for (int i = 0; i < count; i++) disabled.add(buffer.readUtf(MAX_NAME_LENGTH));
        var cp = new ArrayList<Float>();
        var overload = new ArrayList<Float>();
        // Exactly six floats are read for each list with no count prefix, because encode writes
        // the fixed level count on its side as well.
        for (int i = 0; i < LEVELS; i++) cp.add(buffer.readFloat());
        for (int i = 0; i < LEVELS; i++) overload.add(buffer.readFloat());
        int addonCount = buffer.readVarInt();
        if (addonCount < 0 || addonCount > MAX_ADDON_SKILLS) throw new IllegalArgumentException("Invalid AcademyCraft rules");
        var addons = new ArrayList<Identifier>();
        for (int i = 0; i < addonCount; i++) {
            // tryParse returns null for malformed text, which is turned into the same
            // IllegalArgumentException as any other bad input.
            Identifier id = Identifier.tryParse(buffer.readUtf(MAX_ADDON_NAME_LENGTH));
            if (id == null) throw new IllegalArgumentException("Invalid AcademyCraft rules");
            addons.add(id);
        }
        return new AcademyRulesSnapshot(disabled, cp, overload, addons);
    }
}
