/*
 * Holds the single live configuration behind one class lock and keeps it as pretty-printed JSON in
 * the game directory's config folder. init must run first: until it sets configPath, load and save
 * do nothing and changes live only in memory. Callers read copies through getConfigSnapshot and
 * write back through saveConfig, toggleFeature or setFeature, each of which copies, clamps,
 * replaces the stored object and writes the file. Error reporting stays outside the lock and logs
 * each context only once.
 */
package ru.selrorel.autoswap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public final class AutoSwapCommon {
    public static final String MOD_ID = "autoswap";
    public static final String MOD_NAME = "AutoSwap";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static AutoSwapConfig config = AutoSwapConfig.defaults();
    private static Path configPath;
    /**
     * Volatile because reportError reads it without taking the class lock.
     */
    private static volatile Logger logger;

    /**
     * A concurrent set lets reportError record contexts from any thread without the lock. Only
     * resetForTesting clears it.
     */
    private static final Set<String> reportedErrorContexts = ConcurrentHashMap.newKeySet();

    private AutoSwapCommon() {
    }

    /**
     * Reports an error in a handler without stopping the game. Each distinct context is
     * reported only once, so a repeating error in the game loop does not flood the console.
     */
    public static void reportError(String context, Throwable error) {
        // add returns false when the context is already present. Only the first error per context
        // string is printed, even if later errors for it differ.
        if (!reportedErrorContexts.add(context)) {
            return;
        }
        Logger currentLogger = logger;
        if (currentLogger != null) {
            currentLogger.error("{} error in {} (further identical reports suppressed); mod keeps running", MOD_NAME, context, error);
        } else {
            System.err.println("[" + MOD_NAME + "] error in " + context + ": " + error);
            error.printStackTrace();
        }
    }

    public static synchronized void init(Path gameDir, Logger modLogger) {
        // A second call is ignored, so the first game directory and logger win.
        if (configPath != null) {
            return;
        }
        logger = modLogger;
        configPath = gameDir.resolve("config").resolve(MOD_ID + ".json");
        load();
    }

    public static synchronized AutoSwapConfig getConfigSnapshot() {
        // Callers get a copy they may edit freely. Edits take effect only when the copy is passed
        // to saveConfig.
        return config.copy();
    }

    public static synchronized void saveConfig(AutoSwapConfig newConfig) {
        // Copying before clamping leaves the caller's object as given, and later edits to that
        // object cannot reach the stored config.
        AutoSwapConfig copy = newConfig.copy();
        copy.clamp();
        config = copy;
        save();
    }

    public static synchronized void reloadConfig() {
        load();
    }

    /**
     * Synchronized read of the current state of a single switch, routed via
     * {@link AutoSwapFeature#get}.
     */
    public static synchronized boolean isFeatureEnabled(AutoSwapFeature feature) {
        return feature.get(config);
    }

    /**
     * Monotonic time in milliseconds; based on {@code nanoTime}, which never goes back.
     */
    public static long getMonotonicMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static synchronized Set<String> getOffhandItemIds() {
        if (config.offhandItems == null || config.offhandItems.isEmpty()) {
            return Set.of();
        }
        return new LinkedHashSet<>(config.offhandItems);
    }

    public static synchronized boolean toggleFeature(AutoSwapFeature feature) {
        AutoSwapConfig copy = config.copy();
        // Flips the value read from the copy, so refillTorch true becomes false. saveConfig takes
        // the same class lock this thread already holds, so the nested call does not block. The
        // result is then read from the stored config that saveConfig replaced.
        feature.set(copy, !feature.get(copy));
        saveConfig(copy);
        return feature.get(config);
    }

    public static synchronized void setFeature(AutoSwapFeature feature, boolean value) {
        AutoSwapConfig copy = config.copy();
        feature.set(copy, value);
        saveConfig(copy);
    }

    /**
     * Возвращает мод в исходное состояние, как после холодного запуска; используется тестами.
     */
    static synchronized void resetForTesting() {
        config = AutoSwapConfig.defaults();
        configPath = null;
        logger = null;
        reportedErrorContexts.clear();
    }

    private static void load() {
        if (configPath == null) {
            return;
        }

        // Starts from defaults, so if the file parses to null or cannot be read, the defaults
        // remain rather than the previous values.
        config = AutoSwapConfig.defaults();

        if (!Files.exists(configPath)) {
            // On first run the defaults are written out, so the file exists to be edited.
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(configPath)) {
            AutoSwapConfig loaded = GSON.fromJson(reader, AutoSwapConfig.class);
            if (loaded != null) {
                loaded.clamp();
                config = loaded;
            }
        } catch (IOException | RuntimeException exception) {
            if (logger != null) {
                logger.warn("Failed to load {} config, using defaults", MOD_ID, exception);
            }
        }
    }

    private static void save() {
        if (configPath == null) {
            return;
        }

        try {
            // Creates the config folder if it is missing. If the write fails, the error is logged
            // and the in-memory config stays as set.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            if (logger != null) {
                logger.warn("Failed to save {} config", MOD_ID, exception);
            }
        }
    }
}
