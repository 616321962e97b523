/*
 * Holds the client display settings in a Properties map. The map is loaded from the config folder
 * the first time any getter or setter calls values(), and the whole map is written back on every
 * real change. Typed getters read the raw string and turn it into a number, switch or style value,
 * with defaults and clamps. Setters store the string form, often the id of a style enum. Loading
 * and writing are synchronized on the class.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The local display preferences: never synced, kept in {@code config/academy-client.properties}. The file
 * is read on first use and rewritten on each change; a value that is missing or unreadable falls back to
 * its default.
 */
public final class ClientSettings {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE = "academy-client.properties";
    @Nullable
    private static Properties values;

    private ClientSettings() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /**
     * Loads only once; after a failed read the map still exists, so the file is not read again
     * this session.
     */
    private static synchronized Properties values() {
        if (values == null) {
            values = new Properties();
            Path file = file();
            if (Files.isRegularFile(file)) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    values.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    LOGGER.warn("Could not read {}, using defaults", file, e);
                }
            }
        }
        return values;
    }

    @Nullable
    private static String get(String key) {
        return values().getProperty(key);
    }

    private static synchronized void put(String key, String value) {
        Properties all = values();
        // Setting the value already stored does nothing, so repeated sets do not rewrite the file.
        if (value.equals(all.getProperty(key))) return;
        all.setProperty(key, value);
        Path file = file();
        // Writes every loaded key back, replacing the file's contents.
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            all.store(out, "Academy client display settings");
        } catch (IOException e) {
            // The value still holds for this session.
            LOGGER.warn("Could not write {}", file, e);
        }
    }

    /** A whole number from the file, clamped into [min, max]; missing or malformed gives {@code def}. */
    public static int getInt(String key, int def, int min, int max) {
        String raw = get(key);
        int value = def;
        if (raw != null) {
            try {
                value = Integer.parseInt(raw.trim());
            } catch (NumberFormatException ignored) {
                // Keeps the default.
            }
        }
        // Out-of-range values are clamped too: "150" with range 0 to 100 gives 100, and "abc"
        // gives def, which is then clamped the same way.
        return Math.max(min, Math.min(max, value));
    }

    private static void setInt(String key, int value, int min, int max) {
        put(key, Integer.toString(Math.max(min, Math.min(max, value))));
    }

    /** An on/off display switch; switches are on until turned off. */
    public static boolean getOn(String id) {
        // Only the exact string "off" turns a switch off; a missing key or any other value counts
        // as on.
        return !"off".equals(get(id));
    }

    public static void set(String id, boolean on) {
        put(id, on ? "on" : "off");
    }

    public static int heavenGlowPercent() {
        return getInt("heavenGlowPercent", 100, 0, 100);
    }

    public static void setHeavenGlowPercent(int percent) {
        setInt("heavenGlowPercent", percent, 0, 100);
    }

    public static AnalysisHudStyle.Mode analysisHudMode() {
        return AnalysisHudStyle.Mode.parse(get("analysisHudMode"));
    }

    public static void setAnalysisHudMode(AnalysisHudStyle.Mode mode) {
        put("analysisHudMode", mode.id());
    }

    public static Set<String> analysisHudSelected() {
        return AnalysisHudStyle.decode(get("analysisHudSelected"));
    }

    public static void toggleAnalysisHudSelected(String key) {
        // Reads the current set, flips the key in or out, and stores the encoded result.
        put("analysisHudSelected", AnalysisHudStyle.encode(AnalysisHudStyle.toggle(analysisHudSelected(), key)));
    }

    public static CpHudStyle.Display cpDisplay() {
        return CpHudStyle.Display.parse(get("cpDisplay"));
    }

    public static void setCpDisplay(CpHudStyle.Display display) {
        put("cpDisplay", display.id());
    }

    public static CpHudStyle.IdleShow cpIdleShow() {
        return CpHudStyle.IdleShow.parse(get("cpIdleShow"));
    }

    public static void setCpIdleShow(CpHudStyle.IdleShow show) {
        put("cpIdleShow", show.id());
    }

    public static CpHudStyle.IdleSize cpIdleSize() {
        return CpHudStyle.IdleSize.parse(get("cpIdleSize"));
    }

    public static void setCpIdleSize(CpHudStyle.IdleSize size) {
        put("cpIdleSize", size.id());
    }

    public static int cpIdleCustom() {
        // The number is clamped first and then passed through CpHudStyle.normalizeCustom.
        return CpHudStyle.normalizeCustom(getInt("cpIdleCustom", CpHudStyle.CUSTOM_DEFAULT,
                CpHudStyle.CUSTOM_MIN, CpHudStyle.CUSTOM_MAX));
    }

    public static void setCpIdleCustom(int percent) {
        put("cpIdleCustom", Integer.toString(CpHudStyle.normalizeCustom(percent)));
    }

    /** Wing glow as set, 0..100 percent. */
    public static int wingGlow() {
        return getInt("wingGlow", 100, 0, 100);
    }

    public static void setWingGlow(int percent) {
        setInt("wingGlow", percent, 0, 100);
    }

    /** The wing glow actually drawn: capped while a shader pack is in use. */
    public static int drawnWingGlow() {
        // The stored percent is passed through WingGlowRule together with whether a shader pack is
        // in use.
        return WingGlowRule.drawn(wingGlow(), WingGlowRule.shaderPack());
    }

    public static KeyHintPassiveMode keyHintPassive() {
        return KeyHintPassiveMode.parse(get("keyHintPassive"));
    }

    public static void setKeyHintPassive(KeyHintPassiveMode mode) {
        put("keyHintPassive", mode.id());
    }
}
