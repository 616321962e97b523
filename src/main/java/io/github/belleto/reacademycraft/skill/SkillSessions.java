/*
 * Stops all of a player's running skill sessions through SkillDispatch when an ability overload or
 * category change event fires for a server player.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.SkillDispatch;
import io.github.belleto.reacademycraft.event.AbilityEvent;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * 进入 overload 或切换能力分支时, 停掉玩家所有进行中的技能会话.
 */
@EventBusSubscriber(modid = "academy")
public final class SkillSessions {
    private SkillSessions() {
    }

    public static void stopAll(ServerPlayer player) {
        SkillDispatch.stopAll(player);
    }

    @SubscribeEvent
    public static void skillSessionsOnOverload(AbilityEvent.Overload event) {
        // Only server players are handled; if the event's player is any other kind, its sessions
        // are left untouched.
        if (event.player() instanceof ServerPlayer player) {
            SkillSessions.stopAll(player);
        }
    }

    @SubscribeEvent
    public static void skillSessionsOnCategoryChange(AbilityEvent.CategoryChange event) {
        if (event.player() instanceof ServerPlayer player) {
            SkillSessions.stopAll(player);
        }
    }
}
