/*
 * Turns PlayerAbilityData into display strings for a player's skill status. It writes one padded
 * line for each implemented skill in the player's own category, then one line for each generic
 * course. Summary lines follow only when at least one course is learned. Course bonuses and wait
 * times come from constants and default config lists, not from live server values.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.config.AcademyConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * 技能状态文本. 顺序: 本分支已实现技能 -> "Generic courses" -> 通用课程 3 条 -> 课程汇总.
 * 等级 5 基准 CP 未收到前, 辐射强化条显示等待占位.
 * 带 "*" 的数字是默认配置值, 服务端可能不同.
 */
public final class SkillStatusLines {
    /** 每门已修课程的 CP 回复加成. */
    public static final int STANDARD_CP_PER_COURSE = 50;

    public static final String STANDARD_NOTE = "* standard settings; the server's may differ";

    public static final String RADIATION_WAITING = "learned; waiting for the server's rules";

    private static final List<Identifier> COURSES = List.of(
            GenericSkills.BRAIN, GenericSkills.ADVANCED_BRAIN, GenericSkills.MIND);

    private SkillStatusLines() {
    }

    /**
     * A player with no ability gets an empty list; a null level5BaseCp only changes the radiation
     * line, which then shows RADIATION_WAITING.
     */
    public static List<String> of(PlayerAbilityData data, Float level5BaseCp) {
        ArrayList<String> texts = new ArrayList<>();
        if (!data.hasAbility()) {
            return texts;
        }
        for (SkillCatalog.Definition skill : SkillCatalog.IMPLEMENTED) {
            if (!data.getAbility().equals(skill.category())) {
                continue;
            }
            StringBuilder sb = name(skill.id());
            if (!data.hasLearned(skill.id())) {
                sb.append("[not learned]");
            } else if (RadiationIntensify.ID.equals(skill.id())) {
                sb.append(level5BaseCp == null ? RADIATION_WAITING
                        : radiation(data.getMaxCp(), level5BaseCp));
            } else {
                // Proficiency is multiplied by 100 and printed with one decimal, e.g. 0.4567
                // becomes "45.7%"; Locale.ROOT keeps the decimal separator a dot.
                sb.append(String.format(Locale.ROOT, "%.1f", data.getProficiency(skill.id()) * 100f))
                        .append('%');
            }
            texts.add(sb.toString());
        }
        texts.add("Generic courses");
        for (Identifier course : COURSES) {
            StringBuilder sb = name(course);
            if (!data.hasLearned(course)) {
                sb.append("[not learned]");
            } else {
                // The +50 is the fixed STANDARD_CP_PER_COURSE rather than the server's value,
                // which the asterisk marks.
                sb.append("learned: CP regen +").append(STANDARD_CP_PER_COURSE).append("/s*");
                if (GenericSkills.ADVANCED_BRAIN.equals(course)) {
                    sb.append(", max overload +100");
                }
            }
            texts.add(sb.toString());
        }
        int courses = GenericSkills.courses(data);
        int top = GenericSkills.topCourse(data);
        // top serves as a 1-based index into COURSES and as the index into the default wait lists,
        // so this block relies on topCourse being at least 1 whenever courses is positive; e.g.
        // courses 2 prints "CP regen +100/s*", and top 2 names ADVANCED_BRAIN's path.
        if (courses > 0) {
            texts.add(String.format(Locale.ROOT, "Courses: %d -> CP regen +%d/s*, wait tier %s",
                    courses, courses * STANDARD_CP_PER_COURSE, COURSES.get(top - 1).getPath()));
            // 待机时长取默认配置表: 当前最高课程档 vs 无课程 (下标 0)
            texts.add(String.format(Locale.ROOT, "Wait*: CP %dt, overload %dt (no course: %dt, %dt)",
                    AcademyConfig.DEFAULT_CP_RECOVER_WAIT.get(top),
                    AcademyConfig.DEFAULT_OVERLOAD_RECOVER_WAIT.get(top),
                    AcademyConfig.DEFAULT_CP_RECOVER_WAIT.get(0),
                    AcademyConfig.DEFAULT_OVERLOAD_RECOVER_WAIT.get(0)));
            texts.add(STANDARD_NOTE);
        }
        return texts;
    }

    /** 辐射强化: 由最大 CP 与等级 5 基准推出的熟练度 + 伤害倍率. */
    public static String radiation(float maxCp, float level5BaseCp) {
        // Radiation proficiency is derived from max CP and the level 5 base, not read from the
        // stored proficiency used by the other skills.
        float proficiency = RadiationIntensify.derivedProficiency(maxCp, level5BaseCp);
        return String.format(Locale.ROOT, "%.1f%% / Damage x%.2f",
                proficiency * 100f, RadiationIntensify.rate(proficiency));
    }

    // 技能名用半角空格补齐到 30 列
    private static StringBuilder name(Identifier id) {
        StringBuilder sb = new StringBuilder(id.getPath());
        // Shorter paths are padded, e.g. railgun (7 characters) gets 23 spaces; paths of 30 or
        // more characters get no padding and are not truncated.
        for (int i = 0; i < 30 - id.getPath().length(); i++) {
            sb.append(' ');
        }
        return sb;
    }
}
