/*
 * Republishes the Android resource identifiers of this package's generated R class as public
 * static final int fields, with one nested class for each R resource type. Each field copies the R
 * field of the same name in the matching group, so a caller can write
 * MobileTicketingResources.StringResources.cancel where it would otherwise write R.string.cancel.
 * There are no methods and no shared mutable state. The only ordering is Java class
 * initialization: a nested class's fields are assigned when that nested class is first
 * initialized, independently of the other groups. The values are opaque IDs that must be resolved
 * through Android's Resources, Context or View APIs before use, and renaming or deleting a
 * resource makes the matching line here fail to compile.
 */
package it.vodafone.wallet.mobileticketing;

/** Quick access to resources. */
public final class MobileTicketingResources {
	
	/** Quick access to drawables. */
	public static final class DrawableResources {
		/**
		 * R is used without an import, so it resolves to the R class in this same package; if the
		 * generated R moved to another package, every initializer here would stop compiling. If
		 * R.drawable.loading is a compile-time constant, this field is one too and its number is
		 * inlined into callers; otherwise it is read when DrawableResources is first initialized.
		 */
		public static final int loading					                            = R.drawable.loading;
		public static final int vodafone												= R.drawable.vodafone;
		
		/**
		 * Holding one of these drawable IDs loads nothing. The drawable is loaded only when a
		 * caller passes the ID to a method such as View.setBackgroundResource or
		 * ContextCompat.getDrawable, and that happens again on every such call.
		 */
		public static final int bkg_action_bar											= R.drawable.bkg_action_bar;
		public static final int bkg_card												= R.drawable.bkg_card;
		public static final int bkg_card_bend_dark_grey									= R.drawable.bkg_card_bend_dark_grey;
		public static final int bkg_card_bend_grey										= R.drawable.bkg_card_bend_grey;
		public static final int bkg_card_bend_red										= R.drawable.bkg_card_bend_red;
		public static final int bkg_card_normal											= R.drawable.bkg_card_normal;
		public static final int bkg_card_pressed										= R.drawable.bkg_card_pressed;
		public static final int bkg_edit_text											= R.drawable.bkg_edit_text;
		public static final int bkg_grey_rect											= R.drawable.bkg_grey_rect;
		public static final int bkg_item_city_icon										= R.drawable.bkg_item_city_icon;
		public static final int bkg_red_pressed                                         = R.drawable.bkg_red_pressed;
		
		/**
		 * Each on/off and focused, pressed or disabled combination is a separate ID, and
		 * btn_checkbox is one more. No code here relates them to each other, so which one a widget
		 * shows is decided by the drawables themselves or by the code that uses them.
		 */
		public static final int btn_check_off_disabled									= R.drawable.btn_check_off_disabled;
		public static final int btn_check_off_disabled_focused							= R.drawable.btn_check_off_disabled_focused;
		public static final int btn_check_off_focused									= R.drawable.btn_check_off_focused;
		public static final int btn_check_off_normal									= R.drawable.btn_check_off_normal;
		public static final int btn_check_off_pressed									= R.drawable.btn_check_off_pressed;
		public static final int btn_check_on_disabled									= R.drawable.btn_check_on_disabled;
		public static final int btn_check_on_disabled_focused							= R.drawable.btn_check_on_disabled_focused;
		public static final int btn_check_on_focused									= R.drawable.btn_check_on_focused;
		public static final int btn_check_on_normal										= R.drawable.btn_check_on_normal;
		public static final int btn_check_on_pressed									= R.drawable.btn_check_on_pressed;
		/**
		 * btn_checkbox sits in the same flat list as its state variants, so callers must pick the
		 * field they need by name; there is no lookup by state in this class.
		 */
		public static final int btn_checkbox											= R.drawable.btn_checkbox;
		
		/**
		 * The generic button family has a base ID and four state variants, matching the primary
		 * family below field for field.
		 */
		public static final int btn_generic												= R.drawable.btn_generic;
		public static final int btn_generic_disabled									= R.drawable.btn_generic_disabled;
		public static final int btn_generic_focused										= R.drawable.btn_generic_focused;
		public static final int btn_generic_normal										= R.drawable.btn_generic_normal;
		public static final int btn_generic_pressed										= R.drawable.btn_generic_pressed;
		
		/**
		 * The primary family mirrors the generic one with the same four suffixes. A new state
		 * variant becomes reachable here only once a matching line is added to each family that
		 * needs it; adding the drawable file alone changes nothing in this class.
		 */
		public static final int btn_primary												= R.drawable.btn_primary;
		public static final int btn_primary_disabled									= R.drawable.btn_primary_disabled;
		public static final int btn_primary_focused										= R.drawable.btn_primary_focused;
		public static final int btn_primary_normal										= R.drawable.btn_primary_normal;
        public static final int btn_primary_pressed                                     = R.drawable.btn_primary_pressed;	

		/**
		 * The radio button IDs follow the same layout as the checkbox ones: a base ID followed by
		 * ten on/off and state combinations, each copied directly from R.drawable.
		 */
		public static final int btn_radio												= R.drawable.btn_radio;
		public static final int btn_radio_off_disabled									= R.drawable.btn_radio_off_disabled;
		public static final int btn_radio_off_disabled_focused							= R.drawable.btn_radio_off_disabled_focused;
		public static final int btn_radio_off_focused									= R.drawable.btn_radio_off_focused;
		public static final int btn_radio_off_normal									= R.drawable.btn_radio_off_normal;
		public static final int btn_radio_off_pressed									= R.drawable.btn_radio_off_pressed;
		public static final int btn_radio_on_disabled									= R.drawable.btn_radio_on_disabled;
		public static final int btn_radio_on_disabled_focused							= R.drawable.btn_radio_on_disabled_focused;
		public static final int btn_radio_on_focused									= R.drawable.btn_radio_on_focused;
		public static final int btn_radio_on_normal										= R.drawable.btn_radio_on_normal;
		public static final int btn_radio_on_pressed									= R.drawable.btn_radio_on_pressed;
		
		/**
		 * Icon IDs are ordinary drawable IDs here, kept in alphabetical order like the rest.
		 * ic_launcher in this list has no link to any icon the manifest declares; it is just the
		 * R.drawable value of that name.
		 */
		public static final int ic_add													= R.drawable.ic_add;
		public static final int ic_bus													= R.drawable.ic_bus;
		public static final int ic_card_big												= R.drawable.ic_card_big;
		public static final int ic_card_normal											= R.drawable.ic_card_normal;
		public static final int ic_city													= R.drawable.ic_city;
		public static final int ic_delete												= R.drawable.ic_delete;
		public static final int ic_launcher												= R.drawable.ic_launcher;
		public static final int ic_location												= R.drawable.ic_location;
        public static final int ic_menu_download                                        = R.drawable.ic_menu_download;
		public static final int ic_nfc													= R.drawable.ic_nfc;
		public static final int ic_parking												= R.drawable.ic_parking;
		public static final int ic_switch_sms											= R.drawable.ic_switch_sms;
		public static final int ic_switch_to_info										= R.drawable.ic_switch_to_info;
		/**
		 * This line is indented differently from its neighbours, but it is initialized exactly
		 * like them.
		 */
		public static final int ic_switch_to_sms											= R.drawable.ic_switch_to_sms;
		public static final int ic_ticket_default										= R.drawable.ic_ticket_default;
		public static final int ic_time													= R.drawable.ic_time;
		public static final int ic_wallet												= R.drawable.ic_wallet;

        /**
         * These notification drawables are mirrored like the app's own drawables. Any resource
         * that reaches R.drawable, wherever it is declared, compiles here; if its source stops
         * supplying it, the matching line fails to compile.
         */
        public static final int notification_action_background                          = R.drawable.notification_action_background;
        public static final int notification_bg                                         = R.drawable.notification_bg;
        public static final int notification_bg_low                                     = R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal                             = R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed                             = R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal                                  = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed                          = R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background                            = R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg                           = R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg                       = R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg                                    = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg                       = R.drawable.notify_panel_notification_icon_bg;
        public static final int progress_red                                            = R.drawable.progress_red;
        /**
         * shadow and its four side variants are separate IDs; code that draws a shadow for a given
         * side must choose the field itself, as nothing here maps a direction to an ID.
         */
        public static final int shadow                                                  = R.drawable.shadow;
        public static final int shadow_bottom                                           = R.drawable.shadow_bottom;
        public static final int shadow_left                                             = R.drawable.shadow_left;
        public static final int shadow_right                                            = R.drawable.shadow_right;
        public static final int shadow_top                                              = R.drawable.shadow_top;
		/**
		 * splash_logo is an ID like the others; the image is only decoded when a caller resolves
		 * it, for example through an ImageView.setImageResource call.
		 */
		public static final int splash_logo												= R.drawable.splash_logo;
		
		/**
		 * The textfield IDs come one per visual state. Only the resource values decide how they
		 * look, so a new state needs both a drawable resource and a line here.
		 */
		public static final int textfield_disabled										= R.drawable.textfield_disabled;
		public static final int textfield_error_normal									= R.drawable.textfield_error_normal;
		public static final int textfield_focused										= R.drawable.textfield_focused;
		public static final int textfield_normal										= R.drawable.textfield_normal;
		public static final int textfield_pressed										= R.drawable.textfield_pressed;
	}
	
	/** Quick access to dimensions. */
	public static final class DimenResources {
		/**
		 * A dimension ID is resolved through Resources. getDimension returns the value scaled to
		 * pixels as a float, getDimensionPixelOffset truncates it, and getDimensionPixelSize
		 * rounds it and raises any non-zero result to at least one pixel. For example, a 3dp value
		 * at density 1.5 gives 4.5, which becomes 4 through getDimensionPixelOffset and 5 through
		 * getDimensionPixelSize.
		 */
		public static final int card_cornerRadius										= R.dimen.card_cornerRadius;
        /**
         * card_shadowDepth is, like every field in this group, the ID of the dimension and not the
         * dimension itself; using the int directly as a pixel count would give a meaningless size.
         */
        public static final int card_shadowDepth                                        = R.dimen.card_shadowDepth;

		/**
		 * The compat_ dimensions are mirrored with the same naming as their R entries, so any
		 * rename in R needs the same rename here.
		 */
		public static final int compat_button_inset_horizontal_material					= R.dimen.compat_button_inset_horizontal_material;
		public static final int compat_button_inset_vertical_material					= R.dimen.compat_button_inset_vertical_material;
		public static final int compat_button_padding_horizontal_material				= R.dimen.compat_button_padding_horizontal_material;
		public static final int compat_button_padding_vertical_material					= R.dimen.compat_button_padding_vertical_material;
		public static final int compat_control_corner_material							= R.dimen.compat_control_corner_material;
		public static final int compat_notification_large_icon_max_height				= R.dimen.compat_notification_large_icon_max_height;
		public static final int compat_notification_large_icon_max_width				= R.dimen.compat_notification_large_icon_max_width;
		
		/**
		 * The names large and normal say nothing reliable about the sizes. Only the resource
		 * values decide which divider is thicker, and this class holds no values.
		 */
		public static final int dividerHeight_large										= R.dimen.dividerHeight_large;
		public static final int dividerHeight_normal									= R.dimen.dividerHeight_normal;
		
		/**
		 * Icon size IDs are separate from the drawable IDs above. A caller that sizes an icon
		 * resolves one of these with getDimensionPixelSize and loads the image from
		 * DrawableResources on its own.
		 */
		public static final int icon_city_normal										= R.dimen.icon_city_normal;
		public static final int icon_company_normal										= R.dimen.icon_company_normal;
		public static final int icon_company_small										= R.dimen.icon_company_small;
		public static final int icon_history											= R.dimen.icon_history;
		public static final int icon_location											= R.dimen.icon_location;
		public static final int icon_nfc												= R.dimen.icon_nfc;
		public static final int icon_switchSms											= R.dimen.icon_switchSms;
		public static final int icon_ticket												= R.dimen.icon_ticket;
		
		/**
		 * mainBanner_height is a single dimension ID; screen-specific values, if any exist, are
		 * chosen by Android when the ID is resolved against the current configuration, not by this
		 * field.
		 */
		public static final int mainBanner_height										= R.dimen.mainBanner_height;
		
		/**
		 * These notification dimensions are mirrored one for one from R.dimen, and nothing here
		 * applies them to a notification. The value returned depends on the configuration in
		 * effect when the ID is resolved.
		 */
		public static final int notification_action_icon_size							= R.dimen.notification_action_icon_size;
        public static final int notification_action_text_size                           = R.dimen.notification_action_text_size;
		public static final int notification_big_circle_margin							= R.dimen.notification_big_circle_margin;
		public static final int notification_content_margin_start						= R.dimen.notification_content_margin_start;
		public static final int notification_large_icon_height							= R.dimen.notification_large_icon_height;
		public static final int notification_large_icon_width							= R.dimen.notification_large_icon_width;
		public static final int notification_main_column_padding_top					= R.dimen.notification_main_column_padding_top;
		public static final int notification_media_narrow_margin						= R.dimen.notification_media_narrow_margin;
		public static final int notification_right_icon_size							= R.dimen.notification_right_icon_size;
		public static final int notification_right_side_padding_top						= R.dimen.notification_right_side_padding_top;
		public static final int notification_small_icon_background_padding				= R.dimen.notification_small_icon_background_padding;
		public static final int notification_small_icon_size_as_large					= R.dimen.notification_small_icon_size_as_large;
		public static final int notification_subtext_size								= R.dimen.notification_subtext_size;
		public static final int notification_top_pad									= R.dimen.notification_top_pad;
		public static final int notification_top_pad_large_text							= R.dimen.notification_top_pad_large_text;

		/**
		 * There are seven padding IDs, but the field order and names guarantee no ordering of
		 * sizes. Code must not assume that padding_veryLarge exceeds padding_large; only the
		 * resource values decide that.
		 */
		public static final int padding_large											= R.dimen.padding_large;
		public static final int padding_normal											= R.dimen.padding_normal;
		public static final int padding_small											= R.dimen.padding_small;
		public static final int padding_veryLarge										= R.dimen.padding_veryLarge;
		public static final int padding_verySmall										= R.dimen.padding_verySmall;
		public static final int padding_veryVeryLarge									= R.dimen.padding_veryVeryLarge;
        public static final int padding_veryVerySmall                                   = R.dimen.padding_veryVerySmall;

		/**
		 * preferenceRow_height is resolved like any other dimension. A layout that needs whole
		 * pixels should read it with getDimensionPixelSize, so that a small non-zero height never
		 * rounds down to zero.
		 */
		public static final int preferenceRow_height                                    = R.dimen.preferenceRow_height;

		/**
		 * The four subtitle_ dimensions are separate IDs, and nothing here ties them together;
		 * each must be resolved on its own.
		 */
		public static final int subtitle_corner_radius									= R.dimen.subtitle_corner_radius;
		public static final int subtitle_outline_width									= R.dimen.subtitle_outline_width;
		public static final int subtitle_shadow_offset									= R.dimen.subtitle_shadow_offset;
		public static final int subtitle_shadow_radius									= R.dimen.subtitle_shadow_radius;
		
		/**
		 * Text size IDs are normally applied as setTextSize(TypedValue.COMPLEX_UNIT_PX,
		 * resources.getDimension(id)). Passing the ID to setTextSize(float) would treat its large
		 * number as a size in scaled pixels and produce enormous text, with no error.
		 */
		public static final int text_large												= R.dimen.text_large;
		public static final int text_normal												= R.dimen.text_normal;
		public static final int text_small												= R.dimen.text_small;
	}
	
	/** Quick access to colors. */
	public static final class ColorResources {
		/**
		 * A color ID is not an ARGB value. ContextCompat.getColor(context, ColorResources.black)
		 * returns the packed color, while passing the ID straight to setTextColor(int) or
		 * setBackgroundColor(int) would treat its bits as a color and silently paint the wrong
		 * one.
		 */
		public static final int black													= R.color.black;
		public static final int grey33													= R.color.grey33;
		public static final int grey66													= R.color.grey66;
		public static final int grey99													= R.color.grey99;
		public static final int greyAF													= R.color.greyAF;
		public static final int greyCC													= R.color.greyCC;
		public static final int greyEB													= R.color.greyEB;
		public static final int greyF4													= R.color.greyF4;

		/**
		 * The red group is resolved the same way as the greys. text_color_red is mirrored like a
		 * plain color; if its resource were a color state list, it would have to be read with
		 * getColorStateList instead.
		 */
		public static final int darkRed													= R.color.darkRed;
		public static final int red														= R.color.red;
		public static final int text_color_red											= R.color.text_color_red;

		/**
		 * The light blue IDs are independent entries, and only their resource values decide
		 * whether light_blue_darker is actually darker.
		 */
		public static final int light_blue                                              = R.color.light_blue;
		public static final int light_blue_darker                                       = R.color.light_blue_darker;
		public static final int light_blue_selected                                     = R.color.light_blue_selected;
		/**
		 * These notification and material colors are copied like the app's own colors, so they are
		 * reachable only through ColorResources or R.color and resolved through the same calls.
		 */
		public static final int notification_action_color_filter                        = R.color.notification_action_color_filter;
		public static final int notification_icon_bg_color                              = R.color.notification_icon_bg_color;
		public static final int notification_material_background_media_default_color    = R.color.notification_material_background_media_default_color;
		public static final int primary_text_default_material_dark                      = R.color.primary_text_default_material_dark;
		public static final int ripple_material_light                                   = R.color.ripple_material_light;
		public static final int secondary_text_default_material_dark                    = R.color.secondary_text_default_material_dark;
		public static final int secondary_text_default_material_light                   = R.color.secondary_text_default_material_light;

		/**
		 * white closes the color group, and its alignment differs only in whitespace. Like every
		 * field in this group, it must be resolved before use.
		 */
		public static final int white                                               = R.color.white;

	}
	
	/** Quick access to arrays. */
	public static final class ArrayResources {
		/**
		 * getStringArray(ArrayResources.pref_geolocation_entries) returns the String[] stored in
		 * the resource.
		 */
		public static final int pref_geolocation_entries								= R.array.pref_geolocation_entries;
		/**
		 * This is a second, independent array ID. Any code that pairs an entry with a value by
		 * position depends on the two resource arrays keeping the same length and order, and
		 * nothing in this class checks that.
		 */
		public static final int pref_geolocation_entry_values							= R.array.pref_geolocation_entry_values;
	}
	
	/** Quick access to strings. */
	public static final class StringResources {
		/**
		 * A string ID is resolved with getString(id) or passed to TextView.setText(int), which
		 * resolves it itself. Turning the ID into text with String.valueOf and showing that would
		 * display the number instead of the message.
		 */
		public static final int about													= R.string.about;
		public static final int accept													= R.string.accept;
		public static final int always_ask_when_start									= R.string.always_ask_when_start;
		/**
		 * app_name is just the ID of a string. The text shown for it is chosen by the device
		 * locale when it is resolved, so the same field can give a different string in another
		 * language.
		 */
		public static final int app_name												= R.string.app_name;
		public static final int are_you_sure_to_delete_ticket							= R.string.are_you_sure_to_delete_ticket;
		public static final int back													= R.string.back;
		public static final int cancel													= R.string.cancel;
		public static final int cannot_check_updates_try_again_later					= R.string.cannot_check_updates_try_again_later;
		public static final int check_field												= R.string.check_field;
		public static final int checking_transaction									= R.string.checking_transaction;
		public static final int cities													= R.string.cities;
		public static final int close													= R.string.close;
		public static final int code													= R.string.code;
		public static final int confirm													= R.string.confirm;
		public static final int connect_to_internet_to_download_the_cities				= R.string.connect_to_internet_to_download_the_cities;
		public static final int data_may_be_out_of_date									= R.string.data_may_be_out_of_date;
		public static final int date													= R.string.date;
		public static final int decline													= R.string.decline;
		public static final int delete													= R.string.delete;
		public static final int delete_ticket											= R.string.delete_ticket;
		public static final int delete_ticket_before_buy_new_one						= R.string.delete_ticket_before_buy_new_one;
		public static final int do_you_want_to_confirm_the_purchase						= R.string.do_you_want_to_confirm_the_purchase;
		public static final int do_you_want_to_recharge									= R.string.do_you_want_to_recharge;
		public static final int download												= R.string.download;
		public static final int download_update                                         = R.string.download_update;
		public static final int duration												= R.string.duration;
		public static final int emitted													= R.string.emitted;
		public static final int enable_geolocation										= R.string.enable_geolocation;
		public static final int error_generic											= R.string.error_generic;
		public static final int error_getting_your_location								= R.string.error_getting_your_location;
		public static final int error_missing_permissions								= R.string.error_missing_permissions;
		public static final int error_sending_request_to_hicredits						= R.string.error_sending_request_to_hicredits;
		public static final int error_sending_sms                                       = R.string.error_sending_sms;
		public static final int expired													= R.string.expired;
		public static final int geolocation												= R.string.geolocation;
		public static final int geolocation_description									= R.string.geolocation_description;
		public static final int import_sms_tickets                                      = R.string.import_sms_tickets;
		public static final int info													= R.string.info;
		public static final int information												= R.string.information;
		public static final int intro													= R.string.intro;
		public static final int iva														= R.string.iva;
		public static final int loading_cities											= R.string.loading_cities;
		public static final int loading_purchased_tickets                               = R.string.loading_purchased_tickets;
		public static final int locate													= R.string.locate;
		public static final int location_services_disabled								= R.string.location_services_disabled;
		public static final int mandatory_update_text									= R.string.mandatory_update_text;
		public static final int menu_download_wallet									= R.string.menu_download_wallet;
        public static final int mobilepay                                               = R.string.mobilepay;
		public static final int no														= R.string.no;
		public static final int no_ticket_found											= R.string.no_ticket_found;
		public static final int optional_update_text									= R.string.optional_update_text;
		public static final int parking													= R.string.parking;
		public static final int parking_ticket											= R.string.parking_ticket;
		/**
		 * prefs_geolocation_default_value and prefs_geolocation_key are string IDs like the rest.
		 * Any code that uses their text as a SharedPreferences key or default must resolve them
		 * with getString first; using the int itself as a key would address a different entry.
		 */
		public static final int prefs_geolocation_default_value							= R.string.prefs_geolocation_default_value;
		public static final int prefs_geolocation_key									= R.string.prefs_geolocation_key;
		public static final int price													= R.string.price;
		/**
		 * getString(id, args) formats the text with String.format rules, filling any placeholders
		 * and ignoring extra arguments. Calling it with too few arguments for the placeholders
		 * throws at run time, not at compile time.
		 */
		public static final int price_euro												= R.string.price_euro;
		public static final int proceed													= R.string.proceed;
		public static final int purchase												= R.string.purchase;
		public static final int purchase_confirm										= R.string.purchase_confirm;
		public static final int purchase_insufficient_credit							= R.string.purchase_insufficient_credit;
		public static final int purchase_ticket											= R.string.purchase_ticket;
		public static final int read_more												= R.string.read_more;
		public static final int reduce													= R.string.reduce;
		public static final int refreshing												= R.string.refreshing;
		public static final int remember_choice											= R.string.remember_choice;
		public static final int select_payment_method									= R.string.select_payment_method;
		public static final int sender													= R.string.sender;
		public static final int sending_sms												= R.string.sending_sms;
		public static final int settings												= R.string.settings;
		public static final int sms														= R.string.sms;
        public static final int sms_request_sent                                        = R.string.sms_request_sent;
        public static final int status_bar_notification_info_overflow                   = R.string.status_bar_notification_info_overflow;
		public static final int sync_purchased_ticket_sms								= R.string.sync_purchased_ticket_sms;
		public static final int sync_purchased_ticket_sms_description					= R.string.sync_purchased_ticket_sms_description;
		public static final int terms_and_conditions									= R.string.terms_and_conditions;
		public static final int this_ticket_is_not_available							= R.string.this_ticket_is_not_available;
		/**
		 * ticket_duration_minutes follows the same rule: the number shown is supplied by the
		 * caller's format arguments, never by the ID.
		 */
		public static final int ticket_duration_minutes									= R.string.ticket_duration_minutes;
		public static final int ticket_generic_title									= R.string.ticket_generic_title;
		/**
		 * This name runs past the alignment column but is initialized like every other field, and
		 * it must keep exactly the R spelling to compile.
		 */
		public static final int ticket_removed_to_delete_ticket_remove_it_from_your_sms_inbox =  R.string.ticket_removed_to_delete_ticket_remove_it_from_your_sms_inbox;
		public static final int ticket_sms_have_been_deleted_remove_them				= R.string.ticket_sms_have_been_deleted_remove_them;
		public static final int ticket_syncronization									= R.string.ticket_syncronization;
		public static final int too_many_tickets										= R.string.too_many_tickets;
		public static final int transport												= R.string.transport;
		public static final int transport_ticket										= R.string.transport_ticket;
		public static final int undo													= R.string.undo;
        public static final int update_title                                            = R.string.update_title;
		public static final int updating_ticket_list									= R.string.updating_ticket_list;
		public static final int vodafone_smartpass										= R.string.vodafone_smartpass;
		public static final int waiting_for_sms_confirmation                            = R.string.waiting_for_sms_confirmation;
        public static final int wallet_download_button                                  = R.string.wallet_download_button;
        public static final int wallet_mandatory_not_found_message                      = R.string.wallet_mandatory_not_found_message;
        public static final int wallet_mandatory_not_found_title                        = R.string.wallet_mandatory_not_found_title;
        public static final int wallet_not_found_message                                = R.string.wallet_not_found_message;
        public static final int wallet_not_found_title                                  = R.string.wallet_not_found_title;
        public static final int wallet_skip_button                                      = R.string.wallet_skip_button;
        public static final int wallet_splash                                           = R.string.wallet_splash;
        /**
         * warning is mirrored like every other string; only its spacing differs, which has no
         * effect on the value.
         */
        public static final int warning												    = R.string.warning;
		public static final int yes														= R.string.yes;
		public static final int you_are_offline											= R.string.you_are_offline;
	}
	
	/** Quick access to integers. */
	public static final class IntegerResources {
		/**
		 * getInteger(id) returns the number stored in the resource. The field itself is neither an
		 * alpha, a count nor a duration, so passing it directly to a method such as
		 * Animator.setDuration would use the ID's own large number instead.
		 */
		public static final int cancel_button_image_alpha								= R.integer.cancel_button_image_alpha;
		/**
		 * card_slide_duration, open_card_duration and row_collapse_duration are separate IDs.
		 * Their units come only from how the caller uses the resolved values, since this class
		 * records no units.
		 */
		public static final int card_slide_duration										= R.integer.card_slide_duration;
		/**
		 * column_count_cities_fragment is resolved against the current configuration each time it
		 * is read, so the count may differ between screens if the resource defines qualified
		 * values.
		 */
		public static final int column_count_cities_fragment							= R.integer.column_count_cities_fragment;
		public static final int open_card_duration										= R.integer.open_card_duration;
		public static final int row_collapse_duration									= R.integer.row_collapse_duration;
		public static final int status_bar_notification_info_maxnum                     = R.integer.status_bar_notification_info_maxnum;
    }
	
	/** Quick access to layouts. */
	public static final class LayoutResources {
		/**
		 * Layout IDs are passed to setContentView or LayoutInflater.inflate(id, parent,
		 * attachToRoot). The view IDs in IdResources exist only inside a hierarchy inflated from a
		 * layout that declares them, so a layout must be inflated before its views are looked up.
		 */
		public static final int activity_credit_card_purchase							= R.layout.activity_credit_card_purchase;
		public static final int activity_home											= R.layout.activity_home;
		public static final int activity_purchase_ticket								= R.layout.activity_purchase_ticket;
		public static final int activity_setting                                        = R.layout.activity_setting;
		public static final int activity_splash                                         = R.layout.activity_splash;
		public static final int activity_terms											= R.layout.activity_terms;
		public static final int activity_ticket_list									= R.layout.activity_ticket_list;
		/**
		 * The dialog layouts are plain layout IDs. Building a dialog from one still needs a caller
		 * that inflates it and finds its views through the matching IdResources fields.
		 */
		public static final int dialog_list_preference                                  = R.layout.dialog_list_preference;
		public static final int dialog_remove_deleted_tickets							= R.layout.dialog_remove_deleted_tickets;
		public static final int dialog_single_button									= R.layout.dialog_single_button;
		public static final int dialog_ticket											= R.layout.dialog_ticket;
		public static final int dialog_two_buttons										= R.layout.dialog_two_buttons;
		public static final int fragment_cities											= R.layout.fragment_cities;
		public static final int fragment_ticket_list									= R.layout.fragment_ticket_list;
		public static final int fragment_tickets_purchased                              = R.layout.fragment_tickets_purchased;
		public static final int item_city												= R.layout.item_city;
		public static final int menu_progress_spinner									= R.layout.menu_progress_spinner;
        /**
         * These notification layouts are mirrored one for one like the app's own layouts, in
         * alphabetical order, with no grouping beyond the shared prefix.
         */
        public static final int notification_action                                     = R.layout.notification_action;
        public static final int notification_action_tombstone                           = R.layout.notification_action_tombstone;
        public static final int notification_media_action                               = R.layout.notification_media_action;
        public static final int notification_media_cancel_action                        = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media                         = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom                  = R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow                  = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom           = R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big                        = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group                        = R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media                       = R.layout.notification_template_lines_media;
        public static final int notification_template_media                             = R.layout.notification_template_media;
        public static final int notification_template_media_custom                      = R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer                  = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time                         = R.layout.notification_template_part_time;
        /**
         * The row_ layouts are mirrored the same way; if one of them is inflated once per list
         * item, that choice belongs to the calling code, not to this class.
         */
        public static final int row_list_preference														= R.layout.row_list_preference;
        public static final int row_purchased_ticket                                    = R.layout.row_purchased_ticket;
		public static final int row_ticket																= R.layout.row_ticket;
		public static final int row_user_info															= R.layout.row_user_info;
        /**
         * The widget_ layouts close the group. Like all other layout IDs, each one must match an
         * R.layout entry exactly or the class stops compiling.
         */
        public static final int widget_about_dialog_preference                          = R.layout.widget_about_dialog_preference;
        public static final int widget_list_preference                                  = R.layout.widget_list_preference;
	}
	
	/** Quick access to styles. */
	public static final class StyleResources {
		/**
		 * StyleResources.settings, XmlResources.settings and StringResources.settings share a
		 * simple name but come from different R groups, so they are distinct IDs. Callers must
		 * name the nested class to get the one they mean.
		 */
		public static final int																							settings													= R.style.settings;
	}
	
	/** Quick access to xml resources. */
	public static final class XmlResources {
		/**
		 * An XML resource ID is opened with Resources.getXml, which returns an XmlResourceParser.
		 * The caller walks the parser events and should close it when done; holding the ID alone
		 * opens nothing.
		 */
		public static final int defaulttickets = R.xml.defaulttickets;
		/**
		 * This settings is the XML entry. Passing StyleResources.settings or
		 * StringResources.settings where this ID is expected would compile, because all three are
		 * plain ints, but would resolve the wrong resource.
		 */
		public static final int settings = R.xml.settings;
	}
	
	/** Quick access to XML menus. */
	public static final class MenuResources {
		/**
		 * A menu ID is given to MenuInflater.inflate together with the Menu to fill. The items it
		 * adds carry IDs that appear in IdResources, such as the action_ entries below.
		 */
		public static final int actionbar												= R.menu.actionbar;
	}
	
	/** Quick access to IDs. */
	public static final class IdResources {
		/**
		 * View IDs are found with findViewById on a view or activity, and the search covers only
		 * that hierarchy. An ID that exists in R can therefore still return null when looked up in
		 * a layout that does not declare it. Resource IDs are assigned by the build and can change
		 * between builds, and 0 is never assigned, so these values must not be persisted.
		 */
		public static final int action0                                                 = R.id.action0;
		public static final int action_container                                        = R.id.action_container;
		public static final int action_divider                                          = R.id.action_divider;
		public static final int action_download                                         = R.id.action_download;
		public static final int action_image                                            = R.id.action_image;
		public static final int action_info                                             = R.id.action_info;
		public static final int action_locate                                           = R.id.action_locate;
		public static final int action_refresh                                          = R.id.action_refresh;
		public static final int action_settings                                         = R.id.action_settings;
		public static final int action_text                                             = R.id.action_text;
		public static final int actions                                                 = R.id.actions;
		/**
		 * async, blocking, bottom and the other short names in this group are R.id entries like
		 * the view IDs and are mirrored without any added meaning.
		 */
		public static final int async                                                   = R.id.async;
		public static final int blocking                                                = R.id.blocking;
		public static final int bottom                                                  = R.id.bottom;
		/**
		 * The part after the underscore is only part of the name; the value is whatever R.id
		 * assigns. An ID is unique within R but may be declared in several layouts, so the suffix
		 * does not restrict where the ID can be found.
		 */
		public static final int btnAccept_termsActivity									= R.id.btnAccept_termsActivity;
		public static final int btnAdd_purchasedTicketRow                               = R.id.btnAdd_purchasedTicketRow;
		public static final int btnBack_purchaseTicketActivity							= R.id.btnBack_purchaseTicketActivity;
		public static final int btnDecline_termsActivity								= R.id.btnDecline_termsActivity;
		public static final int btnLeft_twoButtonsDialog								= R.id.btnLeft_twoButtonsDialog;
		public static final int btnNo_removeDeletedTicketsDialog						= R.id.btnNo_removeDeletedTicketsDialog;
		public static final int btnPurchase_purchaseTicketActivity						= R.id.btnPurchase_purchaseTicketActivity;
		public static final int btnRemove_purchasedTicketRow                            = R.id.btnRemove_purchasedTicketRow;
		public static final int btnRight_twoButtonsDialog								= R.id.btnRight_twoButtonsDialog;
		public static final int btnSwitchToInfo_ticketDialog							= R.id.btnSwitchToInfo_ticketDialog;
		public static final int btnSwitchToSms_ticketDialog								= R.id.btnSwitchToSms_ticketDialog;
		public static final int btnYes_removeDeletedTicketsDialog						= R.id.btnYes_removeDeletedTicketsDialog;
		public static final int btn_singleButtonDialog									= R.id.btn_singleButtonDialog;
		public static final int btn_ticketDialog										= R.id.btn_ticketDialog;
		public static final int cancel_action                                           = R.id.cancel_action;
		public static final int chkRememberChoice_removeDeletedTicketsDialog			= R.id.chkRememberChoice_removeDeletedTicketsDialog;
		public static final int chronometer                                             = R.id.chronometer;
		public static final int end                                                     = R.id.end;
		public static final int end_padder                                              = R.id.end_padder;
		public static final int etUserInfo_userInfoRow                                  = R.id.etUserInfo_userInfoRow;
		public static final int forever                                                 = R.id.forever;
		public static final int gridCities_citiesFragment								= R.id.gridCities_citiesFragment;
		public static final int hsvLayer_homeActivity                                   = R.id.hsvLayer_homeActivity;
		/**
		 * icon and icon_group, like other short IDs, may be declared by several layouts. Which
		 * view a lookup returns depends on the hierarchy being searched.
		 */
		public static final int icon                                                    = R.id.icon;
		public static final int icon_group                                              = R.id.icon_group;
		public static final int imgAd_ticketDialog										= R.id.imgAd_ticketDialog;
		public static final int imgAdd_ticketRow                                        = R.id.imgAdd_ticketRow;
		public static final int imgBanner_citiesFragment								= R.id.imgBanner_citiesFragment;
		public static final int imgBanner_ticketListActivity							= R.id.imgBanner_ticketListActivity;
		public static final int imgBrand_cityItem										= R.id.imgBrand_cityItem;
		public static final int imgBrand_purchasedTicketRow                             = R.id.imgBrand_purchasedTicketRow;
		public static final int imgCompany_purchaseTicketActivity						= R.id.imgCompany_purchaseTicketActivity;
		public static final int imgCompany_ticketDialog									= R.id.imgCompany_ticketDialog;
		public static final int imgCompany_ticketListFragment							= R.id.imgCompany_ticketListFragment;
		public static final int imgHistory_cityItem										= R.id.imgHistory_cityItem;
		public static final int imgLocation_cityItem									= R.id.imgLocation_cityItem;
		public static final int imgNfc_purchasedTicketRow                               = R.id.imgNfc_purchasedTicketRow;
		public static final int imgPic_twoButtonsDialog									= R.id.imgPic_twoButtonsDialog;
		public static final int imgTicket_ticketRow										= R.id.imgTicket_ticketRow;
		public static final int info                                                    = R.id.info;
		public static final int italic                                                  = R.id.italic;
		public static final int left                                                    = R.id.left;
		public static final int line1                                                   = R.id.line1;
		public static final int line3                                                   = R.id.line3;
		public static final int lstTickets_ticketListFragment							= R.id.lstTickets_ticketListFragment;
		public static final int lytAd_ticketDialog										= R.id.lytAd_ticketDialog;
		public static final int lytBend_cityItem										= R.id.lytBend_cityItem;
		public static final int lytBottom_termsActivity									= R.id.lytBottom_termsActivity;
        public static final int lytCard_itemCity                                        = R.id.lytCard_itemCity;
        public static final int lytCompany_ticketDialog									= R.id.lytCompany_ticketDialog;
		public static final int lytCompany_ticketListFragment                           = R.id.lytCompany_ticketListFragment;
		public static final int lytDescriptionLong_ticketDialog							= R.id.lytDescriptionLong_ticketDialog;
		public static final int lytDescriptionShort_ticketDialog						= R.id.lytDescriptionShort_ticketDialog;
		public static final int lytDescription_purchaseTicketActivity					= R.id.lytDescription_purchaseTicketActivity;
		public static final int lytFooter_purchaseTicketActivity						= R.id.lytFooter_purchaseTicketActivity;
		public static final int lytGridInfo_ticketDialog                                = R.id.lytGridInfo_ticketDialog;
		public static final int lytIcons_purchasedTicketRow                             = R.id.lytIcons_purchasedTicketRow;
		public static final int lytInfoLabels_ticketDialog								= R.id.lytInfoLabels_ticketDialog;
		public static final int lytInfoValues_ticketDialog								= R.id.lytInfoValues_ticketDialog;
		public static final int lytInfo_ticketDialog									= R.id.lytInfo_ticketDialog;
		public static final int lytLoading_citiesFragment								= R.id.lytLoading_citiesFragment;
		public static final int lytLoading_ticketsPurchasedFragment                     = R.id.lytLoading_ticketsPurchasedFragment;
		public static final int lytName_ticketDialog                                    = R.id.lytName_ticketDialog;
		public static final int lytRoot_ticketListActivity								= R.id.lytRoot_ticketListActivity;
		public static final int lytSms_ticketDialog										= R.id.lytSms_ticketDialog;
		/**
		 * The double underscore is part of the R name and must be kept exactly as it is; with a
		 * single underscore the initializer would match no R field and fail to compile.
		 */
		public static final int lytUserInfoList__purchaseTicketActivity					= R.id.lytUserInfoList__purchaseTicketActivity;
		public static final int media_actions                                           = R.id.media_actions;
		public static final int none                                                    = R.id.none;
		public static final int normal                                                  = R.id.normal;
		public static final int notification_background                                 = R.id.notification_background;
		public static final int notification_main_column                                = R.id.notification_main_column;
		public static final int notification_main_column_container                      = R.id.notification_main_column_container;
		public static final int pager_homeActivity										= R.id.pager_homeActivity;
		public static final int pager_ticketListActivity								= R.id.pager_ticketListActivity;
		public static final int progressLoading_creditCardPurchaseActivity				= R.id.progressLoading_creditCardPurchaseActivity;
		public static final int progressTickets_ticketsPurchasedFragment                = R.id.progressTickets_ticketsPurchasedFragment;
		public static final int progressUrlLoad_creditCardPurchaseActivity				= R.id.progressUrlLoad_creditCardPurchaseActivity;
		public static final int radioEntry_listPreferenceRow                            = R.id.radioEntry_listPreferenceRow;
		public static final int radioGroupPaymentType_purchaseTicketActivity            = R.id.radioGroupPaymentType_purchaseTicketActivity;
		public static final int radioMobilePay_purchaseTicketActivity					= R.id.radioMobilePay_purchaseTicketActivity;
		public static final int radioSmartPass_purchaseTicketActivity					= R.id.radioSmartPass_purchaseTicketActivity;
        public static final int right                                                   = R.id.right;
		public static final int right_icon                                              = R.id.right_icon;
		public static final int right_side                                              = R.id.right_side;
		public static final int scrInfo_ticketDialog                                    = R.id.scrInfo_ticketDialog;
		public static final int spaceLeft_homeActivity                                  = R.id.spaceLeft_homeActivity;
		public static final int spaceRight_homeActivity									= R.id.spaceRight_homeActivity;
		public static final int start                                                   = R.id.start;
		public static final int status_bar_latest_event_content                         = R.id.status_bar_latest_event_content;
		public static final int tabStrip_homeActivity                                   = R.id.tabStrip_homeActivity;
		public static final int tabStrip_ticketListActivity				                = R.id.tabStrip_ticketListActivity;
		/**
		 * The tag_ entries are ordinary R.id values. Any R.id value is also accepted as the key of
		 * View.setTag(int, Object), but this class sets or reads no tags.
		 */
		public static final int tag_transition_group                                    = R.id.tag_transition_group;
		public static final int tag_unhandled_key_event_manager                         = R.id.tag_unhandled_key_event_manager;
		public static final int tag_unhandled_key_listeners                             = R.id.tag_unhandled_key_listeners;
		public static final int text                                                    = R.id.text;
		public static final int text2                                                   = R.id.text2;
		public static final int time                                                    = R.id.time;
		public static final int title                                                   = R.id.title;
		public static final int top                                                     = R.id.top;
		public static final int tvAd_ticketDialog										= R.id.tvAd_ticketDialog;
		public static final int tvCity_cityItem											= R.id.tvCity_cityItem;
		public static final int tvCompanyUrl_ticketDialog								= R.id.tvCompanyUrl_ticketDialog;
		public static final int tvCompany_purchaseTicketActivity						= R.id.tvCompany_purchaseTicketActivity;
		public static final int tvCompany_ticketDialog									= R.id.tvCompany_ticketDialog;
		public static final int tvCompany_ticketListFragment							= R.id.tvCompany_ticketListFragment;
		public static final int tvDescriptionLong_ticketDialog							= R.id.tvDescriptionLong_ticketDialog;
		public static final int tvDescriptionShort_ticketDialog							= R.id.tvDescriptionShort_ticketDialog;
		public static final int tvDescription_ticketRow                                 = R.id.tvDescription_ticketRow;
		public static final int tvEmission_purchasedTicketRow                           = R.id.tvEmission_purchasedTicketRow;
		public static final int tvExpiration_purchasedTicketRow                         = R.id.tvExpiration_purchasedTicketRow;
		public static final int tvIntro_termsActivity									= R.id.tvIntro_termsActivity;
		public static final int tvLabel_userInfoRow                                     = R.id.tvLabel_userInfoRow;
		public static final int tvMessage_singleButtonDialog							= R.id.tvMessage_singleButtonDialog;
		public static final int tvMessage_twoButtonsDialog								= R.id.tvMessage_twoButtonsDialog;
		public static final int tvName_purchasedTicketRow                               = R.id.tvName_purchasedTicketRow;
		public static final int tvName_ticketDialog										= R.id.tvName_ticketDialog;
		public static final int tvName_ticketRow										= R.id.tvName_ticketRow;
		public static final int tvNoCity_citiesFragment									= R.id.tvNoCity_citiesFragment;
		public static final int tvNoCity_ticketsPurchasedFragment                       = R.id.tvNoCity_ticketsPurchasedFragment;
		public static final int tvPurchaseTicket_purchaseTicketActivity                 = R.id.tvPurchaseTicket_purchaseTicketActivity;
		public static final int tvPurchase_ticketListFragment                           = R.id.tvPurchase_ticketListFragment;
		public static final int tvReadMore_purchaseTicketActivity						= R.id.tvReadMore_purchaseTicketActivity;
		public static final int tvReadMore_ticketDialog									= R.id.tvReadMore_ticketDialog;
		public static final int tvReduce_ticketDialog                                   = R.id.tvReduce_ticketDialog;
		public static final int tvRequestPrice_purchaseTicketActivity					= R.id.tvRequestPrice_purchaseTicketActivity;
		public static final int tvSmsDate_ticketDialog									= R.id.tvSmsDate_ticketDialog;
		public static final int tvSmsSender_ticketDialog								= R.id.tvSmsSender_ticketDialog;
		public static final int tvTerms_termsActivity									= R.id.tvTerms_termsActivity;
		public static final int tvText_ticketDialog										= R.id.tvText_ticketDialog;
		public static final int tvTicketDescription_purchaseTicketActivity				= R.id.tvTicketDescription_purchaseTicketActivity;
		public static final int tvTicketDuration_purchaseTicketActivity					= R.id.tvTicketDuration_purchaseTicketActivity;
		public static final int tvTicketName_purchaseTicketActivity						= R.id.tvTicketName_purchaseTicketActivity;
		public static final int tvTicketPrice_purchaseTicketActivity					= R.id.tvTicketPrice_purchaseTicketActivity;
		public static final int tvTitle_settingsActivity                                = R.id.tvTitle_settingsActivity;
		public static final int tvTitle_singleButtonDialog								= R.id.tvTitle_singleButtonDialog;
		public static final int tvTitle_ticketDialog									= R.id.tvTitle_ticketDialog;
		public static final int tvTitle_twoButtonsDialog								= R.id.tvTitle_twoButtonsDialog;
		public static final int tvTopDivider_settingsActivity                           = R.id.tvTopDivider_settingsActivity;
		public static final int tvTopDivider_ticketListFragment                         = R.id.tvTopDivider_ticketListFragment;
		/**
		 * webview_creditCardPurchaseActivity ends the ID group. Like every view ID here, it is
		 * useful only after the layout that declares it has been inflated.
		 */
		public static final int webview_creditCardPurchaseActivity						= R.id.webview_creditCardPurchaseActivity;
	}
	
	/** Quick access to animations. */
	public static final class AnimationResources {
		/**
		 * Animation IDs are loaded with AnimationUtils.loadAnimation or passed to calls such as
		 * overridePendingTransition. The wide whitespace on these lines affects only layout, not
		 * the values.
		 */
		public static final int																	slide_up													= R.anim.slide_up;
		/**
		 * slide_up_left and slide_up_right are separate IDs, and nothing here picks one by
		 * direction; the caller chooses which field to pass.
		 */
		public static final int																	slide_up_left												= R.anim.slide_up_left;
		public static final int																	slide_up_right												= R.anim.slide_up_right;
	}
	
}
