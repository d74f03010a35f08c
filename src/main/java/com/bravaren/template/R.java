package com.bravaren.template;

public final class R {
    public static final class string {
        public static int all_sets_of_levels_will_start = 2131165233;
        public static int cancel = 2131165222;
        public static int coins_not_purchased = 2131165210;
        public static int coins_per_level_have_been_obtained = 2131165231;
        public static int community_vkontakte = 2131165237;
        public static int continue_lbl = 2131165244;
        public static int do_you_really_want_to_get_a_clue = 2131165219;
        public static int do_you_really_want_to_get_a_clue_fv = 2131165220;
        public static int full_version = 2131165254;
        public static int full_version_desc = 2131165255;
        public static int get_a_reward_for_installing_software = 2131165246;
        public static int get_coins = 2131165242;
        public static int get_n_coins_for_the_installation = 2131165226;
        public static int get_n_coins_for_the_installation_fv = 2131165227;
        public static int got_coins = 2131165249;
        public static int great = 2131165248;
        public static int help = 2131165241;
        public static int i_have_reached_level = 2131165212;
        public static int if_you_like_our_game = 2131165224;
        public static int if_you_like_our_game_no_reward = 2131165225;
        public static int install = 2131165228;
        public static int installed = 2131165236;
        public static int level = 2131165229;
        public static int levels = 2131165239;
        public static int more_coins = 2131165245;
        public static int new_levels_coming_soon = 2131165247;
        public static int new_version_bttn_lbl = 2131165240;
        public static int no = 2131165218;
        public static int not_enough_coins = 2131165214;
        public static int ok = 2131165253;
        public static int open_letter = 2131165230;
        public static int play = 2131165238;
        public static int purchase_n_coins = 2131165250;
        public static int purchased_n_coins = 2131165211;
        public static int rate = 2131165223;
        public static int rate_this_game = 2131165221;
        public static int received_coins = 2131165235;
        public static int received_the_award = 2131165234;
        public static int remove_ads = 2131165256;
        public static int remove_ads_desc = 2131165259;
        public static int remove_ads_desc_plus = 2131165260;
        public static int remove_ads_desc_plus_plus = 2131165261;
        public static int remove_ads_plus = 2131165257;
        public static int remove_ads_plus_plus = 2131165258;
        public static int reset_all_the_progress_the_game = 2131165232;
        public static int reset_progress = 2131165243;
        public static int tell = 2131165213;
        public static int yes = 2131165217;
        public static int you_do_not_have_enough_coins = 2131165216;
        public static int you_do_not_have_enough_coins_for_tips = 2131165215;
        public static int your_coins = 2131165251;
        public static int your_stars = 2131165252;
    }

    public static final class layout {
        public static int ac_buy_coins = 2130903040;
        public static int ac_game = 2130903042;
        public static int ac_get_coins = 2130903043;
        public static int ac_main = 2130903055;
        public static int item_input_letter = 2130903088;
        public static int item_letter = 2130903089;
        public static int li_promo_app = 2130903094;
        public static int view_ad = 2130903097;
    }

    public static final class id {
        public static int ad_root = 2131361829;
        public static int adview = 2131361837;
        public static int adview_root = 2131361834;
        public static int answer_root = 2131361823;
        public static int answer_row = 2131361827;
        public static int answer_row2 = 2131361828;
        public static int answer_row_wrong = 2131361826;
        public static int bg = 2131361812;
        public static int button = 2131361966;
        public static int buy2500 = 2131361815;
        public static int buy25000 = 2131361817;
        public static int buy400 = 2131361813;
        public static int buy7000 = 2131361816;
        public static int buy900 = 2131361814;
        public static int coins = 2131361822;
        public static int coins_panel = 2131361977;
        public static int description = 2131361979;
        public static int dialog_answer = 2131361832;
        public static int dialog_coins = 2131361833;
        public static int dialog_continue = 2131361835;
        public static int dialog_round_end = 2131361831;
        public static int dialog_share = 2131361836;
        public static int game_field = 2131361824;
        public static int game_root = 2131361820;
        public static int get_coins = 2131361838;
        public static int get_money = 2131361865;
        public static int help = 2131361853;
        public static int help_image = 2131361854;
        public static int help_ok = 2131361855;
        public static int howto = 2131361864;
        public static int image = 2131361939;
        public static int letters_root = 2131361825;
        public static int level = 2131361821;
        public static int listview = 2131361839;
        public static int name = 2131361978;
        public static int reset = 2131361866;
        public static int soon = 2131361830;
        public static int start = 2131361863;
        public static int text = 2131361965;
        public static int vk_panel = 2131361861;
        public static int vk_text = 2131361862;
    }

    public static final class drawable {
        public static int bg = 2130837511;
        public static int block = 2130837512;
        public static int btn_blue = 2130837513;
        public static int btn_blue_default = 2130837514;
        public static int btn_blue_pressed = 2130837515;
        public static int btn_green = 2130837516;
        public static int btn_green_default = 2130837517;
        public static int btn_green_pressed = 2130837518;
        public static int btn_red = 2130837519;
        public static int btn_red_default = 2130837520;
        public static int btn_red_pressed = 2130837521;
        public static int btn_yellow = 2130837522;
        public static int btn_yellow_default = 2130837523;
        public static int btn_yellow_pressed = 2130837524;
        public static int coins = 2130837531;
        public static int cross = 2130837558;
        public static int ic_vk = 2130837711;
        public static int pattern = 2130837731;
        public static int picture_border = 2130837732;
        public static int question = 2130837740;
        public static int star_black = 2130837748;
        public static int star_black_s = 2130837749;
        public static int star_white = 2130837750;
        public static int star_yellow = 2130837751;
        public static int star_yellow_s = 2130837752;
    }

    public static final class dimen {
        public static int margin_per_page = 2131296256;
    }

    public static final class color {
        public static int bg = 2131099671;
        public static int default_text = 2131099672;
    }
}
