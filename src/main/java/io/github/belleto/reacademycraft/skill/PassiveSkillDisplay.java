/*
 * Decides how a passive skill node looks on the developer screen: ring gives the fill fraction and
 * line gives the optional extra text. Both check RadiationIntensify first, then course skills and
 * DarkMatter.BODY, so a node's ring and line always come from the same branch. For
 * RadiationIntensify, both derive proficiency from the player's max CP against level5BaseCp, which
 * is null while that base is not yet known.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

// 开发者界面上被动节点的显示规则：圈的进度与补充行
public final class PassiveSkillDisplay {
    private PassiveSkillDisplay() {}

    // 课程节点：圈恒满，显示「课程已学习」
    private static final List<Identifier> COURSES = List.of(GenericSkills.BRAIN, GenericSkills.ADVANCED_BRAIN, GenericSkills.MIND);

    // 补充行：翻译键 + 参数
    public record Line(String key, List<String> args) {
    }

    public static boolean course(Identifier skill) {
        // Membership is a plain List.contains over the three course identifiers.
        return COURSES.contains(skill);
    }

    // 被动圈进度 0~1：课程与本体恒 1；辐射增幅按最大 CP 折算（基准未知时为 0）；其余取熟练度
    public static float ring(PlayerAbilityData data, Identifier skill, @Nullable Float level5BaseCp) {
        // Checked before the course branch, so this skill always takes the CP-derived value.
        if (RadiationIntensify.ID.equals(skill)) {
            return level5BaseCp == null ? 0F : RadiationIntensify.derivedProficiency(data.getMaxCp(), level5BaseCp);
        }
        if (course(skill) || DarkMatter.BODY.equals(skill)) {
            return 1F;
        }
        // Every other skill shows its stored proficiency.
        return data.getProficiency(skill);
    }

    // 补充行；null 表示该节点无补充行
    public static @Nullable Line line(PlayerAbilityData data, Identifier skill, @Nullable Float level5BaseCp) {
        if (RadiationIntensify.ID.equals(skill)) {
            if (level5BaseCp == null) {
                return new Line("academy.developer.ui.effective_exp_waiting", List.of());
            }
            float proficiency = RadiationIntensify.derivedProficiency(data.getMaxCp(), level5BaseCp);
            // Arguments are preformatted strings with Locale.ROOT, so the decimal mark is always a
            // point, e.g. proficiency 0.456 gives "45.6%". The rate is shown to two decimals.
            return new Line("academy.developer.ui.effective_exp", List.of(
                    String.format(Locale.ROOT, "%.1f%%", proficiency * 100F),
                    String.format(Locale.ROOT, "%.2f", RadiationIntensify.rate(proficiency))));
        }
        if (course(skill) || DarkMatter.BODY.equals(skill)) {
            return new Line("academy.developer.ui.course_learned", List.of());
        }
        return null;
    }

}
