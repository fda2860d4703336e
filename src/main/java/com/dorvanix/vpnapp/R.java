package com.dorvanix.vpnapp;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131427329;
        public static int button_apply_selected_location = 2131427331;
        public static int button_my_payments = 2131427332;
        public static int button_refresh = 2131427333;
        public static int button_save = 2131427334;
        public static int button_scan_desktop_qr = 2131427335;
        public static int button_update_access = 2131427336;
        public static int button_updating_access = 2131427337;
        public static int cabinet_offline_mode = 2131427338;
        public static int cabinet_subtitle = 2131427339;
        public static int changing_server_current = 2131427347;
        public static int changing_server_description = 2131427348;
        public static int changing_server_new = 2131427349;
        public static int changing_server_title = 2131427350;
        public static int error_back_to_cabinet = 2131427374;
        public static int error_retry = 2131427375;
        public static int error_title = 2131427376;
        public static int invoice_amount_format = 2131427379;
        public static int invoice_back_to_cabinet = 2131427380;
        public static int invoice_back_to_tariffs = 2131427381;
        public static int invoice_open_telegram = 2131427382;
        public static int invoice_tariff_format = 2131427383;
        public static int invoice_telegram_stars_description = 2131427384;
        public static int invoice_telegram_stars_title = 2131427385;
        public static int loading_cabinet = 2131427386;
        public static int loading_creating_payment = 2131427387;
        public static int loading_payments = 2131427388;
        public static int loading_tariffs = 2131427389;
        public static int login_app_subtitle = 2131427390;
        public static int login_code_button = 2131427391;
        public static int login_code_description = 2131427392;
        public static int login_code_hint = 2131427393;
        public static int login_code_label = 2131427394;
        public static int login_code_placeholder = 2131427330;
        public static int login_code_title = 2131427395;
        public static int login_telegram_button = 2131427396;
        public static int login_telegram_description = 2131427397;
        public static int login_telegram_title = 2131427398;
        public static int login_title = 2131427399;
        public static int logout = 2131427400;
        public static int no_subscription_buy_button = 2131427459;
        public static int no_subscription_description = 2131427460;
        public static int no_subscription_refresh_button = 2131427461;
        public static int no_subscription_title = 2131427462;
        public static int payment_address_copied = 2131427464;
        public static int payment_amount_format = 2131427465;
        public static int payment_auto_checking_description = 2131427466;
        public static int payment_auto_checking_title = 2131427467;
        public static int payment_auto_waiting_description = 2131427468;
        public static int payment_auto_waiting_title = 2131427469;
        public static int payment_back_to_cabinet = 2131427470;
        public static int payment_back_to_tariffs = 2131427471;
        public static int payment_cancelled = 2131427472;
        public static int payment_check = 2131427473;
        public static int payment_check_failed_title = 2131427474;
        public static int payment_check_now = 2131427475;
        public static int payment_checking = 2131427476;
        public static int payment_comment = 2131427477;
        public static int payment_comment_copied = 2131427478;
        public static int payment_copy_address = 2131427479;
        public static int payment_copy_comment = 2131427480;
        public static int payment_create_new = 2131427481;
        public static int payment_expired = 2131427482;
        public static int payment_go_to_cabinet = 2131427483;
        public static int payment_history_amount_format = 2131427484;
        public static int payment_history_created_format = 2131427485;
        public static int payment_history_default_tariff = 2131427486;
        public static int payment_history_number_format = 2131427487;
        public static int payment_history_paid_format = 2131427488;
        public static int payment_instruction_cancelled = 2131427489;
        public static int payment_instruction_card = 2131427490;
        public static int payment_instruction_default = 2131427491;
        public static int payment_instruction_expired = 2131427492;
        public static int payment_instruction_failed = 2131427493;
        public static int payment_instruction_final_default = 2131427494;
        public static int payment_instruction_paid = 2131427495;
        public static int payment_instruction_refunded = 2131427496;
        public static int payment_instruction_stars = 2131427497;
        public static int payment_instruction_ton = 2131427498;
        public static int payment_instruction_usdt = 2131427499;
        public static int payment_method_format = 2131427500;
        public static int payment_network = 2131427501;
        public static int payment_number_format = 2131427502;
        public static int payment_open = 2131427503;
        public static int payment_open_ton = 2131427504;
        public static int payment_provider_card = 2131427505;
        public static int payment_provider_telegram_stars = 2131427506;
        public static int payment_provider_ton = 2131427507;
        public static int payment_provider_unknown = 2131427508;
        public static int payment_provider_usdt = 2131427509;
        public static int payment_qr_code = 2131427510;
        public static int payment_qr_content_description = 2131427511;
        public static int payment_received = 2131427512;
        public static int payment_status_cancelled = 2131427513;
        public static int payment_status_description_cancelled = 2131427514;
        public static int payment_status_description_expired = 2131427515;
        public static int payment_status_description_failed = 2131427516;
        public static int payment_status_description_paid = 2131427517;
        public static int payment_status_description_pending = 2131427518;
        public static int payment_status_description_refunded = 2131427519;
        public static int payment_status_description_unknown = 2131427520;
        public static int payment_status_expired = 2131427521;
        public static int payment_status_failed = 2131427522;
        public static int payment_status_paid = 2131427523;
        public static int payment_status_pending = 2131427524;
        public static int payment_status_refunded = 2131427525;
        public static int payment_status_unknown = 2131427526;
        public static int payment_title_card = 2131427527;
        public static int payment_title_default = 2131427528;
        public static int payment_title_stars = 2131427529;
        public static int payment_title_ton = 2131427530;
        public static int payment_title_usdt = 2131427531;
        public static int payment_ton_address_copied = 2131427532;
        public static int payment_ton_details = 2131427533;
        public static int payment_ton_qr_code = 2131427534;
        public static int payment_ton_warning = 2131427535;
        public static int payment_usdt_details = 2131427536;
        public static int payment_usdt_no_link = 2131427537;
        public static int payment_usdt_warning = 2131427538;
        public static int payment_waiting_description = 2131427539;
        public static int payment_waiting_hint = 2131427540;
        public static int payment_waiting_title = 2131427541;
        public static int payment_wallet_address = 2131427542;
        public static int payments_back_to_cabinet = 2131427543;
        public static int payments_check_statuses = 2131427544;
        public static int payments_description = 2131427545;
        public static int payments_empty_description = 2131427546;
        public static int payments_empty_title = 2131427547;
        public static int payments_title = 2131427548;
        public static int plan_monthly = 2131427549;
        public static int plan_trial = 2131427550;
        public static int plan_unknown = 2131427551;
        public static int plan_yearly = 2131427552;
        public static int purchase_back = 2131427553;
        public static int purchase_card_enabled = 2131427554;
        public static int purchase_card_soon = 2131427555;
        public static int purchase_description = 2131427556;
        public static int purchase_duration_format = 2131427557;
        public static int purchase_message_back_to_tariffs = 2131427558;
        public static int purchase_message_title = 2131427559;
        public static int purchase_message_to_cabinet = 2131427560;
        public static int purchase_payment_method = 2131427561;
        public static int purchase_plan_format = 2131427562;
        public static int purchase_title = 2131427563;
        public static int reset_session = 2131427566;
        public static int runtime_checking_hint = 2131427567;
        public static int runtime_checking_title = 2131427568;
        public static int runtime_connected_title = 2131427569;
        public static int runtime_handshake_ago = 2131427570;
        public static int runtime_handshake_confirmed = 2131427571;
        public static int runtime_traffic_format = 2131427572;
        public static int runtime_unavailable_hint = 2131427573;
        public static int runtime_unavailable_title = 2131427574;
        public static int runtime_unknown_title = 2131427575;
        public static int server_auto = 2131427577;
        public static int server_connected = 2131427578;
        public static int server_not_selected = 2131427579;
        public static int server_reachability_available = 2131427580;
        public static int server_reachability_checking = 2131427581;
        public static int server_reachability_failed_but_may_work = 2131427582;
        public static int server_reachability_ping = 2131427583;
        public static int server_reachability_waiting = 2131427584;
        public static int server_selection_auto_subtitle = 2131427585;
        public static int server_selection_auto_title = 2131427586;
        public static int server_selection_check = 2131427587;
        public static int server_selection_default_name = 2131427588;
        public static int server_selection_description = 2131427589;
        public static int server_selection_title = 2131427590;
        public static int server_subtitle_format = 2131427591;
        public static int server_subtitle_location_fallback = 2131427592;
        public static int subscription_active = 2131427598;
        public static int subscription_card_title = 2131427599;
        public static int subscription_inactive = 2131427600;
        public static int subscription_no_date = 2131427601;
        public static int subscription_until = 2131427602;
        public static int tariff_default = 2131427605;
        public static int tariff_monthly_subscription = 2131427606;
        public static int tariff_trial_access = 2131427607;
        public static int tariff_yearly_subscription = 2131427608;
        public static int tariffs_back = 2131427609;
        public static int tariffs_best_option = 2131427610;
        public static int tariffs_description = 2131427611;
        public static int tariffs_duration_empty = 2131427612;
        public static int tariffs_duration_format = 2131427613;
        public static int tariffs_empty = 2131427614;
        public static int tariffs_plan_format = 2131427615;
        public static int tariffs_select_button = 2131427616;
        public static int tariffs_title = 2131427617;
        public static int tariffs_yearly_hint = 2131427618;
        public static int telegram_not_opening = 2131427619;
        public static int time_hours_ago = 2131427621;
        public static int time_minutes_ago = 2131427622;
        public static int time_seconds_ago = 2131427623;
        public static int toast_already_connecting_or_connected = 2131427625;
        public static int toast_card_payment_soon = 2131427626;
        public static int toast_connect_failed = 2131427627;
        public static int toast_desktop_pairing_confirmed = 2131427628;
        public static int toast_disconnect_failed = 2131427629;
        public static int toast_emulator_warning = 2131427630;
        public static int toast_location_change_failed = 2131427631;
        public static int toast_operation_running = 2131427632;
        public static int toast_permission_denied = 2131427633;
        public static int toast_access_not_created = 2131427624;
        public static int toast_qr_empty = 2131427634;
        public static int toast_qr_not_dratazo_desktop = 2131427635;
        public static int toast_qr_scan_cancelled = 2131427636;
        public static int toast_qr_scanner_failed = 2131427637;
        public static int toast_wireguard_unavailable_emulator = 2131427638;
        public static int update_required_button = 2131427641;
        public static int update_required_description = 2131427642;
        public static int update_required_title = 2131427643;
        public static int vpn_button_connect = 2131427644;
        public static int vpn_button_disconnect = 2131427645;
        public static int vpn_button_get_access = 2131427646;
        public static int vpn_hint_connecting = 2131427647;
        public static int vpn_hint_disconnecting = 2131427648;
        public static int vpn_hint_get_access_first = 2131427649;
        public static int vpn_hint_subscription_required = 2131427650;
        public static int vpn_hint_tap_to_connect = 2131427651;
        public static int vpn_hint_tap_to_disconnect = 2131427652;
        public static int vpn_hint_wireguard_unavailable = 2131427653;
        public static int vpn_profile_auto = 2131427654;
        public static int vpn_profile_external_ip = 2131427655;
        public static int vpn_profile_internal_ip = 2131427656;
        public static int vpn_profile_load = 2131427657;
        public static int vpn_profile_location = 2131427658;
        public static int vpn_profile_ms = 2131427659;
        public static int vpn_profile_no_data = 2131427660;
        public static int vpn_profile_not_created = 2131427661;
        public static int vpn_profile_not_created_short = 2131427662;
        public static int vpn_profile_offline_note = 2131427663;
        public static int vpn_profile_ping = 2131427664;
        public static int vpn_profile_profile = 2131427665;
        public static int vpn_profile_ready = 2131427666;
        public static int vpn_profile_ready_offline = 2131427667;
        public static int vpn_profile_saved_on_device = 2131427668;
        public static int vpn_profile_server = 2131427669;
        public static int vpn_profile_status = 2131427670;
        public static int vpn_profile_title = 2131427671;
        public static int vpn_profile_update_failed = 2131427672;
        public static int vpn_state_connect_error = 2131427673;
        public static int vpn_state_connected = 2131427674;
        public static int vpn_state_connecting = 2131427675;
        public static int vpn_state_disconnect_error = 2131427676;
        public static int vpn_state_disconnected = 2131427677;
        public static int vpn_state_disconnecting = 2131427678;
        public static int vpn_state_unsupported = 2131427679;
        public static int vpn_state_waiting_permission = 2131427680;
        public static int vpn_status_connecting = 2131427681;
        public static int vpn_status_disconnecting = 2131427682;

        private string() {
        }
    }

    public static final class color {
        public static int black = 2130968578;
        public static int purple_200 = 2130968594;
        public static int purple_500 = 2130968595;
        public static int purple_700 = 2130968596;
        public static int teal_200 = 2130968597;
        public static int teal_700 = 2130968598;
        public static int white = 2130968601;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_VpnApp = 2131492873;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131099676;
        public static int ic_launcher_foreground = 2131099677;

        private drawable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;
        public static int network_security_config = 2131623938;

        private xml() {
        }
    }
}
