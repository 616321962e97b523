/*
 * Registers every custom payload the mod exchanges between server and client with NeoForge, and
 * offers thin helpers for sending some of them. register hooks registerPayloads onto the mod bus.
 * When the payload registration event fires, registerPayloads takes a registrar bound to VERSION
 * and binds each payload class to three things: an identifier derived by type from the class's
 * simple name, a member codec built from the payload's own encode and static decode, and a
 * handler. Client-bound handlers forward the packet to static receive or move methods on client
 * classes, while server-bound handlers hand the sending ServerPlayer to the payload's logic. The
 * send helpers skip server players whose connection is null.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.ability.RegistryCheck;
import io.github.belleto.reacademycraft.client.AbilityInterfererScreen;
import io.github.belleto.reacademycraft.client.ClientAbilitySync;
import io.github.belleto.reacademycraft.client.ClientAcademyRules;
import io.github.belleto.reacademycraft.client.ClientArcGenEffect;
import io.github.belleto.reacademycraft.client.ClientBloodRetro;
import io.github.belleto.reacademycraft.client.ClientBodyIntensify;
import io.github.belleto.reacademycraft.client.ClientChargingArc;
import io.github.belleto.reacademycraft.client.ClientChargingLoop;
import io.github.belleto.reacademycraft.client.ClientChargingSurround;
import io.github.belleto.reacademycraft.client.ClientDarkBeetles;
import io.github.belleto.reacademycraft.client.ClientDarkWings;
import io.github.belleto.reacademycraft.client.ClientDevelopAddons;
import io.github.belleto.reacademycraft.client.ClientDevelopFactor;
import io.github.belleto.reacademycraft.client.ClientDirectEffects;
import io.github.belleto.reacademycraft.client.ClientFlashing;
import io.github.belleto.reacademycraft.client.ClientFollowSounds;
import io.github.belleto.reacademycraft.client.ClientGroundshock;
import io.github.belleto.reacademycraft.client.ClientHeavenEffects;
import io.github.belleto.reacademycraft.client.ClientHeavenSettings;
import io.github.belleto.reacademycraft.client.ClientIntensifyBurst;
import io.github.belleto.reacademycraft.client.ClientIntensifyHud;
import io.github.belleto.reacademycraft.client.ClientIntensifyLoop;
import io.github.belleto.reacademycraft.client.ClientJetEngineEffect;
import io.github.belleto.reacademycraft.client.ClientLightShieldEffect;
import io.github.belleto.reacademycraft.client.ClientMagneticEffects;
import io.github.belleto.reacademycraft.client.ClientMdEffects;
import io.github.belleto.reacademycraft.client.ClientMineRayEffect;
import io.github.belleto.reacademycraft.client.ClientOreSurvey;
import io.github.belleto.reacademycraft.client.ClientPlasmaCannonEffect;
import io.github.belleto.reacademycraft.client.ClientRailgunHand;
import io.github.belleto.reacademycraft.client.ClientRegistryCheck;
import io.github.belleto.reacademycraft.client.ClientSkillModes;
import io.github.belleto.reacademycraft.client.ClientSkillSettings;
import io.github.belleto.reacademycraft.client.ClientStormWing;
import io.github.belleto.reacademycraft.client.ClientStormWingEffect;
import io.github.belleto.reacademycraft.client.ClientTeleporterAim;
import io.github.belleto.reacademycraft.client.ClientTeleporterBursts;
import io.github.belleto.reacademycraft.client.ClientTerminal;
import io.github.belleto.reacademycraft.client.ClientThunderBoltEffect;
import io.github.belleto.reacademycraft.client.ClientThunderClap;
import io.github.belleto.reacademycraft.client.ClientThunderClapPresentation;
import io.github.belleto.reacademycraft.client.ClientVectorAnalysis;
import io.github.belleto.reacademycraft.client.ClientVmWaves;
import io.github.belleto.reacademycraft.client.ClientWhiteWingFlight;
import io.github.belleto.reacademycraft.client.DeveloperScreen;
import io.github.belleto.reacademycraft.client.FreqTransmitterHud;
import io.github.belleto.reacademycraft.client.LocationTeleportScreen;
import io.github.belleto.reacademycraft.client.TechScreen;
import io.github.belleto.reacademycraft.client.TerminalInstallEffect;
import io.github.belleto.reacademycraft.client.TutorialNotifyHud;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payload type registry and the fixed protocol version gate.
 */
public final class AcademyNetwork {

    /**
     * Protocol version shared by the registrar and by accepts; both sides must carry the identical
     * string, so changing it makes this build refuse peers still on the old value.
     */
    public static final String VERSION = "74";

    /**
     * Plain case-sensitive string equality: "74" matches, while "74.0", " 74" or null all return
     * false, because String.equals is false for null and for any differing character.
     */
    public static boolean accepts(String remote) {
        return VERSION.equals(remote);
    }

    /**
     * Only static members exist, so instances are never created.
     */
    private AcademyNetwork() {
    }

    /**
     * Cache from payload class to its Type. Because computeIfAbsent on this map installs at most
     * one value per key, every lookup for a class returns the same Type instance, whether the
     * caller is registration or a later send.
     */
    private static final Map<Class<?>, CustomPacketPayload.Type<?>> TYPES = new ConcurrentHashMap<>();

    /**
     * The cast cannot mismatch because each stored Type is created inside computeIfAbsent from the
     * very class used as its key.
     */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(Class<T> payload) {
        // The identifier path comes from the class's simple name: an underscore goes between a
        // lowercase letter or digit and the next uppercase letter, then everything is lowercased
        // with Locale.ROOT so the result does not depend on the default locale. For example,
        // AbilityRegistryCheck becomes academy:ability_registry_check and MdRayEffect becomes
        // academy:md_ray_effect. The id depends only on the simple name, so renaming a payload
        // class changes its wire id on both sides.
        return (CustomPacketPayload.Type<T>) TYPES.computeIfAbsent(payload,
                c -> new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("academy",
                        c.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT))));
    }

    /**
     * Registers a server-to-client payload: StreamCodec.ofMember pairs the instance encoder
     * (value, buf) with the static decoder, so the same class defines both directions of its byte
     * layout.
     */
    private static <T extends CustomPacketPayload> void toClient(
            PayloadRegistrar registrar, Class<T> payload,
            StreamMemberEncoder<FriendlyByteBuf, T> encoder,
            StreamDecoder<FriendlyByteBuf, T> decoder,
            IPayloadHandler<T> handler) {
        registrar.playToClient(type(payload), StreamCodec.ofMember(encoder, decoder), handler);
    }

    /**
     * Same wiring as toClient, but registered with playToServer, so the payload is only accepted
     * travelling from client to server.
     */
    private static <T extends CustomPacketPayload> void toServer(
            PayloadRegistrar registrar, Class<T> payload,
            StreamMemberEncoder<FriendlyByteBuf, T> encoder,
            StreamDecoder<FriendlyByteBuf, T> decoder,
            IPayloadHandler<T> handler) {
        registrar.playToServer(type(payload), StreamCodec.ofMember(encoder, decoder), handler);
    }

    /** Wires every payload registration onto the mod bus. */
    public static void register(IEventBus modBus) {
        // Only adds the listener; no payload is registered until NeoForge fires
        // RegisterPayloadHandlersEvent, so this must run during mod construction with the mod
        // event bus.
        modBus.addListener(AcademyNetwork::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every registration below goes through this registrar, so all of them carry the VERSION
        // string.
        PayloadRegistrar registrar = event.registrar(VERSION);

        // Client-bound handlers ignore the context and pass the decoded packet straight to a
        // static client receiver.
        toClient(registrar, AbilitySnapshot.class,
                (value, buf) -> value.encode(buf), AbilitySnapshot::decode,
                (packet, context) -> ClientAbilitySync.receive(packet));

        // Server-bound handlers cast context.player() to ServerPlayer, since on the server the
        // context player is the client that sent the packet; the payload's handle method then acts
        // for that player.
        toServer(registrar, AbilityAction.class,
                (value, buf) -> value.encode(buf), AbilityAction::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, PresetEdit.class,
                (value, buf) -> value.encode(buf), PresetEdit::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toClient(registrar, OreSurveyStart.class,
                (value, buf) -> value.encode(buf), OreSurveyStart::decode,
                (packet, context) -> ClientOreSurvey.receive(packet));

        // These are the packets built and broadcast by lightning further down.
        toClient(registrar, ThunderClapEffect.class,
                (value, buf) -> value.encode(buf), ThunderClapEffect::decode,
                (packet, context) -> ClientThunderClap.receive(packet));

        // the charge loop feeds the loop, surround and arc receivers.
        toClient(registrar, ChargingLoopEffect.class,
                (value, buf) -> value.encode(buf), ChargingLoopEffect::decode,
                (packet, context) -> {
                    // The same packet goes to three receivers in turn; ClientChargingArc also
                    // receives ChargingArcTarget just below, so its receive is overloaded for both
                    // payload types.
                    ClientChargingLoop.receive(packet);
                    ClientChargingSurround.receive(packet);
                    ClientChargingArc.receive(packet);
                });

        // Only the arc receiver gets arc targets, unlike the loop effect above, which reaches all
        // three charging receivers.
        toClient(registrar, ChargingArcTarget.class,
                (value, buf) -> value.encode(buf), ChargingArcTarget::decode,
                (packet, context) -> ClientChargingArc.receive(packet));

        toClient(registrar, IntensifyLoopEffect.class,
                (value, buf) -> value.encode(buf), IntensifyLoopEffect::decode,
                (packet, context) -> {
                    // The loop effect drives both the in-world loop and the HUD from one packet.
                    ClientIntensifyLoop.receive(packet);
                    ClientIntensifyHud.receive(packet);
                });

        toClient(registrar, IntensifyBurstEffect.class,
                (value, buf) -> value.encode(buf), IntensifyBurstEffect::decode,
                (packet, context) -> ClientIntensifyBurst.receive(packet));

        toClient(registrar, ArcGenEffect.class,
                (value, buf) -> value.encode(buf), ArcGenEffect::decode,
                (packet, context) -> ClientArcGenEffect.receive(packet));

        toClient(registrar, ThunderBoltEffect.class,
                (value, buf) -> value.encode(buf), ThunderBoltEffect::decode,
                (packet, context) -> ClientThunderBoltEffect.receive(packet));

        toClient(registrar, ThunderClapPresentationEffect.class,
                (value, buf) -> value.encode(buf), ThunderClapPresentationEffect::decode,
                (packet, context) -> ClientThunderClapPresentation.receive(packet));

        // MdBallEffect and MdRayEffect both land in ClientMdEffects, which handles each through a
        // receive overload for that type.
        toClient(registrar, MdBallEffect.class,
                (value, buf) -> value.encode(buf), MdBallEffect::decode,
                (packet, context) -> ClientMdEffects.receive(packet));

        toClient(registrar, MdRayEffect.class,
                (value, buf) -> value.encode(buf), MdRayEffect::decode,
                (packet, context) -> ClientMdEffects.receive(packet));

        // location teleporter: request to the server, location list back to the screen.
        toServer(registrar, LocationRequest.class,
                (value, buf) -> value.encode(buf), LocationRequest::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The reply to LocationRequest goes directly to the screen's static receive, not through a
        // separate client-state class.
        toClient(registrar, LocationList.class,
                (value, buf) -> value.encode(buf), LocationList::decode,
                (packet, context) -> LocationTeleportScreen.receive(packet));

        // flashing perform.
        toServer(registrar, FlashingPerform.class,
                (value, buf) -> value.encode(buf), FlashingPerform::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // FlashingPerform goes up to the server; FlashingState comes back down to ClientFlashing.
        toClient(registrar, FlashingState.class,
                (value, buf) -> value.encode(buf), FlashingState::decode,
                (packet, context) -> ClientFlashing.receive(packet));

        toClient(registrar, SkillModeState.class,
                (value, buf) -> value.encode(buf), SkillModeState::decode,
                (packet, context) -> ClientSkillModes.receive(packet));

        toClient(registrar, StormWingState.class,
                (value, buf) -> value.encode(buf), StormWingState::decode,
                (packet, context) -> ClientStormWing.receive(packet));

        toClient(registrar, FollowSound.class,
                (value, buf) -> value.encode(buf), FollowSound::decode,
                (packet, context) -> ClientFollowSounds.receive(packet));

        // one aim state feeds both the teleporter aim and the jet-engine effect.
        toClient(registrar, AimState.class,
                (value, buf) -> value.encode(buf), AimState::decode,
                (packet, context) -> {
                    // ClientJetEngineEffect is fed from two payloads: this aim state and the
                    // shared SkillVisual dispatch below.
                    ClientTeleporterAim.receive(packet);
                    ClientJetEngineEffect.receive(packet);
                });

        toClient(registrar, VmWave.class,
                (value, buf) -> value.encode(buf), VmWave::decode,
                (packet, context) -> ClientVmWaves.receive(packet));

        // ONE shared dispatch to every skill-visual receiver.
        toClient(registrar, SkillVisual.class,
                (value, buf) -> value.encode(buf), SkillVisual::decode,
                (packet, context) -> {
                    // Every receiver is called for every SkillVisual packet, in this order; a new
                    // consumer of skill visuals must be added to this lambda to see any of them.
                    ClientStormWingEffect.receive(packet);
                    ClientPlasmaCannonEffect.receive(packet);
                    ClientMineRayEffect.receive(packet);
                    ClientJetEngineEffect.receive(packet);
                    ClientMagneticEffects.receive(packet);
                });

        // terminal: install effect, snapshot, settings and app requests.
        toClient(registrar, TerminalInstalled.class,
                (value, buf) -> value.encode(buf), TerminalInstalled::decode,
                (packet, context) -> TerminalInstallEffect.start());

        // The install effect registered just before starts from the mere arrival of its packet,
        // ignoring the packet's contents; the terminal snapshot, and the media snapshot further
        // down, both go to ClientTerminal.receive.
        toClient(registrar, TerminalSnapshot.class,
                (value, buf) -> value.encode(buf), TerminalSnapshot::decode,
                (packet, context) -> ClientTerminal.receive(packet));

        // Terminal setting changes, app-open requests and interferer whitelist edits each run in
        // the payload's own handle for the sending player.
        toServer(registrar, TerminalSetting.class,
                (value, buf) -> value.encode(buf), TerminalSetting::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, TerminalOpenApp.class,
                (value, buf) -> value.encode(buf), TerminalOpenApp::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, InterfererWhitelist.class,
                (value, buf) -> value.encode(buf), InterfererWhitelist::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // interferer whitelist, server -> client, for the interferer screen.
        toClient(registrar, InterfererWhitelistSync.class,
                (value, buf) -> value.encode(buf), InterfererWhitelistSync::decode,
                (packet, context) -> AbilityInterfererScreen.receive(packet));

        // Fed from client input: node password, frequency request and node rename are all
        // processed by handle on the server.
        toServer(registrar, NodePassword.class,
                (value, buf) -> value.encode(buf), NodePassword::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, FreqRequest.class,
                (value, buf) -> value.encode(buf), FreqRequest::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The reply to FreqRequest is shown by the transmitter HUD.
        toClient(registrar, FreqReply.class,
                (value, buf) -> value.encode(buf), FreqReply::decode,
                (packet, context) -> FreqTransmitterHud.receive(packet));

        toClient(registrar, TutorialSnapshot.class,
                (value, buf) -> value.encode(buf), TutorialSnapshot::decode,
                (packet, context) -> TutorialNotifyHud.receive(packet));

        // media snapshot for the terminal.
        toClient(registrar, MediaSnapshot.class,
                (value, buf) -> value.encode(buf), MediaSnapshot::decode,
                (packet, context) -> ClientTerminal.receive(packet));

        // Node rename and wireless configuration are both applied by the payload's handle on the
        // server for the sending player.
        toServer(registrar, NodeRename.class,
                (value, buf) -> value.encode(buf), NodeRename::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, WirelessConfig.class,
                (value, buf) -> value.encode(buf), WirelessConfig::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // teleporter trail and burst fx.
        toClient(registrar, SkillTrail.class,
                (value, buf) -> value.encode(buf), SkillTrail::decode,
                (packet, context) -> ClientTeleporterBursts.receive(packet));

        // Trail and burst share one receiver class, ClientTeleporterBursts, through separate
        // receive overloads.
        toClient(registrar, SkillBurst.class,
                (value, buf) -> value.encode(buf), SkillBurst::decode,
                (packet, context) -> ClientTeleporterBursts.receive(packet));

        // incremental move for the persistent skill fx, dispatched to every mover.
        toClient(registrar, SkillVisualMove.class,
                (value, buf) -> value.encode(buf), SkillVisualMove::decode,
                (packet, context) -> {
                    // Move updates use the move method rather than receive, and reach only these
                    // three effects; the storm wing and jet engine effects get SkillVisual but no
                    // moves.
                    ClientPlasmaCannonEffect.move(packet);
                    ClientMineRayEffect.move(packet);
                    ClientMagneticEffects.move(packet);
                });

        // Penetrate distance and wireless page requests are handled by the payload itself for the
        // sending player.
        toServer(registrar, PenetrateDistance.class,
                (value, buf) -> value.encode(buf), PenetrateDistance::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // wireless GUI page fetch: request to the server, reply to the tech screen.
        toServer(registrar, WirelessPageRequest.class,
                (value, buf) -> value.encode(buf), WirelessPageRequest::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The wireless page reply is delivered to TechScreen's static receive.
        toClient(registrar, WirelessPageReply.class,
                (value, buf) -> value.encode(buf), WirelessPageReply::decode,
                (packet, context) -> TechScreen.receive(packet));

        // Ground shock and blood retro effects each go to a single matching client receiver.
        toClient(registrar, GroundshockEffect.class,
                (value, buf) -> value.encode(buf), GroundshockEffect::decode,
                (packet, context) -> ClientGroundshock.receive(packet));

        toClient(registrar, BloodRetroEffect.class,
                (value, buf) -> value.encode(buf), BloodRetroEffect::decode,
                (packet, context) -> ClientBloodRetro.receive(packet));

        // developer node info for the developer screen.
        toClient(registrar, DeveloperNode.class,
                (value, buf) -> value.encode(buf), DeveloperNode::decode,
                (packet, context) -> DeveloperScreen.receive(packet));

        // Railgun hand effect and body intensify state are each delivered to a single client
        // receiver.
        toClient(registrar, RailgunHandEffect.class,
                (value, buf) -> value.encode(buf), RailgunHandEffect::decode,
                (packet, context) -> ClientRailgunHand.receive(packet));

        toClient(registrar, BodyIntensifyState.class,
                (value, buf) -> value.encode(buf), BodyIntensifyState::decode,
                (packet, context) -> ClientBodyIntensify.receive(packet));

        // academy rule set, server -> client.
        toClient(registrar, AcademyRulesSnapshot.class,
                (value, buf) -> value.encode(buf), AcademyRulesSnapshot::decode,
                (packet, context) -> ClientAcademyRules.receive(packet));

        // Storm wing input is the client-to-server half; StormWingState above carries state back
        // down.
        toServer(registrar, StormWingInput.class,
                (value, buf) -> value.encode(buf), StormWingInput::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // Light shield state is shown by ClientLightShieldEffect.
        toClient(registrar, LightShieldState.class,
                (value, buf) -> value.encode(buf), LightShieldState::decode,
                (packet, context) -> ClientLightShieldEffect.receive(packet));

        // skill setting edits + their snapshot.
        toServer(registrar, SkillSettingEdit.class,
                (value, buf) -> value.encode(buf), SkillSettingEdit::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The snapshot is pushed by the send overload for SkillSettingsSnapshot below.
        toClient(registrar, SkillSettingsSnapshot.class,
                (value, buf) -> value.encode(buf), SkillSettingsSnapshot::decode,
                (packet, context) -> ClientSkillSettings.receive(packet));

        // develop addon: client -> server request, server -> client availability.
        toServer(registrar, DevelopAddonSkill.class,
                (value, buf) -> value.encode(buf), DevelopAddonSkill::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // Availability is pushed through the matching send overload below; the DevelopAddonSkill
        // request comes up through sendToServer.
        toClient(registrar, DevelopAddonAvailability.class,
                (value, buf) -> value.encode(buf), DevelopAddonAvailability::decode,
                (packet, context) -> ClientDevelopAddons.receive(packet));

        // ability registry check: server -> client challenge, client -> server verdict.
        toClient(registrar, AbilityRegistryCheck.class,
                (value, buf) -> value.encode(buf), AbilityRegistryCheck::decode,
                (packet, context) -> ClientRegistryCheck.receive(packet));

        // Unlike every other server-bound payload here, the verdict is handled outside the payload
        // class: RegistryCheck.answer receives the sending player and the packet together.
        toServer(registrar, AbilityRegistryVerdict.class,
                (value, buf) -> value.encode(buf), AbilityRegistryVerdict::decode,
                (packet, context) -> RegistryCheck.answer((ServerPlayer) context.player(), packet));

        // Direct effect sync goes to ClientDirectEffects.
        toClient(registrar, DirectEffectSync.class,
                (value, buf) -> value.encode(buf), DirectEffectSync::decode,
                (packet, context) -> ClientDirectEffects.receive(packet));

        // dark wing: state + action.
        toClient(registrar, DarkWingState.class,
                (value, buf) -> value.encode(buf), DarkWingState::decode,
                (packet, context) -> ClientDarkWings.receive(packet));

        // State and action both go to ClientDarkWings, each through its own receive overload.
        toClient(registrar, DarkWingAction.class,
                (value, buf) -> value.encode(buf), DarkWingAction::decode,
                (packet, context) -> ClientDarkWings.receive(packet));

        // White wing flight state goes down to the client; the matching input payload goes up to
        // the server.
        toClient(registrar, WhiteWingFlightState.class,
                (value, buf) -> value.encode(buf), WhiteWingFlightState::decode,
                (packet, context) -> ClientWhiteWingFlight.receive(packet));

        // White wing flight input and heaven setting edits are both processed by the payload's own
        // handle for the sending player.
        toServer(registrar, WhiteWingFlightInput.class,
                (value, buf) -> value.encode(buf), WhiteWingFlightInput::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, HeavenSettingEdit.class,
                (value, buf) -> value.encode(buf), HeavenSettingEdit::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The heaven settings snapshot is shown by ClientHeavenSettings.
        toClient(registrar, HeavenSettingsSnapshot.class,
                (value, buf) -> value.encode(buf), HeavenSettingsSnapshot::decode,
                (packet, context) -> ClientHeavenSettings.receive(packet));

        // Region state and marks both feed ClientHeavenEffects.
        toClient(registrar, HeavenRegionState.class,
                (value, buf) -> value.encode(buf), HeavenRegionState::decode,
                (packet, context) -> ClientHeavenEffects.receive(packet));

        toClient(registrar, HeavenMark.class,
                (value, buf) -> value.encode(buf), HeavenMark::decode,
                (packet, context) -> ClientHeavenEffects.receive(packet));

        // Passive flight input is applied by the payload's handle on the server.
        toServer(registrar, PassiveFlightInput.class,
                (value, buf) -> value.encode(buf), PassiveFlightInput::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // The plan is pushed by the DevelopFactorPlan send overload below.
        toClient(registrar, DevelopFactorPlan.class,
                (value, buf) -> value.encode(buf), DevelopFactorPlan::decode,
                (packet, context) -> ClientDevelopFactor.receive(packet));

        // Both develop requests reach the server through handle; DevelopCategoryStart is sent by
        // the sendToServer overload below.
        toServer(registrar, DevelopCategoryStart.class,
                (value, buf) -> value.encode(buf), DevelopCategoryStart::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        toServer(registrar, DevelopSkill.class,
                (value, buf) -> value.encode(buf), DevelopSkill::decode,
                (packet, context) -> packet.handle((ServerPlayer) context.player()));

        // Vector analysis sync and dark beetle shots each go to a single client receiver.
        toClient(registrar, VectorAnalysisSync.class,
                (value, buf) -> value.encode(buf), VectorAnalysisSync::decode,
                (packet, context) -> ClientVectorAnalysis.receive(packet));

        toClient(registrar, DarkBeetleShot.class,
                (value, buf) -> value.encode(buf), DarkBeetleShot::decode,
                (packet, context) -> ClientDarkBeetles.receive(packet));
    }

    /** Sends the thunder clap to players within 128 blocks of the point. */
    public static void lightning(ServerLevel level, Vec3 position) {
        // The packet carries the dimension's identifier along with the position, so the client
        // gets the world as well as the coordinates.
        ThunderClapEffect effect = new ThunderClapEffect(level.dimension().identifier(), position);
        // A null excluded player means nobody near the point is skipped; the radius is 128 around
        // the given x, y and z in this level, and each recipient handles the packet in
        // ClientThunderClap.
        PacketDistributor.sendToPlayersNear(level, null,
                position.x, position.y, position.z, 128, effect);
    }

    /** Pushes one player's settings snapshot. */
    public static void send(ServerPlayer player, SkillSettingsSnapshot snapshot) {
        // A player whose connection field is null gets nothing; otherwise the snapshot reaches
        // ClientSkillSettings on that client.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, snapshot);
        }
    }

    /**
     * On arrival the client passes the availability to ClientDevelopAddons.receive.
     */
    public static void send(ServerPlayer player, DevelopAddonAvailability availability) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, availability);
        }
    }

    /**
     * On arrival the client passes the plan to ClientDevelopFactor.receive.
     */
    public static void send(ServerPlayer player, DevelopFactorPlan plan) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, plan);
        }
    }

    /**
     * Client-side only, since it uses ClientPacketDistributor; there is no connection check here,
     * and the server processes the request in DevelopAddonSkill.handle for the sender.
     */
    public static void sendToServer(DevelopAddonSkill request) {
        ClientPacketDistributor.sendToServer(request);
    }

    /**
     * Client-side counterpart for starting a category; the server runs DevelopCategoryStart.handle
     * for the sending player.
     */
    public static void sendToServer(DevelopCategoryStart request) {
        ClientPacketDistributor.sendToServer(request);
    }

    /** Sends one ability-registry challenge to a player. */
    public static void send(ServerPlayer player, AbilityRegistryCheck check) {
        // On the client the challenge goes to ClientRegistryCheck, whose answer returns through
        // the verdict overload below.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, check);
        }
    }

    /** Sends the registry verdict back to the server. */
    public static void sendToServer(AbilityRegistryVerdict verdict) {
        // The server routes this verdict to RegistryCheck.answer together with the sending player.
        ClientPacketDistributor.sendToServer(verdict);
    }

    /**
     * On arrival this one packet reaches the loop, surround and arc receivers.
     */
    public static void send(ServerPlayer player, ChargingLoopEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Only ClientChargingArc receives arc targets.
     */
    public static void send(ServerPlayer player, ChargingArcTarget target) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, target);
        }
    }

    /**
     * Delivered to ClientArcGenEffect on the target client.
     */
    public static void send(ServerPlayer player, ArcGenEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Both MD payloads reach ClientMdEffects through its type-specific receive.
     */
    public static void send(ServerPlayer player, MdRayEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Same path as the ray effect, using the ball overload of ClientMdEffects.receive.
     */
    public static void send(ServerPlayer player, MdBallEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Delivered to ClientThunderBoltEffect.
     */
    public static void send(ServerPlayer player, ThunderBoltEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Goes to one player only, unlike lightning, which broadcasts to everyone within 128 blocks;
     * the client hands it to ClientThunderClapPresentation.
     */
    public static void send(ServerPlayer player, ThunderClapPresentationEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Delivered to ClientIntensifyBurst.
     */
    public static void send(ServerPlayer player, IntensifyBurstEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * One packet updates both ClientIntensifyLoop and ClientIntensifyHud.
     */
    public static void send(ServerPlayer player, IntensifyLoopEffect effect) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, effect);
        }
    }

    /**
     * Delivered to ClientOreSurvey.receive on that client.
     */
    public static void send(ServerPlayer player, OreSurveyStart grant) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, grant);
        }
    }

    /** Pushes one player's ability snapshot. */
    public static void send(ServerPlayer player, AbilitySnapshot snapshot) {
        // Skipped when the connection is null; otherwise the client passes it to
        // ClientAbilitySync.receive.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, snapshot);
        }
    }
}
