/*
 * Holds a fixed catalogue of favorite-music entries and hands it out as one shared, read-only
 * list. Each entry is built by the private factory from three literals: an id, a display name and
 * a length in seconds. The factory also derives a sound location from the id, so every id must
 * also be a legal resource path. The list is built once, when the class is first initialized, and
 * each call to all() returns that same list. Nothing changes after initialization, so callers need
 * no setup step and no particular call order.
 */
package com.sysalix.voidscythe.client.music.generated;

import com.sysalix.voidscythe.client.music.FavoriteSong;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A static holder only. It is final and its one constructor is private, so it has no instances and
 * no subclasses, and all access goes through the static accessor. The entries live in a static
 * field initializer, so the JVM builds all of them the first time the class is initialized, such
 * as on the first call to all(), and not before. Any use of a static member of this class triggers
 * that build, which creates one FavoriteSong and one ResourceLocation per literal entry below.
 */
public final class FavoriteMusicSongs {
    /**
     * List.of keeps entries in the order written here, so any caller that iterates or indexes sees
     * exactly this sequence. The result rejects add, remove and set with
     * UnsupportedOperationException, and it rejects null elements with NullPointerException,
     * though song never returns null. Duplicates are allowed, so nothing here stops two entries
     * from sharing an id or a name. The third argument is a length in seconds: for example, 624
     * for the final getsuga tensho entry is 10 minutes 24 seconds, and 76 for the tuca donka entry
     * is 1 minute 16 seconds.
     */
    private static final List<FavoriteSong> SONGS = List.of(
        song("1_800_headshot_rage_king_spotisaver", "1 800 Headshot Rage King", 179),
        song("1303879_specialz_feat_will_stetson", "1303879 Specialz Feat Will Stetson", 232),
        song("5_seconds_of_summer_teeth_spotisaver", "5 Seconds Of Summer Teeth", 206),
        song("5_seconds_of_summer_youngblood_spotisaver", "5 Seconds Of Summer Youngblood", 203),
        song("7emralds_gojo_the_honored_one_spotisaver", "7Emralds Gojo The Honored One", 322),
        song("7emralds_infinite_rock_arise_solo_leveling_spotisaver", "7Emralds Infinite Rock Arise Solo Leveling", 208),
        song("akano_lifelight_from_super_smash_bros_ultimate_spotisaver", "Akano Lifelight From Super Smash Bros Ultimate", 230),
        song("amalee_idol_from_oshi_no_ko_spotisaver", "Amalee Idol From Oshi No Ko", 212),
        song("ao_no_sumika", "Ao No Sumika", 195),
        song("avicii_wake_me_up_spotisaver", "Avicii Wake Me Up", 247),
        song("bleach_ros_final_getsuga_tensho", "Bleach ROS Final Getsuga Tensho", 624),
        song("bleach_ros_soi_fon_awakening", "Bleach ROS Soi Fon Awakening", 497),
        song("bleach_ros_would_you_die_for_love", "Bleach ROS Would You Die For Love", 248),
        song("bye_bye_bye_dol", "Bye Bye Bye Dol", 199),
        song("captainsparklez_tryhardninja_revenge_spotisaver", "Captainsparklez Tryhardninja Revenge", 222),
        song("casey_edwards_bury_the_light_spotisaver", "Casey Edwards Bury The Light", 580),
        song("cg5_dancin_spotisaver", "CG5 Dancin", 198),
        song("chainsaw_man_good", "Chainsaw Man Good", 194),
        song("chasing_daylight_m4a", "Chasing Daylight", 202),
        song("chatterbox_new_type_of_hero_x_spotisaver", "Chatterbox New Type Of Hero X", 196),
        song("chris_grey_let_the_world_burn_spotisaver", "Chris Grey Let The World Burn", 163),
        song("cid_kagenou_welcome_to_the_eminence_the_eminence_in_shadow_egovern_egovern", "Cid Kagenou Welcome To The Eminence The Eminence In Shadow Egovern Egovern", 272),
        song("clarx_anikdote_shiah_maisel_numb_the_pain_spotisaver", "Clarx Anikdote Shiah Maisel Numb The Pain", 153),
        song("cody_simpson_la_da_dee_spotisaver", "Cody Simpson La Da Dee", 197),
        song("coldrain_bloody_power_fame_spotisaver", "Coldrain Bloody Power Fame", 239),
        song("cult_to_follow_leave_it_all_behind_spotisaver", "Cult To Follow Leave It All Behind", 224),
        song("cursedevil_dj_fku_skorde_tuca_donka_spotisaver", "Cursedevil Dj Fku Skorde Tuca Donka", 76),
        song("dandandan", "Dandandan", 186),
        song("dangle_evolite_specialz_english_cover_spotisaver", "Dangle Evolite Specialz English Cover", 234),
        song("derik_fein_don_t_matter_spotisaver", "Derik Fein Don T Matter", 201),
        song("devil_trigger_dante_version_the_demon_unleashed_dmc_music_tribute_devildiva_128k", "Devil Trigger Dante Version The Demon Unleashed DMC Music Tribute Devildiva", 222),
        song("dima_lancaster_kick_back_from_chainsaw_man_spotisaver", "Dima Lancaster Kick Back From Chainsaw Man", 198),
        song("dima_lancaster_level_from_solo_leveling_spotisaver", "Dima Lancaster Level From Solo Leveling", 183),
        song("dmc_x_last_resort", "DMC X Last Resort", 220),
        song("dnce_cake_by_the_ocean_spotisaver", "Dnce Cake By The Ocean", 219),
        song("droopy_villain_spotisaver", "Droopy Villain", 199),
        song("eminem_juice_wrld_godzilla_feat_juice_wrld_spotisaver", "Eminem Juice Wrld Godzilla Feat Juice Wrld", 211),
        song("eminem_nate_dogg_till_i_collapse_spotisaver", "Eminem Nate Dogg Till I Collapse", 298),
        song("eminem_venom_music_from_the_motion_picture_spotisaver", "Eminem Venom Music From The Motion Picture", 270),
        song("fall_out_boy_immortals_spotisaver", "Fall Out Boy Immortals", 189),
        song("fatal_english_cover", "Fatal English Cover", 218),
        song("fatal_x_kizuna_no_kiseki", "Fatal X Kizuna No Kiseki", 229),
        song("future_royalty_the_best_spotisaver", "Future Royalty The Best", 226),
        song("gameboyjones_hit_the_jackpot_official_music_video_gameboyjones_128k", "Gameboyjones Hit The Jackpot Official Music Video Gameboyjones", 133),
        song("geek_music_monsuno_main_theme_from_monsuno_spotisaver", "Geek Music Monsuno Main Theme From Monsuno", 182),
        song("hedley_lose_control_spotisaver", "Hedley Lose Control", 227),
        song("i_m_no_hero", "I M No Hero", 285),
        song("i_m_the_strom_2", "I M The Strom 2", 190),
        song("idol", "Idol", 213),
        song("imagine_dragons_bones_spotisaver", "Imagine Dragons Bones", 165),
        song("imagine_dragons_friction_spotisaver", "Imagine Dragons Friction", 202),
        song("jjk_x_sl", "Jjk X Sl", 207),
        song("kaikai_kitan", "Kaikai Kitan", 215),
        song("kenjaku_rap_culling_game_rustage_ft_thrizzy_jujutsu_kaisen_rustage", "Kenjaku Rap Culling Game Rustage Ft Thrizzy Jujutsu Kaisen Rustage", 171),
        song("kenshi_yonezu_hikaru_utada_jane_doe_spotisaver", "Kenshi Yonezu Hikaru Utada Jane Doe", 236),
        song("kenshi_yonezu_iris_out_spotisaver", "Kenshi Yonezu Iris Out", 152),
        song("kenshi_yonezu_kick_back_spotisaver", "Kenshi Yonezu Kick Back", 194),
        song("king_gnu_aizo_spotisaver", "King Gnu Aizo", 216),
        song("king_gnu_specialz_spotisaver", "King Gnu Specialz", 239),
        song("kuraiinu_specialz_from_jujutsu_kaisen_full_version_spotisaver", "Kuraiinu Specialz From Jujutsu Kaisen Full Version", 235),
        song("lady_gaga_bruno_mars_die_with_a_smile_spotisaver", "Lady Gaga Bruno Mars Die With A Smile", 252),
        song("league_of_legends_against_the_current_legends_never_die_spotisaver", "League Of Legends Against The Current Legends Never Die", 235),
        song("league_of_legends_mako_the_word_alive_rise_spotisaver", "League Of Legends Mako The Word Alive Rise", 193),
        song("league_of_legends_newjeans_gods_spotisaver", "League Of Legends Newjeans Gods", 221),
        song("limp_bizkit_rollin_air_raid_vehicle_spotisaver", "Limp Bizkit Rollin Air Raid Vehicle", 214),
        song("lisa_felix_reawaker_feat_felix_of_stray_kids_spotisaver", "Lisa Felix Reawaker Feat Felix Of Stray Kids", 185),
        song("macklemore_ryan_lewis_macklemore_ryan_lewis_can_t_hold_us_feat_ray_dalton_spotis", "Macklemore Ryan Lewis Macklemore Ryan Lewis Can T Hold Us Feat Ray Dalton Spotis", 258),
        song("maneskin_gasoline_spotisaver", "Maneskin Gasoline", 221),
        song("maneskin_i_wanna_be_your_slave_spotisaver", "Maneskin I Wanna Be Your Slave", 173),
        song("maroon_5_lucky_strike_spotisaver", "Maroon 5 Lucky Strike", 185),
        song("marshmello_bastille_happier_spotisaver", "Marshmello Bastille Happier", 214),
        song("masto_coldrain_hiroaki_tsutsumi_remember_spotisaver", "Masto Coldrain Hiroaki Tsutsumi Remember", 244),
        song("mc_jams_hacker_spotisaver", "Mc Jams Hacker", 189),
        song("mindless_self_indulgence_shut_me_up_spotisaver", "Mindless Self Indulgence Shut Me Up", 169),
        song("miura_jam_lost_in_paradise_jujutsu_kaisen_spotisaver", "Miura Jam Lost In Paradise Jujutsu Kaisen", 326),
        song("natewantstobattle_anna_prosser_specialz_jujutsu_kaisen_spotisaver", "Natewantstobattle Anna Prosser Specialz Jujutsu Kaisen", 232),
        song("natewantstobattle_ao_no_sumika_jujutsu_kaisen_spotisaver", "Natewantstobattle Ao No Sumika Jujutsu Kaisen", 193),
        song("natewantstobattle_hero_of_our_time_spotisaver", "Natewantstobattle Hero Of Our Time", 140),
        song("natewantstobattle_kick_back_chainsaw_man_spotisaver", "Natewantstobattle Kick Back Chainsaw Man", 192),
        song("natewantstobattle_resonance_spotisaver", "Natewantstobattle Resonance", 210),
        song("neffex_destiny_spotisaver", "NEFFEX Destiny", 207),
        song("neffex_go_spotisaver", "NEFFEX Go", 161),
        song("neffex_rumors_spotisaver", "NEFFEX Rumors", 248),
        song("neffex_villains_and_heroes_spotisaver", "NEFFEX Villains And Heroes", 240),
        song("netrum_halvorsen_phoenix_spotisaver", "Netrum Halvorsen Phoenix", 238),
        song("nico_bellisario_kokuten_sasuke_s_epic_theme_from_naruto_spotisaver", "Nico Bellisario Kokuten Sasuke S Epic Theme From Naruto", 133),
        song("ninjago_music_the_fold_lego_ninjago_the_weekend_whip_spotisaver", "Ninjago Music The Fold Lego Ninjago The Weekend Whip", 207),
        song("no_resolve_saving_abel_counting_stars_spotisaver", "No Resolve Saving Abel Counting Stars", 232),
        song("number_one_bankai_bleach_thousand_year_blood_war_metal_remix_by_vincent_moretto", "Number One Bankai Bleach Thousand Year Blood War Metal Remix By Vincent Moretto", 280),
        song("oh_the_larceny_this_is_it_spotisaver", "Oh The Larceny This Is It", 170),
        song("olly_murs_flo_rida_troublemaker_feat_flo_rida_spotisaver", "Olly Murs Flo Rida Troublemaker Feat Flo Rida", 186),
        song("onerepublic_counting_stars_spotisaver", "Onerepublic Counting Stars", 257),
        song("or3o_thai_mcgrath_rev_up_power_up_spotisaver", "Or3o Thai Mcgrath Rev Up Power Up", 214),
        song("overleveled_music_black_sparks_spotisaver", "Overleveled Music Black Sparks", 212),
        song("overleveled_music_prismatic_spotisaver", "Overleveled Music Prismatic", 178),
        song("panic_at_the_disco_high_hopes_spotisaver", "Panic At The Disco High Hopes", 192),
        song("panic_at_the_disco_house_of_memories_spotisaver", "Panic At The Disco House Of Memories", 209),
        song("pokemon_ben_dixon_and_the_sad_truth_ed_goldfarb_stand_tall_from_pokemon_the_movi", "Pokemon Ben Dixon And The Sad Truth Ed Goldfarb Stand Tall From Pokemon The Movi", 119),
        song("poor_man_s_poison_feed_the_machine_spotisaver", "Poor Man S Poison Feed The Machine", 183),
        song("ptasinski_rj_pasin_life_force_spotisaver", "Ptasinski Rj Pasin Life Force", 109),
        song("queen_bee_spotisaver", "Queen Bee", 227),
        song("rustage_954mari_kurama_vs_sukuna_spotisaver", "Rustage 954Mari Kurama Vs Sukuna", 167),
        song("rustage_anoravt_solo_spotisaver", "Rustage Anoravt Solo", 171),
        song("rustage_ben_schuller_running_minato_spotisaver", "Rustage Ben Schuller Running Minato", 200),
        song("rustage_connor_quest_breeton_boi_slime_spotisaver", "Rustage Connor Quest Breeton Boi Slime", 182),
        song("rustage_copy_ii_kakashi_spotisaver", "Rustage Copy Ii Kakashi", 165),
        song("rustage_copy_kakashi_rap_spotisaver", "Rustage Copy Kakashi Rap", 148),
        song("rustage_dizzyeight_not_like_me_ayanokoji_spotisaver", "Rustage Dizzyeight Not Like Me Ayanokoji", 186),
        song("rustage_dragon_meliodas_rap_spotisaver", "Rustage Dragon Meliodas Rap", 170),
        song("rustage_frazer_demon_king_sukuna_rap_spotisaver", "Rustage Frazer Demon King Sukuna Rap", 175),
        song("rustage_halacg_goodbye_yuta_rap_spotisaver", "Rustage Halacg Goodbye Yuta Rap", 207),
        song("rustage_jhbboss_in_the_shadows_igris_spotisaver", "Rustage Jhbboss In The Shadows Igris", 155),
        song("rustage_johnald_fallen_from_grace_itachi_spotisaver", "Rustage Johnald Fallen From Grace Itachi", 228),
        song("rustage_johnald_hellfire_dabi_spotisaver", "Rustage Johnald Hellfire Dabi", 203),
        song("rustage_jonathan_young_lost_in_the_night_chainsaw_man_spotisaver", "Rustage Jonathan Young Lost In The Night Chainsaw Man", 231),
        song("rustage_jonathan_young_yami_stand_our_ground_spotisaver", "Rustage Jonathan Young Yami Stand Our Ground", 168),
        song("rustage_keetheweeb_bombshell_reze_spotisaver", "Rustage Keetheweeb Bombshell Reze", 195),
        song("rustage_lorien_until_the_end_yuji_itadori_spotisaver", "Rustage Lorien Until The End Yuji Itadori", 212),
        song("rustage_main_character_official_music_video_rustage_128k", "Rustage Main Character Official Music Video Rustage", 177),
        song("rustage_mcgwire_running_in_blind_gojo_rap_spotisaver", "Rustage Mcgwire Running In Blind Gojo Rap", 187),
        song("rustage_mcgwire_turn_the_volume_up_alastor_spotisaver", "Rustage Mcgwire Turn The Volume Up Alastor", 186),
        song("rustage_nina_hope_feed_the_fire_senku_spotisaver", "Rustage Nina Hope Feed The Fire Senku", 182),
        song("rustage_ozzaworld_next_hokage_naruto_rap_feat_ozzaworld_spotisaver", "Rustage Ozzaworld Next Hokage Naruto Rap Feat Ozzaworld", 199),
        song("rustage_saa_command_makima_rap_spotisaver", "Rustage Saa Command Makima Rap", 187),
        song("rustage_the_stupendium_pe_o_pete_the_drums_of_liberation_luffy_gear_5_spotisaver", "Rustage The Stupendium Pe O Pete The Drums Of Liberation Luffy Gear 5", 215),
        song("rustage_themanbehisla_drip_tick_d_d_class_cypher_spotisaver", "Rustage Themanbehisla Drip Tick D D Class Cypher", 358),
        song("rustage_tophamhat_kyo_blood_alucard_rap_spotisaver", "Rustage Tophamhat Kyo Blood Alucard Rap", 197),
        song("rustage_tsuyo_atomic_cid_kagenou_spotisaver", "Rustage Tsuyo Atomic Cid Kagenou", 171),
        song("sam_tinnesz_bloodshot_spotisaver", "Sam Tinnesz Bloodshot", 200),
        song("sam_tinnesz_legends_are_made_spotisaver", "Sam Tinnesz Legends Are Made", 170),
        song("sawano_hiroyuki_barricades_spotisaver", "Sawano Hiroyuki Barricades", 221),
        song("shawn_mendes_stitches_spotisaver", "Shawn Mendes Stitches", 207),
        song("shawn_mendes_there_s_nothing_holdin_me_back_spotisaver", "Shawn Mendes There S Nothing Holdin Me Back", 199),
        song("shiro_sagisu_clavar_la_espada_spotisaver", "Shiro Sagisu Clavar La Espada", 219),
        song("shiro_sagisu_hazel_fernandes_number_one_bankai_spotisaver", "Shiro Sagisu Hazel Fernandes Number One Bankai", 277),
        song("silver_storm_mephisto_from_oshi_no_ko_spotisaver", "Silver Storm Mephisto From Oshi No Ko", 228),
        song("skillet_all_that_matters_spotisaver", "Skillet All That Matters", 208),
        song("skillet_feel_invincible_spotisaver", "Skillet Feel Invincible", 230),
        song("skillet_finish_line_spotisaver", "Skillet Finish Line", 206),
        song("skillet_monster_spotisaver", "Skillet Monster", 178),
        song("song_3", "Song 3", 194),
        song("specialz", "Specialz", 234),
        song("specialz_x_kick_back", "Specialz X Kick Back", 428),
        song("specialz_x_rendezvous", "Specialz X Rendezvous", 189),
        song("starset_my_demons_spotisaver", "Starset My Demons", 288),
        song("the_kid_laroi_justin_bieber_stay_with_justin_bieber_spotisaver", "The Kid Laroi Justin Bieber Stay With Justin Bieber", 142),
        song("the_offspring_you_re_gonna_go_far_kid_spotisaver", "The Offspring You Re Gonna Go Far Kid", 178),
        song("the_score_born_for_this_spotisaver", "The Score Born For This", 237),
        song("the_score_stronger_spotisaver", "The Score Stronger", 190),
        song("the_strongest_sinners_of_today_cry_for_me_x_judas_x_hit_the_jackpot_x_bang_bang", "The Strongest Sinners Of Today Cry For Me X Judas X Hit The Jackpot X Bang Bang", 330),
        song("the_vamps_just_my_type_spotisaver", "The Vamps Just My Type", 211),
        song("themanbehisla_control_spotisaver", "Themanbehisla Control", 246),
        song("themanbehisla_for_tomorrow_spotisaver", "Themanbehisla For Tomorrow", 236),
        song("themanbehisla_pe_o_pete_johnald_the_honored_one_spotisaver", "Themanbehisla Pe O Pete Johnald The Honored One", 211),
        song("thousand_foot_krutch_courtesy_call_spotisaver", "Thousand Foot Krutch Courtesy Call", 237),
        song("tommee_profitt_beacon_light_sam_tinnesz_enemy_spotisaver", "Tommee Profitt Beacon Light Sam Tinnesz Enemy", 190),
        song("twenty_one_two_drag_me_down_spotisaver", "Twenty One Two Drag Me Down", 171),
        song("tyson_yen_the_only_thing_i_know_for_real_maniac_agenda_mix_spotisaver", "Tyson Yen The Only Thing I Know For Real Maniac Agenda Mix", 146),
        song("vergil_dante_song_blood_doesn_t_break_fabvl_devil_may_cry_fabvl", "Vergil Dante Song Blood Doesn T Break Fabvl Devil May Cry Fabvl", 205),
        song("vo_williams_burnboy_game_over_spotisaver", "Vo Williams Burnboy Game Over", 236),
        song("watt_white_eye_of_the_storm_spotisaver", "Watt White Eye Of The Storm", 199),
        song("we_re_just_friends_2", "We Re Just Friends 2", 248),
        song("welcome_to_the_shadow_garden_2", "Welcome To The Shadow Garden 2", 212),
        song("will_stetson_chainsaw_blood_english_cover_mp3_pm", "Will Stetson Chainsaw Blood English Cover", 202),
        song("will_stetson_first_death_spotisaver", "Will Stetson First Death", 242),
        song("will_stetson_girl_a_spotisaver", "Will Stetson Girl A", 242),
        song("will_stetson_golden_hour_spotisaver", "Will Stetson Golden Hour", 260),
        song("will_stetson_idol_spotisaver", "Will Stetson Idol", 223),
        song("will_stetson_kaikai_kitan_spotisaver", "Will Stetson Kaikai Kitan", 217),
        song("will_stetson_kick_back_spotisaver", "Will Stetson Kick Back", 192),
        song("will_stetson_night_dancer_spotisaver", "Will Stetson Night Dancer", 214),
        song("will_stetson_shinunoga_e_wa_spotisaver", "Will Stetson Shinunoga E Wa", 186),
        song("will_stetson_specialz_spotisaver", "Will Stetson Specialz", 233),
        song("yoasobi_idol_spotisaver", "YOASOBI Idol", 213),
        song("yoasobi_spotisaver", "YOASOBI", 213),
        song("you_re_my_starlight_2", "You Re My Starlight 2", 189),
        song("youth_never_dies_onlap_monster_spotisaver", "Youth Never Dies Onlap Monster", 202)
    );

    /**
     * Private and empty so that no code outside the class can create an instance. Within the class
     * nothing calls it either, since every member is static and the list is reached only through
     * all().
     */
    private FavoriteMusicSongs() {
    }

    /**
     * Returns the list built during class initialization rather than a fresh copy, so every caller
     * shares one instance and gets the same entries in the same order on every call. The list is
     * unmodifiable, so one caller cannot change what another sees, and each call costs only a
     * field read with no allocation. With the literal entries above, the result is never null and
     * never empty. Code that needs a changed or filtered view, such as a shuffled play order, has
     * to copy it into its own list first.
     */
    public static List<FavoriteSong> all() {
        // Returning the field itself works without a defensive copy because a list made by List.of
        // throws on any attempt to change it. The first call to all() may also be the moment that
        // initializes this class and so builds every entry. If building any entry failed then,
        // that first call throws ExceptionInInitializerError, and later uses of the class throw
        // NoClassDefFoundError.
        return SONGS;
    }

    /**
     * Builds one entry from its literal parts and is static because the static field initializer
     * calls it before any instance could exist. The id is used twice: it is stored as given, and
     * it is appended to "favorite_music." to form the path of a ResourceLocation in the
     * "voidscythe" namespace. For example, the id "idol" yields voidscythe:favorite_music.idol.
     * The name is passed through unchanged and is never compared with the id. durationSeconds gets
     * no range check here, so a zero or negative value would reach FavoriteSong as written.
     */
    private static FavoriteSong song(String id, String name, int durationSeconds) {
        // The arguments go in the order id, name, location, duration. Since id and name are both
        // Strings, swapping them would still compile, so this order must be kept in step with the
        // FavoriteSong constructor. The ResourceLocation constructor checks its namespace and path
        // and throws ResourceLocationException on characters it does not allow. A path may hold
        // only lowercase letters, digits, underscores, hyphens, dots and slashes, so an id with an
        // uppercase letter or a space would fail here. For example,
        // "1303879_specialz_feat_will_stetson" passes because it holds only digits, lowercase
        // letters and underscores.
        return new FavoriteSong(
            id,
            name,
            new ResourceLocation("voidscythe", "favorite_music." + id),
            durationSeconds
        );
    }
}
