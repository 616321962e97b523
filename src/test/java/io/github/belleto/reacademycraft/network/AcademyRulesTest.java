/*
 * Checks the rules the server sends on login, AcademyRulesSnapshot, and how that payload is
 * decoded. The first test changes two config values, rejoins with TestGame.fresh, and reads what
 * the client got through ClientAcademyRules. It restores both values in finally and rejoins again
 * to show the restored state syncs too. The second test feeds AcademyRulesSnapshot.decode
 * hand-built buffers and expects it to refuse content that is out of bounds.
 */
package io.github.belleto.reacademycraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.client.ClientAcademyRules;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.config.AddonSkillConfig;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class AcademyRulesTest {
    @Test
    void clientReceivesTheServersRulesOnLogin() {
        TestGame.host();
        Identifier addon = RegistryViews.location(TestGame.ADDON_SKILL);
        AcademyConfig.SkillValues values = AddonSkillConfig.values(addon);
        // Kept so finally can put the shared config back for the tests that follow.
        List<? extends Double> cp = AcademyConfig.BASE_CP.get();
        try {
            values.enabled().set(false);
            AcademyConfig.BASE_CP.set(List.of(1.0, 2.0, 3.0, 4.0, 5.0, 6.0));
            TestGame.fresh();
            AcademyRulesSnapshot rules = ClientAcademyRules.rules();
            assertEquals(List.of(addon), rules.disabledAddonSkills());
            assertEquals(List.of(), rules.disabledSkills());
            // The config holds doubles; the snapshot carries them as floats.
            assertEquals(List.of(1F, 2F, 3F, 4F, 5F, 6F), rules.initCp());
            assertEquals(AcademyConfig.initOverload(5), rules.initOverload().get(5));
        } finally {
            values.enabled().set(true);
            AcademyConfig.BASE_CP.set(cp);
        }
        // A second login after the restore must report no disabled add-on skills, which shows the
        // snapshot is rebuilt on every login.
        TestGame.fresh();
        assertEquals(List.of(), ClientAcademyRules.rules().disabledAddonSkills());
    }

    /** A rules payload as a server could forge it: no core names, the level values, one add-on id. */
    private static FriendlyByteBuf forged(float cp, String addon) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(0);
        // Every level value gets the same float, so passing NaN makes every slot invalid.
        for (int i = 0; i < 2 * AcademyRulesSnapshot.LEVELS; i++) buf.writeFloat(cp);
        buf.writeVarInt(1);
        buf.writeUtf(addon);
        return buf;
    }

    @Test
    void rulesDecodingRefusesOutOfBoundsContent() {
        assertEquals(List.of(Identifier.parse("testaddon:focus")),
                AcademyRulesSnapshot.decode(forged(1F, "testaddon:focus")).disabledAddonSkills());
        // An id in the academy namespace is refused as an add-on skill.
        assertThrows(IllegalArgumentException.class, () -> AcademyRulesSnapshot.decode(forged(1F, "academy:arc_gen")));
        assertThrows(IllegalArgumentException.class, () -> AcademyRulesSnapshot.decode(forged(Float.NaN, "testaddon:focus")));
        FriendlyByteBuf many = new FriendlyByteBuf(Unpooled.buffer());
        // A core-name count one above the number of known skill names is refused even though no
        // names follow.
        many.writeVarInt(AcademyConfig.SKILL_NAMES.size() + 1);
        assertThrows(IllegalArgumentException.class, () -> AcademyRulesSnapshot.decode(many));
    }
}
