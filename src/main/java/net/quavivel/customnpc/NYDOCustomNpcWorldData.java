/*
 * Keeps a world's custom NPC content in one saved-data object fetched through get: factions,
 * missions, dialogues, NPC interaction bindings, shops, named presets, clone templates and a queue
 * of pending respawns. Definitions sit in insertion-ordered maps keyed by id, and the list
 * accessors return snapshots sorted by the id's string form. Each mutator that actually changes
 * something calls changed, which raises a revision counter and calls m_77762_. m_7176_ writes
 * every collection to tags, and load rebuilds them, dropping entries that fail to parse and
 * truncating each list at the same caps the mutators enforce. Removals also prune dependent
 * records, such as relations that point at a deleted faction.
 */
package net.quavivel.customnpc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.quavivel.ai.NYDOAIFactionDisposition;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.mission.NYDOMissionNpcTargets;
import net.quavivel.shop.NYDOShopDefinition;

public final class NYDOCustomNpcWorldData extends SavedData {
  public static final String DATA_NAME = "nydo_custom_npcs";
  /**
   * Written by m_7176_ on every save, but load never reads it back.
   */
  public static final int SCHEMA_VERSION = 8;
  /**
   * Caps on stored entries. Put methods throw only when a new key would go past a cap, while load
   * quietly truncates each list at the same value.
   */
  private static final int MAX_FACTIONS = 128;
  private static final int MAX_MISSIONS = 2048;
  private static final int MAX_DIALOGUES = 4096;
  private static final int MAX_INTERACTION_BINDINGS = 4096;
  private static final int MAX_PRESETS = 1024;
  private static final int MAX_PENDING_SPAWNS = 4096;
  private static final int MAX_SHOPS = 256;

  /**
   * Insertion-ordered, so m_7176_ writes entries in the order they were first added. Replacing the
   * value of an existing key keeps its position.
   */
  private final Map<ResourceLocation, NYDOFactionDefinition> factions = new LinkedHashMap<>();
  private final Map<ResourceLocation, NYDOMissionDefinition> missions = new LinkedHashMap<>();
  private final Map<ResourceLocation, NYDODialogueDefinition> dialogues = new LinkedHashMap<>();
  private final Map<ResourceLocation, NYDONpcInteractionBinding> interactionBindings =
      new LinkedHashMap<>();
  /**
   * Presets and clone templates are held as tags under sanitized names and rebuilt into objects on
   * every read.
   */
  private final Map<String, CompoundTag> presets = new LinkedHashMap<>();
  private final Map<String, CompoundTag> cloneTemplates = new LinkedHashMap<>();
  /**
   * Kept in scheduling order, which is also the order dueSpawns hands entries out. Several entries
   * may share one instance id.
   */
  private final List<NYDOCustomNpcPendingSpawn> pendingSpawns = new ArrayList<>();
  private final Map<ResourceLocation, NYDOShopDefinition> shops = new LinkedHashMap<>();
  /**
   * Raised once per change and persisted. A deferRespawn adds two, because it removes and then
   * re-adds.
   */
  private long revision;

  /**
   * Resolves through the server overload, so all levels of one server share the same object.
   */
  public static NYDOCustomNpcWorldData get(ServerLevel level) {
    return get(level.m_7654_());
  }

  /**
   * Fetches the data stored under DATA_NAME. load builds it from an existing tag, and the empty
   * constructor is used when there is none.
   */
  public static NYDOCustomNpcWorldData get(MinecraftServer server) {
    return server
        .m_129783_()
        .m_8895_()
        .m_164861_(
            NYDOCustomNpcWorldData::load, NYDOCustomNpcWorldData::new, DATA_NAME);
  }

  public Optional<NYDOFactionDefinition> faction(ResourceLocation id) {
    return Optional.ofNullable(factions.get(id));
  }

  public List<NYDOFactionDefinition> factions() {
    // Returns an unmodifiable snapshot sorted by id string rather than by insertion order.
    return factions.values().stream()
        .sorted(Comparator.comparing(value -> value.id().toString()))
        .toList();
  }

  public void putFaction(NYDOFactionDefinition definition) {
    if (definition == null) {
      return;
    }
    // At 128 factions, putting an id that already exists still replaces it. Only a new id throws.
    if (!factions.containsKey(definition.id()) && factions.size() >= MAX_FACTIONS) {
      throw new IllegalStateException("NYDO faction limit reached");
    }
    factions.put(definition.id(), definition);
    changed();
  }

  public boolean removeFaction(ResourceLocation id) {
    if (id == null || factions.remove(id) == null) {
      return false;
    }
    // Collects the rebuilt definitions first, so the map is not modified while its values are
    // being streamed.
    List<NYDOFactionDefinition> repaired =
        factions.values().stream()
            .filter(value -> value.relations().containsKey(id))
            .map(
                value -> {
                  LinkedHashMap<ResourceLocation, NYDOAIFactionDisposition> relations =
                      new LinkedHashMap<>(value.relations());
                  relations.remove(id);
                  // Going back through the constructor re-applies its rules, including the forced
                  // self ALLY relation.
                  return new NYDOFactionDefinition(
                      value.id(),
                      value.displayName(),
                      value.color(),
                      value.defaultDisposition(),
                      relations);
                })
            .toList();
    // These ids are already keys, so each put replaces the old value in place without changing the
    // map's size or order.
    repaired.forEach(value -> factions.put(value.id(), value));
    changed();
    return true;
  }

  /**
   * Looks at mission givers, presets and pending spawns only. Other factions' relations are not
   * counted as references.
   */
  public boolean factionIsReferenced(ResourceLocation id) {
    if (id == null) {
      return false;
    }
    if (missions.values().stream().anyMatch(value -> id.equals(value.giverFaction()))) {
      return true;
    }
    for (CompoundTag preset : presets.values()) {
      try {
        // Each stored preset is parsed again. A preset that fails with IllegalArgumentException is
        // treated as not referencing anything.
        if (!id.equals(NYDOCustomNpcConfig.load(preset.m_6426_()).factionId())) {
          continue;
        }
      } catch (IllegalArgumentException ignored) {
        continue;
      }
      return true;
    }
    return pendingSpawns.stream()
        .anyMatch(value -> id.equals(value.config().factionId()));
  }

  public List<NYDOMissionDefinition> missions() {
    return missions.values().stream()
        .sorted(Comparator.comparing(value -> value.id().toString()))
        .toList();
  }

  public Optional<NYDOShopDefinition> shop(ResourceLocation id) {
    return Optional.ofNullable(shops.get(id));
  }

  public List<NYDOShopDefinition> shops() {
    return shops.values().stream()
        .sorted(Comparator.comparing(value -> value.id().toString()))
        .toList();
  }

  public void putShop(NYDOShopDefinition definition) {
    if (definition == null) {
      return;
    }
    if (!shops.containsKey(definition.id()) && shops.size() >= MAX_SHOPS) {
      throw new IllegalStateException("NYDO shop limit reached");
    }
    // Stores the definition rebuilt from its own saved tag, so it passes the same load checks. A
    // definition that fails to load throws here and is not stored.
    shops.put(definition.id(), NYDOShopDefinition.load(definition.save()));
    changed();
  }

  public boolean removeShop(ResourceLocation id) {
    if (id == null || shops.remove(id) == null) {
      return false;
    }
    changed();
    return true;
  }

  /**
   * Checks presets and pending spawns only, skipping presets that cannot be parsed.
   */
  public boolean shopIsReferenced(ResourceLocation id) {
    if (id == null) {
      return false;
    }
    for (CompoundTag preset : presets.values()) {
      try {
        if (!id.equals(NYDOCustomNpcConfig.load(preset.m_6426_()).customShopId())) {
          continue;
        }
      } catch (IllegalArgumentException ignored) {
        continue;
      }
      return true;
    }
    return pendingSpawns.stream()
        .anyMatch(value -> id.equals(value.config().customShopId()));
  }

  public Optional<NYDOMissionDefinition> mission(ResourceLocation id) {
    return Optional.ofNullable(missions.get(id));
  }

  public void putMission(NYDOMissionDefinition definition) {
    if (definition == null) {
      return;
    }
    if (!missions.containsKey(definition.id()) && missions.size() >= MAX_MISSIONS) {
      throw new IllegalStateException("NYDO mission limit reached");
    }
    missions.put(definition.id(), definition);
    changed();
  }

  public boolean removeMission(ResourceLocation id) {
    if (id == null || missions.remove(id) == null) {
      return false;
    }
    // Every binding is passed through withoutMission, so none is removed here, even when the
    // mission was its only one.
    interactionBindings.replaceAll(
        (npcId, binding) -> binding.withoutMission(id));
    changed();
    return true;
  }

  public List<NYDODialogueDefinition> dialogues() {
    return dialogues.values().stream()
        .sorted(Comparator.comparing(value -> value.id().toString()))
        .toList();
  }

  public Optional<NYDODialogueDefinition> dialogue(ResourceLocation id) {
    return Optional.ofNullable(dialogues.get(id));
  }

  public void putDialogue(NYDODialogueDefinition definition) {
    if (definition == null) {
      return;
    }
    if (!dialogues.containsKey(definition.id()) && dialogues.size() >= MAX_DIALOGUES) {
      throw new IllegalStateException("NYDO dialogue limit reached");
    }
    dialogues.put(definition.id(), definition);
    changed();
  }

  public boolean removeDialogue(ResourceLocation id) {
    if (id == null || dialogues.remove(id) == null) {
      return false;
    }
    // Bindings that start with the removed dialogue are dropped, because a binding is never kept
    // without a start dialogue.
    interactionBindings.values().removeIf(
        binding -> id.equals(binding.startDialogue()));
    changed();
    return true;
  }

  public List<NYDONpcInteractionBinding> interactionBindings() {
    return interactionBindings.values().stream()
        .sorted(Comparator.comparing(value -> value.npcIdentity().toString()))
        .toList();
  }

  public Optional<NYDONpcInteractionBinding> interactionBinding(ResourceLocation npcIdentity) {
    return Optional.ofNullable(interactionBindings.get(npcIdentity));
  }

  public void putInteractionBinding(NYDONpcInteractionBinding binding) {
    if (binding == null) {
      return;
    }
    // A legacy identity is never stored. Passing one clears any binding already held under it.
    if (NYDOMissionNpcTargets.isLegacyCustomNpcIdentity(binding.npcIdentity())) {
      removeInteractionBinding(binding.npcIdentity());
      return;
    }
    // A binding without a start dialogue is not stored; any existing one is dropped.
    if (binding.startDialogue() == null) {
      removeInteractionBinding(binding.npcIdentity());
      return;
    }
    // The cap counts only new identities. Replacing an existing binding always succeeds.
    if (!interactionBindings.containsKey(binding.npcIdentity())
        && interactionBindings.size() >= MAX_INTERACTION_BINDINGS) {
      throw new IllegalStateException("NYDO NPC interaction binding limit reached");
    }
    interactionBindings.put(binding.npcIdentity(), binding);
    changed();
  }

  /**
   * changed runs only when an entry was actually removed, so removing an absent identity leaves
   * the revision alone.
   */
  public boolean removeInteractionBinding(ResourceLocation npcIdentity) {
    if (npcIdentity == null || interactionBindings.remove(npcIdentity) == null) {
      return false;
    }
    changed();
    return true;
  }

  public void putPreset(String name, NYDOCustomNpcConfig config) {
    // Different names can share a key: "My NPC" and "my_npc" both become "my_npc", so the second
    // put overwrites the first.
    String key = sanitizePresetName(name);
    if (!presets.containsKey(key) && presets.size() >= MAX_PRESETS) {
      throw new IllegalStateException("NYDO preset limit reached");
    }
    presets.put(
        key,
        (config == null ? NYDOCustomNpcConfig.defaults() : config).save().m_6426_());
    changed();
  }

  public Optional<NYDOCustomNpcConfig> preset(String name) {
    CompoundTag tag = presets.get(sanitizePresetName(name));
    // Each call builds a new config from the stored tag.
    return tag == null
        ? Optional.empty()
        : Optional.of(NYDOCustomNpcConfig.load(tag.m_6426_()));
  }

  public List<String> presetNames() {
    return presets.keySet().stream().sorted().toList();
  }

  public boolean removePreset(String name) {
    if (presets.remove(sanitizePresetName(name)) == null) {
      return false;
    }
    changed();
    return true;
  }

  public void putCloneTemplate(String name, NYDOCustomNpcCloneTemplate template) {
    String key = sanitizePresetName(name);
    // Shares MAX_PRESETS as its cap but counts separately from the presets map.
    if (!cloneTemplates.containsKey(key) && cloneTemplates.size() >= MAX_PRESETS) {
      throw new IllegalStateException("NYDO clone template limit reached");
    }
    cloneTemplates.put(key, template.save().m_6426_());
    changed();
  }

  public Optional<NYDOCustomNpcCloneTemplate> cloneTemplate(String name) {
    CompoundTag tag = cloneTemplates.get(sanitizePresetName(name));
    if (tag == null) {
      return Optional.empty();
    }
    try {
      return Optional.of(NYDOCustomNpcCloneTemplate.load(tag.m_6426_()));
    } catch (IllegalArgumentException exception) {
      // A damaged stored template is reported as missing.
      return Optional.empty();
    }
  }

  public List<String> cloneTemplateNames() {
    return cloneTemplates.keySet().stream().sorted().toList();
  }

  public boolean removeCloneTemplate(String name) {
    if (cloneTemplates.remove(sanitizePresetName(name)) == null) {
      return false;
    }
    changed();
    return true;
  }

  public boolean scheduleRespawn(NYDOCustomNpcPendingSpawn spawn) {
    if (spawn == null) {
      return false;
    }
    // At the cap this returns false instead of throwing, unlike the put methods.
    if (pendingSpawns.size() >= MAX_PENDING_SPAWNS) {
      return false;
    }
    pendingSpawns.add(spawn);
    changed();
    return true;
  }

  public List<NYDOCustomNpcPendingSpawn> dueSpawns(ResourceLocation dimension,
      long gameTime,
      int limit) {
    // A null dimension or a non-positive limit gives an empty list.
    if (dimension == null || limit <= 0) {
      return List.of();
    }
    // Returns due entries in scheduling order, at most 64 whatever limit asks for (limit 100 still
    // yields 64). The list is a snapshot, so callers may remove the entries while walking it.
    return pendingSpawns.stream()
        .filter(value -> value.dimension().equals(dimension)
            && value.dueGameTime() <= gameTime)
        .limit(Math.min(limit, 64))
        .toList();
  }

  /**
   * Same as the dimension overload, but spans every dimension.
   */
  public List<NYDOCustomNpcPendingSpawn> dueSpawns(long gameTime, int limit) {
    if (limit <= 0) {
      return List.of();
    }
    return pendingSpawns.stream()
        .filter(value -> value.dueGameTime() <= gameTime)
        .limit(Math.min(limit, 64))
        .toList();
  }

  public boolean removePendingSpawn(NYDOCustomNpcPendingSpawn spawn) {
    // Removes only the first entry equal to spawn.
    if (spawn == null || !pendingSpawns.remove(spawn)) {
      return false;
    }
    changed();
    return true;
  }

  public void deferRespawn(NYDOCustomNpcPendingSpawn spawn, long dueGameTime) {
    // Does nothing if spawn is not queued.
    if (!removePendingSpawn(spawn)) {
      return;
    }

    // The removal has just freed a slot, so the cap cannot refuse this. A false result means that
    // reasoning broke. The new entry goes to the end of the queue.
    if (!scheduleRespawn(new NYDOCustomNpcPendingSpawn(
        spawn.instanceId(),
        spawn.dimension(),
        spawn.position(),
        spawn.yaw(),
        dueGameTime,
        spawn.config()))) {
      throw new IllegalStateException("NYDO respawn defer invariant violated");
    }
  }

  public int removePendingSpawns(UUID instanceId) {
    if (instanceId == null) {
      return 0;
    }

    int before = pendingSpawns.size();
    // Removes every entry for the instance, and calls changed once only if at least one went.
    pendingSpawns.removeIf(value -> instanceId.equals(value.instanceId()));
    int removed = before - pendingSpawns.size();
    if (removed > 0) {
      changed();
    }
    return removed;
  }

  public int pendingSpawnCount() {
    return pendingSpawns.size();
  }

  public long revision() {
    return revision;
  }

  private void changed() {
    // Every successful mutation goes through here, so revision counts changes, not calls.
    revision++;
    m_77762_();
  }

  @Override
  public CompoundTag m_7176_(CompoundTag root) {
    // Written on every save, although load ignores it.
    root.m_128405_("SchemaVersion", SCHEMA_VERSION);
    root.m_128356_("Revision", revision);
    ListTag factionList = new ListTag();
    factions.values().forEach(value -> factionList.add(value.save()));
    root.m_128365_("Factions", factionList);
    ListTag missionList = new ListTag();
    missions.values().forEach(value -> missionList.add(value.save()));
    root.m_128365_("Missions", missionList);
    ListTag dialogueList = new ListTag();
    dialogues.values().forEach(value -> dialogueList.add(value.save()));
    root.m_128365_("Dialogues", dialogueList);
    ListTag bindingList = new ListTag();
    interactionBindings.values().forEach(value -> bindingList.add(value.save()));
    root.m_128365_("InteractionBindings", bindingList);
    ListTag presetList = new ListTag();
    // Each preset becomes a Name/Config pair, because the sanitized key is not inside the config
    // tag.
    presets.forEach((name, config) -> {
      CompoundTag entry = new CompoundTag();
      entry.m_128359_("Name", name);
      entry.m_128365_("Config", config.m_6426_());
      presetList.add(entry);
    });
    root.m_128365_("Presets", presetList);
    ListTag cloneList = new ListTag();
    cloneTemplates.forEach((name, template) -> {
      CompoundTag entry = new CompoundTag();
      entry.m_128359_("Name", name);
      entry.m_128365_("Template", template.m_6426_());
      cloneList.add(entry);
    });
    root.m_128365_("CloneTemplates", cloneList);
    ListTag spawnList = new ListTag();
    pendingSpawns.forEach(value -> spawnList.add(value.save()));
    root.m_128365_("PendingSpawns", spawnList);
    ListTag shopList = new ListTag();
    shops.values().forEach(value -> shopList.add(value.save()));
    root.m_128365_("Shops", shopList);
    return root;
  }

  /**
   * Loading never calls changed, so the stored revision is kept as it is.
   */
  public static NYDOCustomNpcWorldData load(CompoundTag root) {
    NYDOCustomNpcWorldData data = new NYDOCustomNpcWorldData();
    // A missing or negative stored revision starts at zero.
    data.revision = Math.max(0L, root.m_128454_("Revision"));
    loadFactions(data, root.m_128437_("Factions", 10));
    loadMissions(data, root.m_128437_("Missions", 10));
    loadDialogues(data, root.m_128437_("Dialogues", 10));
    loadInteractionBindings(
        data, root.m_128437_("InteractionBindings", 10));
    loadShops(data, root.m_128437_("Shops", 10));
    ListTag presets = root.m_128437_("Presets", 10);
    // The cap applies to list positions. Duplicate names overwrite each other but still use up
    // positions, so fewer than MAX_PRESETS distinct presets may survive.
    for (int i = 0; i < Math.min(presets.size(), MAX_PRESETS); i++) {
      CompoundTag entry = presets.m_128728_(i);
      // Entries whose Config is missing or of the wrong tag type are skipped.
      if (!entry.m_128425_("Config", 10)) {
        continue;
      }
      try {
        String name = sanitizePresetName(entry.m_128461_("Name"));
        // The config is loaded and saved again so the stored tag is in normalized form, and
        // unreadable configs are dropped.
        data.presets.put(name, NYDOCustomNpcConfig.load(entry.m_128469_("Config")).save());
      } catch (IllegalArgumentException ignored) {
      }
    }

    ListTag clones = root.m_128437_("CloneTemplates", 10);
    for (int i = 0; i < Math.min(clones.size(), MAX_PRESETS); i++) {
      CompoundTag entry = clones.m_128728_(i);
      if (!entry.m_128425_("Template", 10)) {
        continue;
      }
      try {
        String name = sanitizePresetName(entry.m_128461_("Name"));
        data.cloneTemplates.put(
            name, NYDOCustomNpcCloneTemplate.load(entry.m_128469_("Template")).save());
      } catch (IllegalArgumentException ignored) {
        // Malformed templates are skipped.
      }
    }

    ListTag spawns = root.m_128437_("PendingSpawns", 10);
    // Entries that fail to load are dropped, while the rest keep their saved order.
    for (int i = 0; i < Math.min(spawns.size(), MAX_PENDING_SPAWNS); i++) {
      try {
        data.pendingSpawns.add(NYDOCustomNpcPendingSpawn.load(spawns.m_128728_(i)));
      } catch (IllegalArgumentException ignored) {
      }
    }
    return data;
  }

  private static void loadFactions(NYDOCustomNpcWorldData data, ListTag list) {
    for (int i = 0; i < Math.min(list.size(), MAX_FACTIONS); i++) {
      try {
        NYDOFactionDefinition value = NYDOFactionDefinition.load(list.m_128728_(i));
        data.factions.put(value.id(), value);
      } catch (IllegalArgumentException ignored) {
      }
    }
  }

  private static void loadMissions(NYDOCustomNpcWorldData data, ListTag list) {
    for (int i = 0; i < Math.min(list.size(), MAX_MISSIONS); i++) {
      try {
        NYDOMissionDefinition value = NYDOMissionDefinition.load(list.m_128728_(i));
        data.missions.put(value.id(), value);
      } catch (IllegalArgumentException ignored) {
      }
    }
  }

  private static void loadDialogues(NYDOCustomNpcWorldData data, ListTag list) {
    for (int i = 0; i < Math.min(list.size(), MAX_DIALOGUES); i++) {
      try {
        NYDODialogueDefinition value = NYDODialogueDefinition.load(list.m_128728_(i));
        data.dialogues.put(value.id(), value);
      } catch (IllegalArgumentException ignored) {
      }
    }
  }

  private static void loadInteractionBindings(
      NYDOCustomNpcWorldData data,
      ListTag list) {
    for (int i = 0; i < Math.min(list.size(), MAX_INTERACTION_BINDINGS); i++) {
      try {
        NYDONpcInteractionBinding value =
            NYDONpcInteractionBinding.load(list.m_128728_(i));
        // Applies the same rules as putInteractionBinding, so saved data cannot bring back a
        // binding that put would refuse.
        if (value.startDialogue() == null
            || NYDOMissionNpcTargets.isLegacyCustomNpcIdentity(value.npcIdentity())) {
          continue;
        }
        data.interactionBindings.put(value.npcIdentity(), value);
      } catch (IllegalArgumentException ignored) {
        // Malformed bindings are skipped.
      }
    }
  }

  private static void loadShops(NYDOCustomNpcWorldData data, ListTag list) {
    for (int i = 0; i < Math.min(list.size(), MAX_SHOPS); i++) {
      try {
        NYDOShopDefinition value = NYDOShopDefinition.load(list.m_128728_(i));
        data.shops.put(value.id(), value);
      } catch (IllegalArgumentException ignored) {
      }
    }
  }

  /**
   * Cleans control characters and the section sign, falls back to "unnamed" when empty, cuts to 64
   * characters, then lowercases with Locale.ROOT so the key does not depend on the system locale.
   */
  public static String sanitizePresetName(String value) {
    String key = NYDOFactionDefinition.sanitizeText(value, "unnamed", 64).toLowerCase(
        Locale.ROOT);
    // Any character outside a-z, 0-9, dot, underscore and hyphen becomes an underscore, so "Guard
    // #1" turns into "guard__1".
    return key.replaceAll("[^a-z0-9._-]", "_");
  }
}
