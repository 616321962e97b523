/*
 * Runs a server-side hold-to-stab skill. A press goes through start, which checks the player and
 * then either fires the first stab at once or opens a session that waits out the remaining
 * interval. Each player tick counts the interval down and fires the next stab, until CP runs out,
 * the key is released or heartbeats from renew stop. Two UUID-keyed maps hold the shared state:
 * ACTIVE keeps the live session, and LAST keeps the next ready time and the wing used. This lets a
 * new press inherit the previous session's interval and wing alternation. Event handlers clear
 * both maps.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 白翼·刺 —— 按住连续快刺的服务端会话逻辑。
 *
 * <p>按下即出第一刺，之后按刺间隔逐 tick 连刺；客户端需持续发心跳续命，超时或松键即结束会话。</p>
 */
@EventBusSubscriber(modid = "academy")
public final class WhiteWingStab {

    /** 技能 ID。 */
    public static final Identifier ID = DarkMatter.STAB;

    /** 心跳断档判定（tick）—— 未松键且超过即视为断开。 */
    public static final int HEARTBEAT_TICKS = 10;

    /** 贯穿门槛进度。 */
    public static final float PIERCE_FROM = 0.5F;

    /** 每次命中的熟练度增益。 */
    public static final float GAIN = 0.001F;

    private WhiteWingStab() {}

    // ==================== server 会话 ====================

    /** 按住期间的一段快刺会话（server-side）。 */
    private static final class Session {
        final Level level;
        /**
         * The preset and slot are captured at press time; tick ends the session if the current
         * preset changes or that slot no longer holds this skill.
         */
        final int preset;
        final int slot;
        /**
         * Game time of the last renew. tick ignores it once released is set.
         */
        long heartbeat;
        /**
         * Ticks left before the next stab. tick decrements it before testing, so a value of 1
         * fires on the very next tick.
         */
        int wait;
        /**
         * -1 means no wing yet, so nextWing picks any of the six wings.
         */
        int wing = -1;
        /**
         * Stabs fired in this session; release uses zero to tell a session that is still waiting
         * for its first stab.
         */
        int strikes;
        boolean released;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // Starting the heartbeat at creation time gives the client a full HEARTBEAT_TICKS
            // window before its first renew.
            this.heartbeat = level.getGameTime();
        }
    }

    /**
     * Holds at most one session per player; start returns early instead of creating a second one.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    // ==================== 纯数值（进度→数值） ====================

    private static PlayerAbilityData data(ServerPlayer player) {
        // Returns null when the capability is absent; allowed rejects null before touching any
        // other data call.
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** 判定射程（格）—— 8 → 16。 */
    public static double range(float proficiency) {
        return ArcGen.lerp(8.0F, 16.0F, proficiency);
    }

    /** 一刺伤害 —— 6 → 20。 */
    public static float damage(float proficiency) {
        // Linear in proficiency: 0 gives 6, 1 gives 20, and 0.5 gives 6 + 7 = 13.
        return 6.0F + 14.0F * proficiency;
    }

    /** 单刺 CP 消耗 —— 80 → 40。 */
    public static float consumption(float proficiency) {
        return ArcGen.lerp(80.0F, 40.0F, proficiency);
    }

    /** 单刺过载 —— 12 → 8。 */
    public static float overload(float proficiency) {
        return ArcGen.lerp(12.0F, 8.0F, proficiency);
    }

    /** 刺间隔（tick）—— 12 → 8。 */
    public static int interval(float proficiency) {
        // Rounded to whole ticks because the interval becomes Session.wait, an int countdown.
        return Math.round(ArcGen.lerp(12.0F, 8.0F, proficiency));
    }

    /** 进度达到门槛后判定线穿透方块。 */
    public static boolean pierces(float proficiency) {
        // The threshold is inclusive, so exactly 0.5 already pierces blocks.
        return proficiency >= PIERCE_FROM;
    }

    // ==================== 翼号轮替 ====================

    /** 翼数；按奇偶分为两侧。 */
    public static final int WINGS = 6;

    /** 上一刺就绪时刻之后仍可沿用上次翼号的时长（tick）。 */
    public static final int CHAIN_TICKS = 20;

    /** 下一只翼：上一只无效（{@code last ∉ [0, WINGS)}）时完全随机；否则从奇偶相反的一侧随机选。 */
    public static int nextWing(int last, RandomSource random) {
        // Covers -1 from a fresh session and any stale out-of-range value; the result is uniform
        // over 0..5.
        if (last < 0 || last >= WINGS) {
            return random.nextInt(WINGS);
        }
        // Even wings form one side and odd wings the other. For example, last = 3 gives otherSide
        // 0, so the result is nextInt(3) * 2 + 0, one of 0, 2 or 4. Consecutive stabs therefore
        // always switch sides.
        int otherSide = 1 - last % 2;
        return random.nextInt(WINGS / 2) * 2 + otherSide;
    }

    /** 玩家上一刺之后下一刺的就绪时刻与所用翼号。 */
    private record Last(long readyAt, int wing) {}

    /**
     * Kept after a session ends, so a quick re-press still waits out the interval and continues
     * the wing alternation. It is removed only on logout, clone and server stop.
     */
    private static final Map<UUID, Last> LAST = new HashMap<>();

    // ==================== 判定谓词 ====================

    /** 每刺准入：存活 + 数据可写 + 可用能力 + 类别匹配 + 已学会 + 主界面。 */
    private static boolean allowed(ServerPlayer player, PlayerAbilityData data) {
        if (!player.isAlive() || data == null || data.isReadOnly() || !data.canUseAbility()) {
            return false;
        }
        if (!DarkMatter.CATEGORY.equals(data.getAbility()) || !data.hasLearned(ID)) {
            return false;
        }
        // Stabs are allowed only while no container screen is open.
        return player.containerMenu == player.inventoryMenu;
    }

    // ==================== 按下 ====================

    /**
     * 按下快刺：校验 → 起会话；刺间隔未到则等待，否则立即出第一刺。
     *
     * @return {@code ""} 放行 / 否则拒绝原因 key
     */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // Valid slots are 0..3. Several different failures here, and the open-menu case below, all
        // report the same unlearned key.
        if (slot < 0 || slot >= 4 || !ID.equals(data.getSlot(data.getCurrentPreset(), slot))
                || !player.isAlive() || data.isReadOnly()
                || !DarkMatter.CATEGORY.equals(data.getAbility()) || !data.hasLearned(ID)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) {
            return "academy.cast.inactive";
        }
        if (data.isOverloadLocked()) {
            return "academy.cast.overload";
        }
        if (data.isInterfering()) {
            return "academy.cast.interfered";
        }
        if (data.getCooldown(ID) > 0) {
            return "academy.cast.cooldown";
        }
        if (player.containerMenu != player.inventoryMenu) {
            return "academy.cast.unlearned";
        }
        // A second press of another slot while a session exists is accepted but changes nothing.
        Session existing = ACTIVE.get(player.getUUID());
        if (existing != null) {
            // 同槽重按：撤销 released 并刷新心跳，会话继续
            if (existing.released && existing.slot == slot) {
                existing.released = false;
                existing.heartbeat = player.level().getGameTime();
            }
            return ""; // 已有会话时不再生成第二个会话
        }

        // 空气炮进行中 → 交给其排队
        if (DarkMatterAirCannon.active(player)) {
            return DarkMatterAirCannon.queueNext(
                    player, data, ID, slot, consumption(data.getProficiency(ID)));
        }

        Session session = new Session(player, data, slot);
        long now = player.level().getGameTime();
        Last last = LAST.get(player.getUUID());
        // For example, readyAt = 100 keeps the old wing for any press up to tick 120, so the first
        // stab switches to the opposite side.
        if (last != null && now <= last.readyAt() + CHAIN_TICKS) {
            session.wing = last.wing(); // 沿用上次翼号作为轮替起点
        }
        if (last != null && now < last.readyAt()) {
            // 刺间隔未到：只起会话，由 tick 等待出刺；CP 不足或安全检查不通过则拒绝
            float cost = consumption(data.getProficiency(ID));
            boolean creative = player.getAbilities().instabuild;
            // && binds tighter than ||, so creative mode skips only the CP amount check;
            // safetyPermits is still consulted.
            if (!creative && data.getCp() < cost || !data.safetyPermits(ID, cost, creative)) {
                return "academy.cast.cp";
            }
            // For example, readyAt = 105 and now = 100 gives wait = 5, so the stab fires on the
            // fifth following tick. No CP is taken until then.
            session.wait = (int) (last.readyAt() - now);
            ACTIVE.put(player.getUUID(), session);
            return "";
        }
        // The session is registered before the first stab and removed again if that stab cannot be
        // paid.
        ACTIVE.put(player.getUUID(), session);
        if (!strike(player, data, session).paid()) {   // 首刺付不起则撤销会话
            ACTIVE.remove(player.getUUID());
            return "academy.cast.cp";
        }
        return "";
    }

    /** 按住续命：刷新心跳。 */
    public static void renew(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // Heartbeats for a different slot are ignored, so they cannot keep this session alive.
        if (session == null || session.slot != slot) {
            return;
        }
        session.heartbeat = player.level().getGameTime();
    }

    /**
     * 松键：取消空气炮中排队的本技能；若会话尚未出过刺则只置 {@code released}，
     * 让等待中的这一刺打出后再结束，否则立即结束会话。
     */
    public static void release(ServerPlayer player, int slot) {
        DarkMatterAirCannon.dropQueued(player, ID, slot);
        Session session = ACTIVE.get(player.getUUID());
        if (session == null || session.slot != slot) {
            return;
        }
        // A session still waiting for its first stab stays alive; tick fires that stab and then
        // stops because released is set.
        if (session.strikes == 0) {
            session.released = true;
        } else {
            ACTIVE.remove(player.getUUID());
        }
    }

    /** cancel 与 release 相同。 */
    public static void cancel(ServerPlayer player, int slot) {
        release(player, slot);
    }

    /** 强制终止会话。 */
    public static void stop(ServerPlayer player) {
        // LAST is left intact, so the stab interval still applies to the next press.
        ACTIVE.remove(player.getUUID());
    }

    /** 会话存在且未松键。 */
    public static boolean holding(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s != null && !s.released;
    }

    public static boolean active(ServerPlayer player) {
        // Unlike holding, this is still true after release, while a pending first stab is waiting.
        return ACTIVE.containsKey(player.getUUID());
    }

    /** 上一刺的翼号（-1 = 无记录）。 */
    public static int lastWing(ServerPlayer player) {
        Last last = LAST.get(player.getUUID());
        return last == null ? -1 : last.wing();
    }

    /** 当前会话已打出的刺数。 */
    public static int strikes(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? 0 : s.strikes;
    }

    // ==================== 逐刺结算 ====================

    /** 一刺的结果：CP 是否付清 + 命中目标（null = 打空）+ 判定终点 + 是否贯穿。 */
    public record Strike(boolean paid, @Nullable Entity target, Vec3 end, boolean pierced) {}

    /**
     * 一刺：扣费 → 设定刺间隔与翼号 → 判定命中 → 发送翼动作与音效 → 同步。
     */
    private static Strike strike(ServerPlayer player, PlayerAbilityData data, Session session) {
        float p = data.getProficiency(ID);
        // If consume refuses, the session's wait, wing, strike count and LAST are left unchanged;
        // the unpaid Strike ends at the eye.
        if (!data.consume(ID, consumption(p), overload(p),
                player.getAbilities().instabuild)) {
            return new Strike(false, null, player.getEyePosition(), false);
        }
        // The next stab's ready time is the current time plus the full interval, and it is
        // mirrored into LAST so it outlives the session.
        session.wait = interval(p);
        session.wing = nextWing(session.wing, player.getRandom());
        session.strikes++;
        LAST.put(player.getUUID(),
                new Last(player.level().getGameTime() + session.wait, session.wing));
        // 本会话第一刺时打断暗物质射线
        if (session.strikes == 1) {
            // Only the session's first stab interrupts the ray; later stabs leave it alone.
            DarkMatterRay.stop(player);
        }
        Strike strike = hit(player, p);
        if (strike.target() != null) {
            // The target is null both on a miss and when attackStab refuses, so neither case gains
            // proficiency.
            data.addProficiency(ID, GAIN); // 只有命中才增长熟练度
        }
        // The length sent with the wing action is the distance from the eye to the strike's end
        // point, so it matches what the stab reached.
        DarkWingAction.send(player, 0, session.wing,
                (float) player.getEyePosition().distanceTo(strike.end()));
        player.level().playSound(null, player, SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.6F, 1.4F);
        AbilitySyncEvents.sync(player, true);
        return strike;
    }

    /**
     * 判定命中：判定线 = 眼 → 视线方向 range 格。未达贯穿门槛时方块遮挡截断判定线；
     * 命中判定线穿过的第一个可攻击目标，终点取目标判定箱入口，无目标则取判定线末端。
     */
    public static Strike hit(ServerPlayer player, float proficiency) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 reach = eye.add(look.scale(range(proficiency)));
        boolean pierces = pierces(proficiency);
        Vec3 end = reach;
        // Below the threshold the line stops at the first block collider it meets; fluids never
        // block it.
        if (!pierces) {
            BlockHitResult blocked = player.level().clip(new ClipContext(
                    eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blocked.getType() != HitResult.Type.MISS) {
                end = blocked.getLocation();
            }
        }
        Entity target = firstTarget(player, eye, end);
        if (target == null) {
            return new Strike(true, null, end, false);
        }
        // attackStab may decline the hit. The end point is still placed on the target, but the
        // target is reported as null.
        boolean hit = SkillCombat.attackStab(player, target, ID, damage(proficiency));
        // Uses the entry point on the same 0.3-inflated box as firstTarget; if the clip finds
        // none, it falls back to the target's position.
        Vec3 at = target.getBoundingBox().inflate(0.3).clip(eye, end).orElse(target.position());
        return new Strike(true, hit ? target : null, at, pierces);
    }

    /** 判定线（eye→end）穿过的最近一个可攻击活体（判定箱外扩 0.3）。 */
    @Nullable
    private static Entity firstTarget(ServerPlayer player, Vec3 eye, Vec3 end) {
        Entity best = null;
        double nearest = Double.MAX_VALUE;
        // The query box is the segment's bounds grown by 1 so that candidates near the line are
        // included; each candidate is then tested exactly against the line below.
        for (Entity entity : player.level().getEntities(player, new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && ProjectileHitSeam.hittable(e)
                        && SkillCombat.mayAttack(player, e, ID))) {
            Optional<Vec3> hitBox = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            // Squared distances are enough to order the candidates; only the nearest entry point
            // wins.
            if (hitBox.isPresent() && eye.distanceToSqr(hitBox.get()) < nearest) {
                nearest = eye.distanceToSqr(hitBox.get());
                best = entity;
            }
        }
        return best;
    }

    // ==================== server tick：刺间隔 + 心跳看门 ====================

    private static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) {
            return;
        }
        PlayerAbilityData data = data(player);
        long now = player.level().getGameTime();
        // Any failed condition ends the session. A heartbeat gap only counts while the key is
        // held; for example, heartbeat 100 with now 111 gives 11 > 10 and stops the session.
        if (!allowed(player, data) || session.level != player.level()
                || data.getCurrentPreset() != session.preset
                || !ID.equals(data.getSlot(session.preset, session.slot))
                || (!session.released && now - session.heartbeat > HEARTBEAT_TICKS)) {
            stop(player);
            return;
        }
        // The countdown is decremented before testing; it reaches zero on the tick the stab is
        // due.
        if (--session.wait > 0) {
            return; // 刺间隔未到
        }
        // A stab that is due is always attempted, even after release, before the session is
        // dropped.
        if (!strike(player, data, session).paid() || session.released) {
            stop(player); // CP 不足或已松键：出完这一刺即结束
        }
    }

    /** 测试用：刷新心跳后推进一 tick。 */
    public static void tickForTest(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session != null) {
            // Refreshing the heartbeat first means tests can advance many ticks without calling
            // renew.
            session.heartbeat = player.level().getGameTime();
        }
        tick(player);
    }

    /** 逐 tick 推进会话。 */
    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        // Only server players are handled, because sessions exist only on the server side.
        if (e.getEntity() instanceof ServerPlayer p) {
            tick(p);
        }
    }

    /** 离线：结束会话并清除上一刺记录。 */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // stop alone would keep LAST; removing it too means a returning player starts with no
            // interval and any wing.
            stop(p);
            LAST.remove(p.getUUID());
        }
    }

    /** 跨维度：结束会话。 */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // LAST is kept, so the stab interval carries across the dimension change.
            stop(p);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // Clears both maps for the UUID when the player entity is replaced, so no session or
        // interval carries over to the new entity.
        ACTIVE.remove(e.getEntity().getUUID());
        LAST.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Both static maps outlive the server, so they are emptied here; otherwise the next server
        // started in the same process would see stale entries.
        ACTIVE.clear();
        LAST.clear();
    }
}
