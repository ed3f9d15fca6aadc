/*
 * Lists the nature categories, each with a stable id that builds its GUI translation key.
 */
package net.quavivel.progression.nature;

public enum NatureCategory {
  BASIC("basic"),
  ADVANCED("advanced"),
  KEKKEI_GENKAI("kekkei_genkai"),
  KEKKEI_TOTA("kekkei_tota"),
  SPECIAL("special");

  private final String id;

  NatureCategory(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public String translationKey() {
    return "gui.quavivel.ninja_card.nature_category." + id;
  }

  /**
   * Every category except BASIC counts as derived.
   */
  public boolean isDerived() {
    return this != BASIC;
  }
}
