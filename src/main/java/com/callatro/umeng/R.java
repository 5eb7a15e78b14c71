package com.callatro.umeng;

public final class R {

    public static final class anim {
        public static final int umeng_socialize_fade_in = 2131034143;
        public static final int umeng_socialize_fade_out = 2131034144;
        public static final int umeng_socialize_shareboard_animation_in = 2131034145;
        public static final int umeng_socialize_shareboard_animation_out = 2131034146;
        public static final int umeng_socialize_slide_in_from_bottom = 2131034147;
        public static final int umeng_socialize_slide_out_from_bottom = 2131034148;
    }

    public static final class color {
        public static final int umeng_socialize_color_group = 2131689689;
        public static final int umeng_socialize_comments_bg = 2131689690;
        public static final int umeng_socialize_divider = 2131689691;
        public static final int umeng_socialize_edit_bg = 2131689692;
        public static final int umeng_socialize_grid_divider_line = 2131689693;
        public static final int umeng_socialize_list_item_bgcolor = 2131689694;
        public static final int umeng_socialize_list_item_textcolor = 2131689695;
        public static final int umeng_socialize_shareactivity = 2131689696;
        public static final int umeng_socialize_shareactivitydefault = 2131689697;
        public static final int umeng_socialize_text_friends_list = 2131689698;
        public static final int umeng_socialize_text_share_content = 2131689699;
        public static final int umeng_socialize_text_time = 2131689700;
        public static final int umeng_socialize_text_title = 2131689701;
        public static final int umeng_socialize_text_ucenter = 2131689702;
        public static final int umeng_socialize_ucenter_bg = 2131689703;
        public static final int umeng_socialize_web_bg = 2131689704;
    }

    public static final class dimen {
        public static final int alphabet_size = 2131361858;
        public static final int umeng_socialize_pad_window_height = 2131361964;
        public static final int umeng_socialize_pad_window_width = 2131361965;
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2130838194;
        public static final int umeng_socialize_btn_bg = 2130838195;
        public static final int umeng_socialize_copy = 2130838196;
        public static final int umeng_socialize_copyurl = 2130838197;
        public static final int umeng_socialize_delete = 2130838198;
        public static final int umeng_socialize_edit_bg = 2130838199;
        public static final int umeng_socialize_fav = 2130838200;
        public static final int umeng_socialize_menu_default = 2130838201;
        public static final int umeng_socialize_more = 2130838202;
        public static final int umeng_socialize_qq = 2130838203;
        public static final int umeng_socialize_qzone = 2130838204;
        public static final int umeng_socialize_share_music = 2130838205;
        public static final int umeng_socialize_share_video = 2130838206;
        public static final int umeng_socialize_share_web = 2130838207;
        public static final int umeng_socialize_wechat = 2130838208;
        public static final int umeng_socialize_wxcircle = 2130838209;
    }

    public static final class id {
        public static final int progress_bar_parent = 2131755601;
        public static final int socialize_image_view = 2131757206;
        public static final int socialize_text_view = 2131757207;
        public static final int umeng_back = 2131757348;
        public static final int umeng_share_btn = 2131757349;
        public static final int umeng_socialize_follow = 2131756022;
        public static final int umeng_socialize_follow_check = 2131756023;
        public static final int umeng_socialize_titlebar = 2131756068;
        public static final int umeng_title = 2131757347;
        public static final int webView = 2131756116;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2130968882;
        public static final int umeng_socialize_oauth_dialog = 2130968916;
    }

    public static final class string {
        public static final int app_name = 2131296430;
        public static final int pull_to_refresh_pull_label = 2131296324;
        public static final int pull_to_refresh_refreshing_label = 2131296325;
        public static final int pull_to_refresh_release_label = 2131296326;
        public static final int pull_to_refresh_tap_label = 2131297530;
        public static final int umeng_example_home_btn_plus = 2131298130;
        public static final int umeng_socialize_back = 2131298144;
        public static final int umeng_socialize_cancel_btn_str = 2131298145;
        public static final int umeng_socialize_comment = 2131298146;
        public static final int umeng_socialize_comment_detail = 2131298147;
        public static final int umeng_socialize_content_hint = 2131298148;
        public static final int umeng_socialize_friends = 2131298149;
        public static final int umeng_socialize_img_des = 2131298150;
        public static final int umeng_socialize_login = 2131298151;
        public static final int umeng_socialize_login_qq = 2131298152;
        public static final int umeng_socialize_mail = 2131298153;
        public static final int umeng_socialize_msg_hor = 2131298154;
        public static final int umeng_socialize_msg_min = 2131298155;
        public static final int umeng_socialize_msg_sec = 2131298156;
        public static final int umeng_socialize_near_At = 2131298157;
        public static final int umeng_socialize_network_break_alert = 2131298158;
        public static final int umeng_socialize_send = 2131298159;
        public static final int umeng_socialize_send_btn_str = 2131298160;
        public static final int umeng_socialize_share = 2131298161;
        public static final int umeng_socialize_share_content = 2131298162;
        public static final int umeng_socialize_sina = 2131298163;
        public static final int umeng_socialize_sms = 2131298164;
        public static final int umeng_socialize_text_add_custom_platform = 2131298165;
        public static final int umeng_socialize_text_alipay_key = 2131298166;
        public static final int umeng_socialize_text_authorize = 2131298167;
        public static final int umeng_socialize_text_choose_account = 2131298168;
        public static final int umeng_socialize_text_comment_hint = 2131298169;
        public static final int umeng_socialize_text_douban_key = 2131298170;
        public static final int umeng_socialize_text_evernote_key = 2131298171;
        public static final int umeng_socialize_text_facebook_key = 2131298172;
        public static final int umeng_socialize_text_flickr_key = 2131298173;
        public static final int umeng_socialize_text_foursquare_key = 2131298174;
        public static final int umeng_socialize_text_friend_list = 2131298175;
        public static final int umeng_socialize_text_googleplus_key = 2131298176;
        public static final int umeng_socialize_text_instagram_key = 2131298177;
        public static final int umeng_socialize_text_kakao_key = 2131298178;
        public static final int umeng_socialize_text_laiwangdynamic_key = 2131298179;
        public static final int umeng_socialize_text_line_key = 2131298180;
        public static final int umeng_socialize_text_linkedin_key = 2131298181;
        public static final int umeng_socialize_text_loading_message = 2131298182;
        public static final int umeng_socialize_text_login_fail = 2131298183;
        public static final int umeng_socialize_text_more_key = 2131298184;
        public static final int umeng_socialize_text_pinterest_key = 2131298185;
        public static final int umeng_socialize_text_pocket_key = 2131298186;
        public static final int umeng_socialize_text_qq_key = 2131298187;
        public static final int umeng_socialize_text_qq_zone_key = 2131298188;
        public static final int umeng_socialize_text_renren_key = 2131298189;
        public static final int umeng_socialize_text_sina_key = 2131298190;
        public static final int umeng_socialize_text_tencent_key = 2131298191;
        public static final int umeng_socialize_text_tencent_no_connection = 2131298192;
        public static final int umeng_socialize_text_tencent_no_install = 2131298193;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131298194;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131298195;
        public static final int umeng_socialize_text_tumblr_key = 2131298196;
        public static final int umeng_socialize_text_twitter_key = 2131298197;
        public static final int umeng_socialize_text_ucenter = 2131298198;
        public static final int umeng_socialize_text_unauthorize = 2131298199;
        public static final int umeng_socialize_text_visitor = 2131298200;
        public static final int umeng_socialize_text_waitting = 2131298201;
        public static final int umeng_socialize_text_waitting_message = 2131298202;
        public static final int umeng_socialize_text_waitting_qq = 2131298203;
        public static final int umeng_socialize_text_waitting_qzone = 2131298204;
        public static final int umeng_socialize_text_waitting_redirect = 2131298205;
        public static final int umeng_socialize_text_waitting_share = 2131298206;
        public static final int umeng_socialize_text_waitting_weixin = 2131298207;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131298208;
        public static final int umeng_socialize_text_waitting_yixin = 2131298209;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131298210;
        public static final int umeng_socialize_text_weixin_circle_key = 2131298211;
        public static final int umeng_socialize_text_weixin_fav_key = 2131298212;
        public static final int umeng_socialize_text_weixin_key = 2131298213;
        public static final int umeng_socialize_text_wenxin_fav = 2131298214;
        public static final int umeng_socialize_text_whatsapp_key = 2131298215;
        public static final int umeng_socialize_text_ydnote_key = 2131298216;
        public static final int umeng_socialize_text_yixin_key = 2131298217;
        public static final int umeng_socialize_text_yixincircle_key = 2131298218;
        public static final int umeng_socialize_tip_blacklist = 2131298219;
        public static final int umeng_socialize_tip_loginfailed = 2131298220;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131298221;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131298222;
    }

    public static final class style {
        public static final int ACPLDialog = 2131427444;
        public static final int Theme_UMDefault = 2131427571;
        public static final int Theme_UMDialog = 2131427572;
        public static final int umeng_socialize_action_bar_item_im = 2131427687;
        public static final int umeng_socialize_action_bar_item_tv = 2131427688;
        public static final int umeng_socialize_action_bar_itemlayout = 2131427689;
        public static final int umeng_socialize_divider = 2131427690;
        public static final int umeng_socialize_edit_padding = 2131427691;
        public static final int umeng_socialize_list_item = 2131427692;
        public static final int umeng_socialize_popup_dialog = 2131427693;
    }
}
