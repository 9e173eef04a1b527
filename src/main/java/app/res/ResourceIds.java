package app.res;

/**
 * Holds one public static int per named resource, each set from an integer literal. The fields are
 * not final, so they are not compile-time constants. They cannot be used as switch case labels or
 * annotation values. Callers read the current value at run time instead of having it inlined, so a
 * changed literal here reaches them without recompiling them. Any code that can see a field can
 * also reassign it, and the new value then holds for every reader in the process. Because the
 * fields are neither final nor volatile, a reassignment made on one thread is not guaranteed to be
 * seen by another thread without some other synchronization. The class is abstract and has no
 * instance members, so it cannot itself be created with new; its fields are reached through the
 * class name. Renaming a field breaks every reference to it at compile time, while changing a
 * value breaks nothing at compile time and only shows up at run time.
 */
public abstract class ResourceIds {

	/**
	 * Values rise strictly from this field down to the last one, so each value belongs to exactly
	 * one field here. Keep new entries in that order and with unused values, or two names would
	 * refer to the same resource. The values are not contiguous: this one and res_general
	 * (2131427435) are 12 apart. Never derive one id by adding an offset to another.
	 */
	public static int res_global_root = 2131427423;
	public static int res_general = 2131427435;

	public static int mi_about = 2131427436;
	public static int mi_check_update = 2131427437;

	/**
	 * cb_auto_import (2131427438), btn_auto_import (2131427454) and btn_auto_import_all
	 * (2131427475) are separate values. Only the prefix tells the first two apart.
	 */
	public static int cb_auto_import = 2131427438;
	public static int et_import_path = 2131427439;
	public static int btn_import_browse = 2131427440;
	public static int btn_import_now = 2131427441;
	public static int btn_cancel = 2131427442;
	public static int btn_export = 2131427443;
	public static int btn_import = 2131427444;
	public static int btn_export_text = 2131427445;
	public static int btn_import_text = 2131427446;
	public static int btn_clear_snippets = 2131427447;
	/**
	 * cb_use_auto_export (2131427448), cb_auto_export (2131427463), btn_auto_export (2131427455)
	 * and btn_auto_export_all (2131427474) are four different values with overlapping names.
	 */
	public static int cb_use_auto_export = 2131427448;
	public static int et_export_path = 2131427449;
	public static int btn_export_browse = 2131427450;
	public static int btn_export_now = 2131427451;
	public static int btn_import_snippet = 2131427452;
	public static int btn_delete_preferences = 2131427453;
	public static int btn_auto_import = 2131427454;
	public static int btn_auto_export = 2131427455;
	public static int btn_suggested_snippets = 2131427456;
	public static int cb_english_case_sensitive = 2131427457;
	public static int btn_backup = 2131427458;
	public static int cb_hide_advanced = 2131427459;
	public static int cb_mark_old_snippets = 2131427460;
	/**
	 * nester_scrollView (2131427461) and nester_scrollView_general (2131427482) hold different
	 * values.
	 */
	public static int nester_scrollView = 2131427461;
	public static int cb_hide_menu_full_version = 2131427462;
	public static int cb_auto_export = 2131427463;
	public static int btn_export_all = 2131427464;
	public static int btn_import_all = 2131427465;
	/**
	 * There is a gap of two here. btn_import_all is 2131427465 and this field is 2131427467, and
	 * no field here holds 2131427466. Stepping by one from a neighbouring id can land on a value
	 * that no name refers to.
	 */
	public static int cb_hide_menu = 2131427467;
	public static int cb_send_error_reports = 2131427468;
	public static int cb_show_title_bar = 2131427469;
	public static int cb_enable_copy_and_paste = 2131427470;
	public static int cb_send_usage_report = 2131427471;
	public static int cb_disable_contextual_dictionaries_usage = 2131427472;
	public static int et_host = 2131427473;
	public static int btn_auto_export_all = 2131427474;
	public static int btn_auto_import_all = 2131427475;
	public static int cb_hide_removed_snippets = 2131427476;
	/**
	 * tw_appName (2131427477), tvAppName (2131427632) and appName_textView (2131428060) hold three
	 * different values.
	 */
	public static int tw_appName = 2131427477;
	public static int seekbarTimeout = 2131427478;
	public static int seekbarMinimalWords = 2131427479;
	public static int seekbarDelay = 2131427480;
	public static int seekbarDeleteLastWord = 2131427481;
	public static int nester_scrollView_general = 2131427482;
	public static int cb_flash_snippets_delay = 2131427483;
	public static int seekbar_speed = 2131427484;
	public static int cb_subsnippet = 2131427485;
	/**
	 * btn_add_subsnippet (2131427486), btnAddSubSnippet (2131427487) and add_subsnippet
	 * (2131427492) use the same words but hold three different values. Picking the wrong spelling
	 * still compiles and silently refers to another resource.
	 */
	public static int btn_add_subsnippet = 2131427486;
	public static int btnAddSubSnippet = 2131427487;
	public static int cb_english_autocomplete = 2131427488;
	public static int cb_english_numpad = 2131427489;
	public static int cb_english_autotranslate = 2131427490;
	public static int tv_subtitle = 2131427491;
	public static int add_subsnippet = 2131427492;
	public static int tv_subtitle_last_saved_time = 2131427493;
	public static int cb_automatical_backup = 2131427494;
	public static int seekbarDelayForSubsequentlyPreviousText = 2131427495;
	public static int cb_show_notification_icon_on_start = 2131427496;
	public static int btn_backup_files = 2131427497;
	public static int et_english_language_letters = 2131427498;
	public static int btn_export_changes = 2131427499;
	public static int settingsScroll = 2131427500;
	public static int sep = 2131427501;
	public static int scrollView_snippet_groups_details = 2131427502;
	public static int innerLayout = 2131427503;
	public static int tlRoot = 2131427504;
	public static int tv_sep = 2131427505;
	public static int imageViewSeparator = 2131427506;
	public static int linearLayoutSnippetSettings = 2131427507;
	public static int tv_snippet_explanation = 2131427508;
	public static int tv_snippet_group_settings = 2131427509;
	/**
	 * scroll_view_snippet_groups_details (2131427510) is separate from
	 * scrollView_snippet_groups_details (2131427502). The two names differ only in underscores and
	 * case, and they are not interchangeable.
	 */
	public static int scroll_view_snippet_groups_details = 2131427510;
	public static int suggested_snippets_layout = 2131427511;
	/**
	 * tv_snippet_explanation (2131427508), tv_snippet_explanation1 (2131427512) and
	 * tv_snippet_explanation_2 (2131427559) are three separate fields. The suffix style is not
	 * consistent, so write the exact name.
	 */
	public static int tv_snippet_explanation1 = 2131427512;
	public static int separator = 2131427513;
	public static int cb_snippet_group_enabled = 2131427517;
	/**
	 * btn_paste_snippet (2131427518) and btnPasteSnippet (2131427519) differ only in spelling
	 * style but hold adjacent, different values.
	 */
	public static int btn_paste_snippet = 2131427518;
	public static int btnPasteSnippet = 2131427519;
	public static int linearLayoutMainSnippetGroupCheckBoxes = 2131427520;
	/**
	 * This name is used exactly as spelled. Any reference has to repeat that spelling, or it will
	 * not compile.
	 */
	public static int cb_snipptet_group_hide = 2131427521;
	public static int tvInstructions = 2131427522;
	public static int tv_application_private_key = 2131427537;
	public static int linearLayout = 2131427538;
	public static int tv_please_donate = 2131427539;
	public static int tv_buttons_status = 2131427542;
	public static int tv_snippet_subsnippet = 2131427550;
	public static int labelText = 2131427551;
	public static int top = 2131427552;
	public static int bottom = 2131427553;
	public static int tvAppNameDonate = 2131427554;
	public static int tv_usage_explanation = 2131427555;
	public static int change_log_summary = 2131427556;
	public static int tv_import_explanation = 2131427557;
	public static int tv_export_explanation = 2131427558;
	public static int tv_snippet_explanation_2 = 2131427559;
	public static int et_snippet_title_2 = 2131427561;
	/**
	 * et_shortcut_key (2131427562), shortcut_key (2131427769) and shortcutKeyEditText (2131428341)
	 * use the same words for three separate values.
	 */
	public static int et_shortcut_key = 2131427562;
	public static int et_snippet_text_2 = 2131427563;
	public static int btn_change_title = 2131427564;
	public static int btn_delete = 2131427565;
	public static int btn_save = 2131427566;
	public static int user_defined_list_layout = 2131427567;
	public static int tv_user_defined = 2131427568;
	public static int tv_add_snippets = 2131427569;
	public static int tvSnippetTitle = 2131427570;
	public static int et_new_snippet_title = 2131427571;
	public static int tv_new_snippet_text = 2131427572;
	public static int tvSnippetText = 2131427573;
	public static int et_snippet_text = 2131427574;
	public static int btnClearAddSnippetForm = 2131427575;
	public static int btn_clear = 2131427576;
	/**
	 * btn_apply_2 (2131427577) comes before btn_apply (2131427578) in value. The suffix says
	 * nothing about value order.
	 */
	public static int btn_apply_2 = 2131427577;
	public static int btn_apply = 2131427578;
	public static int tv_import_export_changes = 2131427592;
	public static int tv_blank = 2131427593;
	public static int tv_subtitle_last_saved_time_buttons = 2131427594;
	public static int tv_backup_and_recover_data = 2131427596;
	public static int blank = 2131427597;
	public static int tv_impot_export_snippets_text = 2131427598;
	public static int layoutPublic = 2131427599;
	public static int sep2 = 2131427600;
	public static int tv_internal_storage_directory = 2131427602;
	public static int layoutPrivate = 2131427603;
	public static int tv_anonymous_data = 2131427604;
	public static int leftTop = 2131427619;
	public static int tvStatisticsTypedSymbols = 2131427620;
	public static int middleTop = 2131427621;
	public static int tvStatisticsDate = 2131427622;
	public static int tvStatisticsMixedSpellingMethodSymbols = 2131427623;
	/**
	 * progressBar2 (2131427624), progressBar (2131427631) and progressBar4 (2131428225) are three
	 * distinct values. The numeric suffixes neither follow value order nor run without skips.
	 */
	public static int progressBar2 = 2131427624;
	public static int leftTopEnd = 2131427625;
	public static int left = 2131427626;
	public static int middleEndRight = 2131427627;
	public static int scrollView = 2131427628;
	public static int llTitle = 2131427629;
	/**
	 * tvTitle (2131427630) and tv_title (2131428191) differ only in case and underscores, and they
	 * name different values.
	 */
	public static int tvTitle = 2131427630;
	public static int progressBar = 2131427631;
	public static int tvAppName = 2131427632;
	public static int tvStatisticsDateValue = 2131427633;
	public static int tvEraseNow = 2131427634;
	public static int editText = 2131427635;
	public static int userInputDialog = 2131427636;
	public static int tvShiftTextsSnippets = 2131427637;
	public static int tvShiftTextCount = 2131427638;
	public static int main = 2131427639;
	public static int tab1 = 2131427640;
	public static int userInputDialogEditText = 2131427664;
	public static int llTypedSymbols = 2131427666;
	public static int llMixedSpellingMethodSymbols = 2131427667;
	public static int showInputDialog = 2131427668;
	public static int FrameLayout1 = 2131427669;
	public static int top_row = 2131427671;
	public static int middle_row = 2131427672;
	public static int middle_row2 = 2131427673;
	public static int middle_row3 = 2131427674;
	public static int bottom_row = 2131427675;
	public static int separator_line = 2131427676;
	public static int left_right_buttons = 2131427677;
	public static int tv_statistics = 2131427678;
	/**
	 * The values jump by 43, from tv_statistics = 2131427678 to 2131427721, so entries near each
	 * other in the file are not near each other in value.
	 */
	public static int main_layout_shift_over_texts = 2131427721;
	public static int tv_date_statistics_explanations = 2131427722;
	public static int middle = 2131427723;
	public static int main_layout_opened_texts = 2131427724;
	public static int middle_language = 2131427725;
	public static int right = 2131427726;
	public static int erase_statistics_dates_optional_star_not_saved_text = 2131427727;
	public static int tv_update_status = 2131427748;
	public static int version_text = 2131427749;
	public static int cbShiftReturnLastWord = 2131427750;
	public static int cbShiftFlashCapitalLetter = 2131427751;
	public static int cbShiftTypingWordIsOverTimer = 2131427752;
	public static int cbShiftTypingWordIsOverOnSpace = 2131427753;
	public static int cbShiftTypingWordIsOverOnChar = 2131427754;
	public static int cbOverwriteFirstLetter = 2131427755;
	public static int cbWriteInTheBackgroundUpdatedDates = 2131427756;
	public static int seekbarShiftTextsAmount = 2131427757;
	public static int cbKeyboardAlwaysOffWhenShiftEnabled = 2131427758;
	public static int cbShiftForSpaces = 2131427759;
	public static int cbShiftTypingWordIsOverOnDelete = 2131427760;
	public static int cbShiftMultipleCaseLanguages = 2131427761;
	public static int linearLayoutMain = 2131427762;
	public static int btnShiftEraseStatistics = 2131427763;
	public static int scrollView_snippet_groups = 2131427764;
	public static int cbEraseStatisticsInDifferentTimePeriods = 2131427765;
	public static int btnShiftSaveSettings = 2131427766;
	public static int tvShiftAverageTimeBetweenKeystrokes = 2131427767;
	public static int tvVersion = 2131427768;
	public static int shortcut_key = 2131427769;
	public static int text1 = 2131427770;
	public static int item = 2131427771;
	public static int body = 2131427772;
	public static int date = 2131427773;
	public static int variants = 2131427774;
	public static int empty = 2131427775;
	public static int layout_action_bar = 2131427790;
	public static int tv_buttons_description = 2131427803;
	public static int cb_update_daily_statistics = 2131427804;
	public static int tv_two_words = 2131427806;
	public static int btn_delete_text = 2131427807;
	public static int btn_text_opener = 2131427808;
	public static int btn_english_autocorrect = 2131427809;
	public static int btnInputConfirm = 2131427811;
	public static int scrollview_settings_and_buttons = 2131427812;
	public static int tv_privacy_explanation = 2131427813;
	public static int tv_privacy_explanation_on_off = 2131427814;
	public static int cb_auto_open_import_layout = 2131427815;
	public static int btn_save_subsnippets = 2131427816;
	/**
	 * statistics_cbs_logging_events (2131427817) differs from statistics_cb_logging_events
	 * (2131427879) by one letter. Either name compiles, so a typo between them is not caught.
	 */
	public static int statistics_cbs_logging_events = 2131427817;
	public static int published_since = 2131427818;
	public static int tv_auto_translation = 2131427821;
	public static int cb_statistics = 2131427823;
	public static int cb_remember_removed_snippet_rollbacks = 2131427824;
	/**
	 * EditText_snippet_title (2131427825) is separate from et_snippet_title_2 (2131427561) and
	 * et_new_snippet_title (2131427571).
	 */
	public static int EditText_snippet_title = 2131427825;
	public static int tvRemovedSnippetExpandableStatus = 2131427827;
	/**
	 * The separator suffixes run against value order. separator4 = 2131427828 is lower than
	 * separator3 = 2131427831, which is lower than separator2 = 2131427833. Do not infer one from
	 * another by their numbers.
	 */
	public static int separator4 = 2131427828;
	public static int et_skip_characters = 2131427829;
	public static int tv_removed_snippet_groups_count = 2131427830;
	public static int separator3 = 2131427831;
	public static int ibTabCopyText = 2131427832;
	public static int separator2 = 2131427833;
	public static int ibTabDeleteText = 2131427834;
	public static int tvSubsnippetTitle = 2131427835;
	public static int contextual_list_layout = 2131427836;
	public static int cbSaveEditedSnippet = 2131427837;
	public static int btnNewSnippetGroup = 2131427838;
	public static int statistics_tb_toggle_letters = 2131427839;
	public static int statistics_tv_keyboard_status = 2131427841;
	public static int statistics_dates_selector_layout = 2131427842;
	public static int btnTabResetTextSettings = 2131427843;
	public static int btnTabTwoWordsListSettings = 2131427844;
	public static int statistics_daily_calendar = 2131427845;
	/**
	 * statistics_llTodayStatistics (2131427846) and llTodayStatistics (2131428277) share a suffix
	 * but hold different values.
	 */
	public static int statistics_llTodayStatistics = 2131427846;
	public static int ibMinimize = 2131427847;
	public static int statistics_edit_statistics_dates_datepicker = 2131427849;
	public static int buttonConfirm = 2131427851;
	public static int buttonApplyCustomSkipCharacters = 2131427852;
	public static int ibTextOpener = 2131427853;
	public static int tv_expand_snippet_status = 2131427854;
	public static int main_layout_snippet_group_expandable_section = 2131427855;
	public static int scroll_sub_section = 2131427856;
	public static int ibTabSelectText = 2131427858;
	public static int contextual_snippets_none = 2131427859;
	public static int word_stem = 2131427861;
	public static int snippet_layout = 2131427862;
	public static int snippet_title = 2131427863;
	public static int snippet_key = 2131427864;
	public static int snippet_text = 2131427865;
	public static int snippet_expandable_indicator = 2131427866;
	public static int subsnippet_layout = 2131427867;
	public static int tab_reset_text_settings = 2131427868;
	public static int statistics_btnOptimized = 2131427869;
	public static int btnResetText = 2131427870;
	public static int statistics_main_menu = 2131427871;
	public static int scrollView_snippet_groups_details_new_snippet = 2131427872;
	public static int tvStatisticsKeystrokesSize = 2131427873;
	public static int tab_text_opener_popup = 2131427874;
	public static int main_layout_new_snippet = 2131427875;
	public static int llOpenedTextInfo = 2131427876;
	public static int tvStatisticsTypedAgain = 2131427877;
	public static int statistics_layout_show_all_data = 2131427878;
	public static int statistics_cb_logging_events = 2131427879;
	public static int contextual_snippets_one_snippet = 2131427880;
	public static int newSnippetsGroupRelativeLayout = 2131427881;
	public static int double_click_home_without_opening_keyboard = 2131427882;
	public static int table_row_statistics = 2131427885;
	public static int app_settings_layout_general = 2131427887;
	public static int double_click_home_onto_dot = 2131427890;
	public static int tv_additional_settings = 2131427891;
	public static int statistics_layout_pick_days = 2131427892;
	public static int tvSnippetMainSubsnippetTitle = 2131427894;
	public static int settings_dialog = 2131427895;
	public static int statistics_btnStatistics = 2131427896;
	public static int celebrations_layout = 2131427897;
	public static int tabContainer = 2131427899;
	public static int userDefinedGroupNameCheckBox = 2131427900;
	public static int keyboard_status_layout_statistics = 2131427901;
	public static int h1_help_layout = 2131427902;
	public static int h2_display_on_desktop = 2131427903;
	public static int h2_privacy_settings = 2131427904;
	public static int h2_optional_features = 2131427905;
	public static int main_tab_snippets = 2131427906;
	public static int snippet_separator = 2131427907;
	public static int tv_show_hide_snippets = 2131427908;
	public static int zfw_tabs_container = 2131427909;
	public static int snippets_list = 2131427910;
	public static int layoutPrivateAdvanced = 2131427912;
	public static int subsnippets_layout = 2131427939;
	public static int hide_all_statistics_forever = 2131427940;
	public static int clear_statistics_daily_data_layout = 2131427941;
	public static int limited_number_of_provided_letters = 2131427942;
	public static int statistics_tvStatisticsKeystrokesDaysWorkingOnProject = 2131427943;
	public static int change_subsnippet_count = 2131427944;
	public static int btn_change_subsnippet_count = 2131427945;
	public static int main_layout = 2131427946;
	public static int tvStatisticsTypedAgainAdditional = 2131427947;
	public static int delete_statistics_for_days_layout = 2131427948;
	public static int can_be_delimited_by_a_comma = 2131427949;
	public static int tv_internal_storage_part_directory = 2131427950;
	public static int select_dates_recently_used_layout = 2131427951;
	public static int objects = 2131427952;
	public static int setting = 2131427953;
	public static int statistics_tvStatisticsKeystrokesAmount = 2131427954;
	public static int done = 2131427955;
	public static int languageCombobox = 2131427960;
	public static int main_tab = 2131427961;
	/**
	 * The values jump by 88 here, from main_tab = 2131427961 to 2131428049. A large gap between
	 * neighbours is normal in this table.
	 */
	public static int snippets_main_activity = 2131428049;
	public static int hint_name = 2131428053;
	public static int hint_author = 2131428054;
	public static int nav_contacts = 2131428055;
	public static int nav_profile = 2131428056;
	public static int nav_view = 2131428057;
	public static int activity_main = 2131428058;
	public static int action_settings = 2131428059;
	public static int appName_textView = 2131428060;
	public static int additional_information_editText = 2131428061;
	public static int et_additional_information = 2131428062;
	public static int add_additional_information_button = 2131428064;
	public static int main_explanation_layout = 2131428065;
	public static int menu_settings = 2131428067;
	public static int menuSelectLanguage = 2131428072;
	/**
	 * The language_selector_ values are not consecutive. de_DE is 2131428083 and hi_IN is
	 * 2131428085, and further skips follow before es_ES, zh_CN, gu_IN and he_IL. Look each one up
	 * by name rather than stepping through them by value.
	 */
	public static int language_selector_en_US = 2131428081;
	public static int language_selector_ru_RU = 2131428082;
	public static int language_selector_de_DE = 2131428083;
	public static int language_selector_hi_IN = 2131428085;
	public static int language_selector_mn_MN = 2131428086;
	public static int language_selector_it_IT = 2131428087;
	public static int language_selector_fr_FR = 2131428088;
	public static int language_selector_es_ES = 2131428089;
	public static int language_selector_zh_CN = 2131428091;
	public static int language_selector_gu_IN = 2131428094;
	public static int language_selector_he_IL = 2131428096;
	public static int app_bar_main = 2131428100;
	public static int action_bar_dark = 2131428101;
	public static int menu_main = 2131428103;
	public static int nav_gallery = 2131428107;
	public static int nav_slideshow = 2131428108;
	public static int drawer_open = 2131428110;
	public static int drawer_close = 2131428111;
	public static int LanguagesAdapter = 2131428112;
	public static int action_settings_that_is_not_implemented = 2131428113;
	public static int action_settings19 = 2131428114;
	public static int action_settings_that_is_not_implemented2 = 2131428115;
	public static int activity_about = 2131428117;
	public static int activity_particular_change_log = 2131428118;
	public static int activity_settings = 2131428119;
	public static int activity_statistics = 2131428120;
	public static int activity_celebrations = 2131428122;
	public static int clear_container_of_the_typed_text_including_number_of_shift_texts = 2131428124;
	public static int button_french_layout = 2131428128;
	public static int button_strikethrough = 2131428132;
	public static int button_beacon = 2131428140;
	public static int fortyfive = 2131428141;
	public static int tw = 2131428142;
	public static int blank_next_to_button_half_size = 2131428145;
	public static int blank_next_to_button = 2131428146;
	public static int space = 2131428147;
	public static int auto_translate_button = 2131428148;
	public static int invert_at_today_0 = 2131428149;
	public static int canvas_vs_view = 2131428151;
	public static int invert_at_any_snippet_group_0 = 2131428155;
	public static int button_temporary_not_used = 2131428158;
	/**
	 * Each res_ name spells its own value in hexadecimal. For example, 0x7f0b0000 is 2131427328
	 * and 0x33f is 831, so 0x7f0b033f = 2131427328 + 831 = 2131428159. If a value here is changed,
	 * the name no longer matches it, so change both together.
	 */
	public static int res_7f0b033f = 2131428159;
	public static int button_french_indent_space = 2131428164;
	public static int teacher = 2131428168;
	public static int tab_texts = 2131428185;
	public static int snippet_group_container = 2131428186;
	/**
	 * changed_snippets_layout (2131428187) and changed_snippet_layout (2131428295) differ only by
	 * the plural.
	 */
	public static int changed_snippets_layout = 2131428187;
	public static int h1_backup_frame_snippets_data = 2131428188;
	public static int h1_backup_frame = 2131428189;
	public static int activity_main_text = 2131428190;
	public static int tv_title = 2131428191;
	public static int settings_explanation_1 = 2131428192;
	public static int tVmyBackups = 2131428193;
	public static int backup_files_layout = 2131428194;
	public static int tv_backup_file = 2131428195;
	public static int tvItemDescription = 2131428196;
	public static int categoryLabel = 2131428197;
	public static int publishedBy = 2131428198;
	public static int keyboard_status_icons_layout = 2131428199;
	public static int tv_hint = 2131428200;
	public static int et_comment = 2131428201;
	public static int tv_privacy_policy = 2131428202;
	public static int tv_update_date = 2131428203;
	public static int tv_english_language_autotranslate_status = 2131428204;
	public static int translated_word_main_container_layout_id = 2131428205;
	public static int keyboard_status_icons_arranged_vertically_layout = 2131428215;
	public static int tv_cr_version = 2131428216;
	public static int tv_settings_front_end = 2131428217;
	public static int tv_settings_description = 2131428218;
	public static int tv_log_in = 2131428219;
	public static int et_website_url = 2131428220;
	public static int et_email = 2131428221;
	public static int et_password = 2131428222;
	public static int tv_profile_front_end = 2131428223;
	public static int progress = 2131428224;
	public static int progressBar4 = 2131428225;
	public static int changeSubsnippetLayout = 2131428226;
	public static int tv_textProgressTypingSpeed = 2131428242;
	public static int tVexitApp = 2131428243;
	public static int ib_star = 2131428244;
	public static int ivActionsTypingSpeed = 2131428246;
	public static int ivTypingSpeed = 2131428247;
	public static int seekbarHoldBackOverwriting = 2131428262;
	public static int theme_example_layout = 2131428270;
	public static int when_changed_snippets_button_at_the_bottom = 2131428271;
	public static int cbChangeThemeToDark = 2131428272;
	public static int cbRemovedSnippets = 2131428273;
	public static int cbUser_defined_groups = 2131428274;
	public static int cbPredefinedCustom = 2131428275;
	public static int cbClipboard = 2131428276;
	public static int llTodayStatistics = 2131428277;
	public static int cbActivateFullScreen = 2131428278;
	public static int tv_info_about_snippets = 2131428279;
	public static int tvLockKeysMode = 2131428280;
	public static int btnUpdateDailyStatisticsData = 2131428281;
	public static int btnSaveSnippetGroupsButton = 2131428282;
	public static int btnEnableNotificationClickListener = 2131428283;
	public static int tvBufferText = 2131428284;
	public static int action_import_marker_id = 2131428285;
	public static int button_import_snippets = 2131428286;
	public static int action_export_marker_id = 2131428287;
	public static int cbAutoImportPredefinedSnippets = 2131428288;
	public static int tvSnippetGroupName = 2131428289;
	public static int tabTextsClearAllTexts = 2131428290;
	public static int button_export_snippets = 2131428291;
	public static int btnAddNewSnippet = 2131428292;
	public static int btnRefresh = 2131428293;
	public static int changed_snippet_layout = 2131428295;
	public static int btnClearCustomSkipLetters = 2131428296;
	public static int ibTabPasteAndOpen = 2131428297;
	public static int ibTabOpenClipboard = 2131428298;
	public static int ibTabClicklogger = 2131428299;
	public static int btnLeft = 2131428300;
	public static int btnRight = 2131428301;
	public static int tab_help = 2131428302;
	public static int item_layout = 2131428303;
	public static int main_text_row_layout = 2131428304;
	public static int action_bar_contextual = 2131428306;
	public static int delete = 2131428307;
	public static int allow_tampering = 2131428308;
	public static int tab_backup = 2131428309;
	public static int tampering = 2131428310;
	/**
	 * about (2131428311) and about2 (2131428538) are unrelated values. The same holds for settings
	 * (2131428312) and settings2 (2131428537), where the suffixed field has the higher value.
	 */
	public static int about = 2131428311;
	public static int settings = 2131428312;
	public static int headings_typing_long = 2131428313;
	public static int headings_typing = 2131428314;
	public static int seekbar_height = 2131428315;
	public static int statistics = 2131428316;
	public static int celebrations_amount_of_words = 2131428317;
	public static int celebrations_logging_events = 2131428318;
	public static int double_click_home = 2131428319;
	public static int double_click_home_onto_dot_second_home_click_location = 2131428320;
	public static int contextual_stemwords_help_title = 2131428321;
	public static int drop_down_item_separator = 2131428323;
	public static int tip = 2131428324;
	public static int secondsInterval = 2131428325;
	public static int every_LiteView_in_the_main_activity = 2131428326;
	public static int maximum_of_LiteViews_for_opened_texts = 2131428327;
	public static int maximum_of_LiteViews_for_removed_texts = 2131428328;
	public static int application_buttons_and_keys_status = 2131428330;
	public static int linearLayoutSumma = 2131428331;
	public static int linearLayoutRecordsContainer = 2131428332;
	public static int keyboard_status = 2131428334;
	public static int set_colors = 2131428335;
	public static int tips = 2131428336;
	public static int main_tab_button = 2131428337;
	public static int done_text = 2131428338;
	public static int drop_down_item = 2131428339;
	public static int table_row = 2131428340;
	public static int shortcutKeyEditText = 2131428341;
	public static int subsnippet_main_layout = 2131428343;
	public static int bottom_row_settings = 2131428344;
	public static int tv_explain_on_beginning = 2131428346;
	public static int cb_on_off_keys_statuses = 2131428347;
	public static int cb_obfuscate_public_data = 2131428348;
	public static int cb_show_today_statistics = 2131428349;
	public static int cb_open_together_stemwords_and_all_forms = 2131428350;
	public static int cb_show_all_times_statistics = 2131428351;
	public static int tv_hide_and_create_snippets_caption = 2131428352;
	public static int cb_automatically_add_new_texts_to_snippet_groups = 2131428353;
	public static int cb_write_in_the_clipboard_longest_opened_text = 2131428354;
	public static int original_letters_vs_stemwords = 2131428355;
	public static int gestures_switch = 2131428356;
	public static int tamper_proof = 2131428357;
	public static int seekbarDoubleClickHomeDotOversize = 2131428358;
	public static int seekbarDismissWindowManagerByClickingOnTheLeftBorder = 2131428359;
	public static int seekbarDismissWindowManagerByClickingOnTheRightBorder = 2131428360;
	public static int et_obfuscation_symbols = 2131428361;
	public static int tv_obfuscation_symbols = 2131428362;
	public static int imageView = 2131428363;
	public static int imageView2 = 2131428364;
	public static int root = 2131428365;
	public static int second = 2131428366;
	public static int d1 = 2131428367;
	public static int fr = 2131428368;
	public static int currentTextsLanguage = 2131428369;
	public static int cbAutoSaveCurrentTexts = 2131428370;
	public static int eraseButton = 2131428371;
	public static int ivChangedSnippetsIndicator = 2131428372;
	public static int tampered_by = 2131428373;
	public static int btShiftHelp = 2131428374;
	public static int d2 = 2131428375;
	public static int zfw_content_area = 2131428376;
	public static int tw_main_container = 2131428377;
	public static int imv_backup_converted = 2131428378;
	public static int translation_status_tc_image = 2131428379;
	public static int d3 = 2131428380;
	public static int ivStatisticsCapsLockStatus = 2131428381;
	public static int can_be_modified_or_deleted_by_anyone = 2131428382;
	public static int cbRemovedSnippetsHidingMultipleLines = 2131428383;
	public static int ibMaximize = 2131428384;
	public static int seekbarExportTimer = 2131428385;
	public static int inputDoubleClickSaveButton = 2131428386;
	public static int btnTabShowSettings = 2131428387;
	public static int inputSaveButton = 2131428388;
	public static int ibTabRollback = 2131428389;
	public static int cbHideRemovedSnippetsDisplaySubsnippetCount = 2131428390;
	public static int button_n = 2131428391;
	public static int border = 2131428392;
	public static int d4 = 2131428393;
	public static int left_menu = 2131428394;
	public static int red = 2131428395;
	public static int layout_statistics = 2131428396;
	public static int settings_with_icon = 2131428397;
	public static int removed_snippet_groups = 2131428398;
	public static int settings_with_icon2 = 2131428399;
	public static int language_short_settings_with_icon2 = 2131428400;
	public static int calendar = 2131428401;
	public static int ib_settings = 2131428402;
	public static int tv_no = 2131428403;
	public static int tv_yes = 2131428404;
	public static int select_dates_tips_layout = 2131428405;
	public static int tv_are_you_sure_to_erase_all = 2131428406;
	public static int btn_erase_all_followed_by_erasing_text = 2131428407;
	public static int btn_erase_all = 2131428408;
	public static int right_buttons = 2131428409;
	public static int another_means_of_text_saving_settings = 2131428410;
	public static int alt_counter = 2131428411;
	public static int statistics_cbUseSystemKey = 2131428412;
	public static int statistics_cbAccumulateMonthsDays = 2131428413;
	public static int statistics_cbAdditionalTypingPopup = 2131428414;
	public static int statistics_tv_version = 2131428415;
	public static int dot = 2131428416;
	public static int tv_universal_intermediary_format = 2131428417;
	public static int tv_snippets_uif = 2131428418;
	public static int imgPublicVisibility = 2131428419;
	public static int imgPrivateVisibility = 2131428420;
	public static int imgPublicVisibilityInfo = 2131428421;
	public static int mi_exit = 2131428422;
	public static int mi_open_snippets_activity = 2131428423;
	public static int mi_open_new_text_collector = 2131428424;
	public static int mi_open_clipboard_text_collector = 2131428425;
	public static int mi_tab_paste = 2131428426;
	public static int mi_undo = 2131428427;
	public static int mi_lock_and_unlock_screen = 2131428428;
	public static int sedsmi_backup_all_data = 2131428430;
	public static int sedsmi_export_all_snippets_and_groups = 2131428431;
	public static int sedsmi_import_all_snippets_and_groups = 2131428432;
	public static int sedsmi_hide_all_changed_snippets_except_group_0 = 2131428433;
	public static int sedsmi_hide_all_changed_snippets_except_today = 2131428434;
	public static int sedsmi_manage_the_personal_opened_texts = 2131428435;
	public static int sedsmi_import_backup_file = 2131428436;
	public static int mi_tab = 2131428437;
	public static int mi_main_layout = 2131428438;
	public static int mi_help_and_clear_all_opened_texts = 2131428439;
	public static int mi_help_and_expand_all_opened_texts = 2131428440;
	public static int mi_help_and_collapse_all_opened_texts = 2131428441;
	public static int mi_complete_help_guide = 2131428442;
	public static int mi_help_create_and_use_snippets = 2131428443;
	public static int mi_help_by_email = 2131428444;
	public static int mi_backup_files = 2131428445;
	public static int sedsmi_undo_changes_in_the_last_x_days = 2131428446;
	public static int sedsmi_optimized_statistics = 2131428447;
	public static int mi_actions_with_current_text = 2131428448;
	public static int mi_help_and_clear_activity = 2131428449;
	public static int mi_recent_files = 2131428450;
	public static int mi_copy_text_c = 2131428451;
	public static int mi_copy_text_shift_c = 2131428452;
	public static int mi_copy_text_ctrl_c = 2131428453;
	public static int sedsmi_copy_all_opened_texts = 2131428454;
	public static int sedsmi_erase_all_opened_texts = 2131428455;
	public static int mi_help_about = 2131428456;
	public static int sedsmi_erase_all_opened_texts_and_backup_Files_folder = 2131428457;
	public static int sedsmi_social_networks = 2131428458;
	public static int sedsmi_enable_clicklogger_on_all_Views = 2131428459;
	public static int sedsmi_backup_settings = 2131428460;
	public static int sedsmi_select_all_opened_texts = 2131428461;
	public static int sedsmi_expand_selected_opened_texts = 2131428462;
	public static int sedsmi_collapse_selected_opened_texts = 2131428463;
	public static int sedsmi_how_to_participate_in_the_testing_of_private_beta_versions = 2131428464;
	public static int mi_erase_text = 2131428465;
	public static int sedsmi_disable_clicklogger = 2131428466;
	public static int sedsmi_copy_word_stems_to_the_clipboard = 2131428467;
	public static int sedsmi_copy_all_texts_statuses = 2131428468;
	public static int mi_move_current_text_to_the_top = 2131428469;
	public static int mi_help_and_backup_current_text = 2131428470;
	public static int sedsmi_share_data_with_the_application_after_test_run = 2131428471;
	public static int sedsmi_how_to_add_your_own_dictionaries_offline = 2131428472;
	public static int sedsmi_how_to_add_your_own_dictionaries_online = 2131428473;
	public static int mi_translate_using_the_default_tab_translator = 2131428474;
	public static int mi_translate_using_external_app = 2131428475;
	public static int mi_help_on_gestures = 2131428476;
	public static int sedsmi_share_application_backup_file = 2131428477;
	public static int sedsmi_copy_word_stem_to_the_clipboard = 2131428478;
	public static int sedsmi_copy_only_this_one_word_stem_to_the_clipboard = 2131428479;
	public static int mi_tab_select_text = 2131428480;
	public static int mi_hide_all_changed_snippets_except_group = 2131428481;
	public static int mi_share_whats_new_text_in_new_versions = 2131428482;
	public static int sedsmi_hide_all_changed_snippets_except_set_date = 2131428483;
	public static int sedsmi_click_here_to_read_application_change_log = 2131428484;
	public static int review_in_play_store = 2131428485;
	public static int tab_general = 2131428486;
	public static int tab_project_and_congrats = 2131428487;
	public static int library_search_menu_item_title_andExtensionLibraryName_search = 2131428488;
	public static int library_android_navigation_drawer_navigation_drawer_open = 2131428489;
	public static int library_android_navigation_drawer_navigation_drawer_close = 2131428490;
	public static int library_aboutlibraries = 2131428491;
	public static int library_androidannotations_annotationsprocessor_v4413_by_androidannotations = 2131428492;
	public static int library_annotations_annotation_licensed_under_the_apache_license_20 = 2131428493;
	public static int library_color_picker_view = 2131428494;
	/**
	 * library_content_protector_v020 (2131428495) and library_content_protector_v140 (2131428519)
	 * are separate entries. The version text in a name is part of the name only.
	 */
	public static int library_content_protector_v020 = 2131428495;
	public static int library_core_annotation_licensed_under_the_apache_license_version_20__see_license_file_for_details = 2131428496;
	public static int library_credits_licensed_under_the_apache_20_license_2018 = 2131428497;
	public static int library_morphology_analysis_on_russian_v210 = 2131428498;
	public static int library_syntheticqrcode_v348 = 2131428499;
	public static int library_zxing_v3320_by_google5 = 2131428500;
	public static int library_social_networks_library = 2131428501;
	public static int library_viewbadger_v17 = 2131428502;
	public static int library_template_view_licensed_under_the_apache_license_version_20 = 2131428503;
	public static int library_licensed_under_the_apache_license_version_20 = 2131428504;
	public static int library_caldroid_v30_by_roomorama = 2131428505;
	public static int library_easyfeedback = 2131428506;
	public static int library_licensed_gnu_lesser_general_public_license = 2131428507;
	public static int library_silly_indicator_progress_v200 = 2131428508;
	public static int library_sort_tag_listview_licensed_under_gnu_general_public_license = 2131428509;
	public static int library_specific_navigation_bar_svnadapter_2018 = 2131428510;
	public static int library_svn_scm_v310 = 2131428511;
	public static int library_tencent_skia_angle_moved_skiaandroid_view_layout_onto_its_own_library = 2131428512;
	public static int library_licensed_under_the_apache_20_license = 2131428513;
	public static int library_webservicehaltsubmitter_v11 = 2131428514;
	public static int library_text_one_for_libmailsocas_a_java_library_for_sending_emails = 2131428515;
	public static int library_usetheme_library = 2131428516;
	public static int library_yandex_translate_downloader_v110 = 2131428517;
	public static int library_android_view_hiding_powermenu250 = 2131428518;
	public static int library_content_protector_v140 = 2131428519;
	public static int library_text_native_android_memory_stream = 2131428520;
	public static int library_pixagrams_android_5_support_office_icons = 2131428521;
	public static int library_date_formatter = 2131428522;
	/**
	 * This starts a run of fourteen consecutive values from 2131428523 to 2131428536, each spelled
	 * in its name. For example, 0x4ab = 1195, and 2131427328 + 1195 = 2131428523. The run ends at
	 * res_7f0b04b8 = 2131428536, and settings2 takes the next value, 2131428537.
	 */
	public static int res_7f0b04ab = 2131428523;
	public static int res_7f0b04ac = 2131428524;
	public static int res_7f0b04ad = 2131428525;
	public static int res_7f0b04ae = 2131428526;
	public static int res_7f0b04af = 2131428527;
	public static int res_7f0b04b0 = 2131428528;
	public static int res_7f0b04b1 = 2131428529;
	public static int res_7f0b04b2 = 2131428530;
	public static int res_7f0b04b3 = 2131428531;
	public static int res_7f0b04b4 = 2131428532;
	public static int res_7f0b04b5 = 2131428533;
	public static int res_7f0b04b6 = 2131428534;
	public static int res_7f0b04b7 = 2131428535;
	public static int res_7f0b04b8 = 2131428536;
	public static int settings2 = 2131428537;
	public static int about2 = 2131428538;
	public static int profile = 2131428539;
	public static int res_7f0b04bc = 2131428540;
	public static int res_7f0b04bd = 2131428541;
	public static int app_bar_search = 2131428542;
	public static int res_7f0b04bf = 2131428543;
	public static int res_7f0b04c0 = 2131428544;
	public static int res_7f0b04c1 = 2131428545;
	public static int res_7f0b04c2 = 2131428546;
	public static int res_7f0b04c3 = 2131428547;
	public static int res_7f0b04c4 = 2131428548;
	public static int res_7f0b04c5 = 2131428549;
	public static int text_analyzer_private = 2131428550;
	public static int text_analyzer = 2131428551;
	public static int rate_dont_ask = 2131428552;
	public static int menu_item_rate_not_now = 2131428553;
	public static int menu_item_rate_now_settings = 2131428554;
	public static int text = 2131428555;
	public static int rate_now_button_text = 2131428556;
	public static int public_key_round_6_reversed = 2131428557;
	public static int yandex_dictionary_information = 2131428558;
	public static int you_and_android_play_market = 2131428559;
	public static int res_7f0b04d0 = 2131428560;
	public static int release_notes_importance = 2131428561;
	public static int release_notes_transfer_errors = 2131428562;
	public static int release_notes_statistics_screen = 2131428563;
	public static int your_abuser_is = 2131428564;
	public static int release_notes_notifications_when_turned_off_predefined_or_custom_combobox = 2131428565;
	public static int private_key_with_do_not_change = 2131428566;
	public static int release_notes_important_general_informations = 2131428567;
	public static int release_notes_next_minor_update_may_have_problems_1106 = 2131428568;
	public static int release_notes_redesign_about_new_storage_path_201607141529 = 2131428569;
	public static int release_notes_next_minor_update_may_have_problems_2 = 2131428570;
	public static int public_key_round_well_formatted = 2131428571;
	public static int too_much_umlauts_non = 2131428572;
	public static int release_notes_asking_captcha_modifications_can_be_lost_20160805 = 2131428574;
	public static int release_notes_big_class_last_but_one_project_version = 2131428575;
	public static int release_notes_restore_snippets_from_a_previous_granularity_level = 2131428576;
	public static int release_notes_remove_or_keep_empty_brackets = 2131428577;
	public static int release_notes_data_analyzer_android_app_in_beta_for_participants_22072017 = 2131428578;
	public static int auto_open_dialog_at_the_beginning = 2131428588;
	public static int about_full_version = 2131428589;
	public static int simple_statistics_with_up_arrow = 2131428590;
	public static int can_not_create_at_least_one_file_or_folder = 2131428591;
	public static int cannot_find_item = 2131428605;
	public static int release_notes_experiment_notification_switch = 2131428606;
	public static int release_notes_big_class_last_but_one_project_version_2_2019 = 2131428609;
	public static int about_explanation_and_instructions = 2131428610;
	public static int library_webservicehaltsubmitterjava_class_for_submitting_simple_data_anonymously_to_a_local_database_using_php_840lines = 2131428611;
	public static int library_syntheticqrcodejava_class_for_creating_qr_codes_570lines = 2131428612;
	public static int library_easyfeedbackjava_class_for_submitting_feedback_via_webservicehaltjava_275lines = 2131428613;
	public static int library_android_viewanimations_view_animations_2016 = 2131428614;
	public static int library_app_rater = 2131428615;
	public static int res_7f0b0508 = 2131428616;
	public static int res_7f0b0509 = 2131428617;
	public static int library_at = 2131428618;
	public static int library_protectedappissecureapkreleaseapk_in_a_directionsavedata = 2131428619;
	public static int library_algorithm_for_remove_umlauts = 2131428620;
	public static int the_default_tab_translator = 2131428621;
	public static int full_version = 2131428622;
	public static int activity_in_the_statistics = 2131428623;
	public static int actions_for_the_seleced_text = 2131428624;
	public static int buttons_and_keys_status_description = 2131428625;
	public static int viewpager_activity_in_the_statistics = 2131428626;
	public static int viewpager_actions_for_the_seleced_text = 2131428627;
	public static int status_of_buttons_and_keys = 2131428628;
	public static int options_menu = 2131428631;
	public static int menuItemIsClicked = 2131428632;
	public static int PRIVATE = 2131428633;
	public static int saved_snippets = 2131428634;
	public static int examples_of_using_snippets = 2131428635;
	public static int scripts = 2131428637;
	public static int phrases_beginning_with_h = 2131428638;
	public static int phrases_that_begin_with_a_and_p = 2131428639;
	public static int author_and_year = 2131428640;
	public static int web_site_information_about_project = 2131428641;
	public static int app_is_not_responding = 2131428642;
	public static int waiting_for_notification = 2131428643;
	public static int your_tablet_device_does_not_contain_this_language = 2131428644;
	public static int description_languages_bell_interrupts = 2131428645;
	public static int descriptions_of_the_tab_about = 2131428646;
	public static int email_sent_successfully_please_check_your_email = 2131428647;
	public static int we_noticed_your_really_good_intentions = 2131428648;
	public static int language_warning_that_you_tired_snippets_material = 2131428649;
	public static int language_warning_that_you_tired_snippets = 2131428650;
	public static int more_information_on_the_project = 2131428670;
	public static int introductory_part = 2131428672;
	public static int part_1 = 2131428673;
	public static int part_2 = 2131428674;
	public static int part_4 = 2131428676;
	public static int internet_network_connection_is_off_to_share_github_website = 2131428691;
	public static int language_warning_that_you_tired_snippets_from_supported_languages = 2131428692;
	public static int language_warning_that_you_tired_snippets_check_of_Android_version = 2131428693;
	public static int language_warning_that_you_tired_snippets_re_installation_of_the_application = 2131428694;
	public static int its_collapsing_expand_expand_collapse = 2131428695;
	public static int daily = 2131428696;
	public static int popup_menu = 2131428697;
	public static int menu_item_with_keyboard_shortcuts = 2131428698;
	public static int main_dictionary_snippets = 2131428699;
	public static int languages_dictionary_snippets = 2131428700;
	public static int public_snippets_dictionary_snippets = 2131428701;
	public static int private_snippets_dictionary_snippets = 2131428702;
	public static int removed_snippets_for_dictionary_snippets = 2131428703;
	public static int evernote_android_table_row = 2131428704;
	public static int smart_text_collector_refactoring = 2131428705;
	public static int lampu_and_sherlock = 2131428706;
	public static int forgive_me_my_sins = 2131428707;
	public static int easyfeedback_menu_title_feedback = 2131428708;
	public static int library_developer_name = 2131428709;
	public static int library_developer_name2005_2009 = 2131428710;
	public static int birthday_with_at = 2131428711;
	public static int eb_text_reverse_adapter_view_item_text_view = 2131428712;
	public static int eb_text_native_android_memory_stream = 2131428713;
	public static int usetheme_string2 = 2131428714;
	public static int eb_string_locale_hi_in = 2131428715;
	public static int eb_string_locale_hi = 2131428716;
	public static int eb_string_locale_in = 2131428717;
	public static int eb_string_language_independent = 2131428718;
	public static int eb_label_strings_list = 2131428719;
	public static int eb_menu_item_string_item = 2131428720;
	public static int eb_string_label_in_list = 2131428721;
	public static int eb_for_list_and_local_dictionary = 2131428722;
	public static int eb_string_white = 2131428723;
	public static int android_screens_name_to_backup = 2131428724;
	public static int donate_files_name_to_backup = 2131428725;
	public static int dictionary_files_folder = 2131428726;
	public static int app_folder_in_documents_directory = 2131428727;
	public static int temporary_files_name_to_backup = 2131428728;
	public static int local_files_name_to_backup = 2131428729;
	public static int internal_project_files_name_to_backup = 2131428730;
	public static int full_project_title_name_to_backup = 2131428731;
	public static int short_project_title_name_to_backup = 2131428732;
	public static int project_name_name_to_backup = 2131428733;
	public static int project_title_name_to_backup = 2131428734;
	public static int colon_name_to_backup = 2131428735;
	public static int short_version_name_to_backup = 2131428736;
	public static int full_version_name_to_backup = 2131428737;
	public static int en_version_name_to_backup = 2131428738;
	public static int beta_version_name_to_backup = 2131428739;
	public static int homeActivity_version2 = 2131428740;
	public static int other_dictionaries_name_to_backup = 2131428741;
	public static int torrents_name_to_backup = 2131428742;
	public static int pc_version_name_to_backup = 2131428743;
	public static int pda_data_copmare = 2131428744;
	public static int x_backup_pda = 2131428745;
	public static int android_files_name_to_backup = 2131428746;
	public static int main_programming_files_name_to_backup = 2131428747;
	public static int development_files_name_to_backup = 2131428748;
	public static int non_game_files_name_to_backup = 2131428749;
	public static int game_files_name_to_backup = 2131428750;
	public static int general_files_name_to_backup = 2131428751;
	public static int zeuscobol_files_name_to_backup = 2131428752;
	public static int smart_text_collector_name_to_backup = 2131428753;
	public static int sorryNotSupportedYet2 = 2131428754;
	public static int sorryNotSupportedYet = 2131428755;
	public static int could_not_fogure_out_the_api_key_from_ijagijb = 2131428756;
	public static int chinese_lang = 2131428757;
	public static int chinese_translator = 2131428758;
	public static int default_lang = 2131428759;
	public static int default_translator = 2131428760;
	public static int hindi_lang = 2131428761;
	public static int hindi_translator = 2131428762;
	public static int language_warning_that_you_tired_snippets_red = 2131428763;
	public static int subscription_for_newsletter_task = 2131428764;
	public static int default_translator_rus_deu = 2131428765;
	public static int italian_lang = 2131428766;
	public static int french_lang = 2131428767;
	public static int spanish_lang = 2131428768;
	public static int german_lang = 2131428769;
	public static int russian_lang = 2131428770;
	public static int russian_translator = 2131428771;
	public static int english_lang = 2131428772;
	public static int english_translator = 2131428773;
	public static int english_translator_yandex = 2131428774;
	public static int gujarati_lang = 2131428775;
	public static int only_in_full_version = 2131428776;
	public static int main_errors_please_include = 2131428777;
	public static int great_effort_are_implemented = 2131428778;
	public static int library_description = 2131428779;
	public static int library_developer_auther = 2131428780;
	public static int library_android_application_project = 2131428782;
	public static int library_commons_net3 = 2131428783;
	public static int library_folderhttpdangallicomgallicopenaccesshtml = 2131428784;
	public static int library_folderhttpwwwibiblioorgpubpromising_trendsimagesarchiver_clrclassbackground_header__gif = 2131428785;
	public static int library_folderhttpwwwohmwikicomfilesiso_shapeseaparentspicture = 2131428786;
	public static int library_folderhttpz_scalenetpictureshkldat0_thehkl_texturepng = 2131428787;
	public static int application_is_filled_by = 2131428789;
	public static int library_folderhttpwwwemr_cambridge_orgimagescomparisons = 2131428790;
	public static int library_folderhttpwwwwerelateitcomebookchapter6chapter6 = 2131428791;
	public static int library_folderhttpwwwnisorgpublicationsjeb01250imgmolecmb_s = 2131428792;
	public static int library_folderhttpyoutubegsedjcuce_crystalwe_use_a_mobile_phone_to_speed_up = 2131428793;
	public static int library_folderhttpjcrystjcrys83froot_framesetinterlevelhtml = 2131428794;
	public static int maintenance_dates_and_time_autorelease_x = 2131428795;
	public static int test = 2131428796;
	public static int good = 2131428797;
	public static int bad = 2131428798;
	public static int insult_level = 2131428799;
	public static int date_statistics_no_no_texts = 2131428800;
	public static int activity_tab = 2131428801;
	public static int date_statistics_startup_texts = 2131428802;
	public static int date_statistics_black_magic = 2131428803;
	public static int date_statistics_computer_independent = 2131428804;
	public static int date_statistics_intelligent_art = 2131428805;
	public static int date_statistics_wonderful_life = 2131428806;
	public static int date_statistics_good_text = 2131428807;
	public static int language_warning_that_you_tired_snippets_analyze_last_modified_date = 2131428808;
	public static int date_statistics_transcript = 2131428809;
	public static int date_statistics_computer_and_math = 2131428810;
	public static int some_of_the_latest_android_changes = 2131428812;
	public static int library_curve_analyzer_2013 = 2131428813;
	public static int date_statistics_without_a_face_and_name = 2131428814;
	public static int date_statistics_word_processing_software = 2131428815;
	public static int date_statistics_smoke_and_mirrors = 2131428816;
	public static int pda_backups = 2131428817;
	public static int date_statistics_nothing_but_what_and_with_whom_explained = 2131428818;
	public static int res_7f0b05d3 = 2131428819;
	public static int res_7f0b05d4 = 2131428820;
	public static int tab_title = 2131428821;
	public static int res_7f0b05d6 = 2131428822;
	public static int date_statistics_texts_without_context = 2131428823;
	public static int date_statistics_programmer = 2131428824;
	public static int date_statistics_professional_programmer_will_recognize_it_but_not_intented_originally = 2131428825;
	public static int res_7f0b05da = 2131428826;
	public static int date_statistics_all_at_once = 2131428827;
	public static int date_statistics_people = 2131428828;
	public static int date_statistics_excellent_text = 2131428829;
	public static int date_statistics_small_occult_circle = 2131428830;
	public static int date_statistics_not_a_philosopher = 2131428831;
	public static int date_statistics_human_evolution = 2131428832;
	public static int date_statistics_without_context = 2131428833;
	public static int date_statistics_low_at_faith = 2131428834;
	public static int date_statistics_magic_texts = 2131428835;
	public static int date_statistics_mystical_literature = 2131428836;
	public static int date_statistics_math_and_computers = 2131428837;
	public static int date_statistics_intellectual_society = 2131428838;
	public static int date_statistics_uncontaminated_by_thought = 2131428839;
	public static int date_statistics_holy_texts = 2131428840;
	public static int date_statistics_living_mind = 2131428841;
	public static int date_statistics_humans_and_computers = 2131428842;
	public static int date_statistics_cultural_products = 2131428843;
	public static int date_statistics_human_evolution_scrutinized = 2131428844;
	public static int date_statistics_low_technology_and_human_will = 2131428845;
	public static int date_statistics_lampu_and_sherlock = 2131428846;
	public static int date_statistics_mystical_theories = 2131428847;
	public static int res_7f0b05f0 = 2131428848;
	public static int date_statistics_mind_communicates = 2131428849;
	public static int res_7f0b05f2 = 2131428850;
	public static int date_statistics_workbenches = 2131428851;
	public static int date_statistics_algorithm = 2131428852;
	public static int date_statistics_mind_and_matter = 2131428853;
	public static int date_statistics_practical_and_theoretical = 2131428854;
	public static int date_statistics_smart_ideas = 2131428855;
	public static int date_statistics_low_commitment_low_technology = 2131428856;
	public static int res_7f0b05f9 = 2131428857;
	public static int date_statistics_nonsense = 2131428858;
	public static int date_statistics_communicating_with_the_spirit_world = 2131428859;
	public static int res_7f0b05fc = 2131428860;
	public static int date_statistics_hight_csi = 2131428861;
	public static int date_statistics_magic_of_the_unknown = 2131428862;
	public static int date_statistics_symbiotic_hybrid_powerfull_species = 2131428863;
	public static int date_statistics_culture_that_doesnt_expire = 2131428865;
	public static int date_statistics_software_in_virtual_museum = 2131428866;
	public static int date_statistics_inner_light = 2131428868;
	public static int date_statistics_computer_explained = 2131428870;
	public static int date_statistics_number_and_mistery = 2131428871;
	public static int date_statistics_living_computers = 2131428872;
	public static int date_statistics_best_of_the_best = 2131428873;
	public static int date_statistics_math_for_computer_programming = 2131428874;
	public static int date_statistics_survival_of_the_fittest = 2131428875;
	public static int date_statistics_our_world_explained = 2131428876;
	public static int date_statistics_which_title = 2131428877;
	public static int date_statistics_great_work = 2131428878;
	public static int date_statistics_you_are_a_professional = 2131428879;
	public static int date_statistics_everything_is_mental = 2131428880;
	public static int date_statistics_computer_of_future = 2131428881;
	public static int date_statistics_codes = 2131428882;
	public static int res_7f0b0613 = 2131428883;
	public static int res_7f0b0614 = 2131428884;
	public static int date_statistics_translate_this_text_into_chinese = 2131428885;
	public static int res_7f0b0616 = 2131428886;
	public static int date_statistics_scientific_views = 2131428887;
	public static int res_7f0b0618 = 2131428888;
	public static int res_7f0b0619 = 2131428889;
	public static int date_statistics_perfect_order = 2131428890;
	public static int date_statistics_believes_is_most_wonderful_achievement = 2131428891;
	public static int date_statistics_brain_importance_reduction = 2131428892;
	public static int res_7f0b061d = 2131428893;
	public static int date_statistics_one_we_should_visit = 2131428894;
	public static int date_statistics_computing_device = 2131428895;
	public static int date_statistics_bigger_scam = 2131428896;
	public static int date_statistics_basement = 2131428897;
	public static int res_7f0b0622 = 2131428898;
	public static int date_statistics_change_yourself = 2131428899;
	public static int date_statistics_machines_as_engineering_entities = 2131428901;
	public static int date_statistics_self_development = 2131428902;
	public static int date_statistics_exemplary_description_of_programmers = 2131428903;
	public static int date_statistics_new_man_clearing = 2131428904;
	public static int date_statistics_science_of_machines = 2131428905;
	public static int date_statistics_computer_industrial_revolution = 2131428906;
	public static int date_statistics_consultations = 2131428907;
	public static int date_statistics_optimum = 2131428908;
	public static int date_statistics_hire_talent_steal_brains = 2131428909;
	public static int date_statistics_new_medieval_knights = 2131428910;
	public static int res_7f0b062f = 2131428911;
	public static int date_statistics_not_remembered = 2131428912;
	public static int res_7f0b0631 = 2131428913;
	public static int res_7f0b0632 = 2131428914;
	public static int res_7f0b0633 = 2131428915;
	public static int res_7f0b0634 = 2131428916;
	public static int res_7f0b0635 = 2131428917;
	public static int res_7f0b0636 = 2131428918;
	public static int res_7f0b0637 = 2131428919;
	public static int res_7f0b0638 = 2131428920;
	public static int res_7f0b0639 = 2131428921;
	/**
	 * The last field has the highest value, 0x7f0b0641 = 2131427328 + 1601 = 2131428929. That is 8
	 * above res_7f0b0639 (2131428921), so its hexadecimal name does not directly follow the one
	 * before it.
	 */
	public static int res_7f0b0641 = 2131428929;
}
