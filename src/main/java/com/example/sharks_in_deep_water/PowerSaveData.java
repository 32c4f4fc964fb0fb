/*
 * Keeps powers granted to absent players: ModCommands calls addPendingPower, and
 * applyPendingPowers later turns the stored names into player tags and forgets them. get returns
 * the single instance held by the overworld's data storage, creating it empty or loading it from
 * the saved tag. setDirty after each change is what makes the storage write it back through save.
 */
package com.example.sharks_in_deep_water;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Powers granted to players who were offline, kept by player name in the overworld's data storage
 * until their next login.
 */
public class PowerSaveData extends SavedData {

    private static final String DATA_NAME = "sharks_in_deep_water_powers";

    private final Map<String, Set<String>> pendingPowers = new HashMap<>();

    public static PowerSaveData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PowerSaveData::new, PowerSaveData::load), DATA_NAME);
    }

    public void addPendingPower(String playerName, String power) {
        // There is one set per name, so granting the same power twice stores it once.
        pendingPowers.computeIfAbsent(playerName, n -> new HashSet<>()).add(power);
        setDirty();
    }

    /**
     * Adds each pending power's tag to the player and forgets them.
     */
    public void applyPendingPowers(ServerPlayer player) {
        // Entries are keyed by scoreboard name, which must match the name typed in the command;
        // remove fetches and forgets in one step.
        Set<String> powers = pendingPowers.remove(player.getScoreboardName());
        // With nothing pending the data is not marked dirty, so an ordinary login writes nothing.
        if (powers == null) return;
        powers.forEach(player::addTag);
        setDirty();
    }

    // ── Persistence: one list of power names per player name ──────────────
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        pendingPowers.forEach((name, powers) -> {
            ListTag list = new ListTag();
            powers.forEach(power -> list.add(StringTag.valueOf(power)));
            tag.put(name, list);
        });
        return tag;
    }

    public static PowerSaveData load(CompoundTag tag, HolderLookup.Provider registries) {
        PowerSaveData data = new PowerSaveData();
        for (String name : tag.getAllKeys()) {
            ListTag list = tag.getList(name, Tag.TAG_STRING);
            Set<String> powers = data.pendingPowers.computeIfAbsent(name, n -> new HashSet<>());
            for (int i = 0; i < list.size(); i++) powers.add(list.getString(i));
        }
        return data;
    }
}
