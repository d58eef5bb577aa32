package com.velleto.pulltorefresh;

public final class R {
	public static final class anim {
		public static final int pull_refresh_slide_in_from_bottom = 2131034112;
		public static final int pull_refresh_slide_in_from_top = 2131034113;
		public static final int pull_refresh_slide_out_to_bottom = 2131034114;
		public static final int pull_refresh_slide_out_to_top = 2131034115;
		public static final int reverse_anim = 2131034118;
		public static final int rotating = 2131034119;
	}

	public static final class attr {
		public static final int ptrAdapterViewBackground = 2130772016;
		public static final int ptrAnimationStyle = 2130772012;
		public static final int ptrDrawable = 2130772006;
		public static final int ptrDrawableBottom = 2130772018;
		public static final int ptrDrawableEnd = 2130772008;
		public static final int ptrDrawableStart = 2130772007;
		public static final int ptrDrawableTop = 2130772017;
		public static final int ptrHeaderBackground = 2130772001;
		public static final int ptrHeaderSubTextColor = 2130772003;
		public static final int ptrHeaderTextAppearance = 2130772010;
		public static final int ptrHeaderTextColor = 2130772002;
		public static final int ptrListViewExtrasEnabled = 2130772014;
		public static final int ptrMode = 2130772004;
		public static final int ptrOverScroll = 2130772009;
		public static final int ptrRefreshableViewBackground = 2130772000;
		public static final int ptrRotateDrawableWhilePulling = 2130772015;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130772013;
		public static final int ptrShowIndicator = 2130772005;
		public static final int ptrSubHeaderTextAppearance = 2130772011;
	}

	public static final class color {
		public static final int background = 2131296256;
		public static final int title_color = 2131296270;
		public static final int transparent = 2131296271;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165184;
		public static final int activity_vertical_margin = 2131165185;
		public static final int footer_height = 2131165190;
		public static final int footer_padding = 2131165191;
		public static final int header_footer_left_right_padding = 2131165193;
		public static final int header_footer_top_bottom_padding = 2131165194;
		public static final int header_height = 2131165195;
		public static final int indicator_corner_radius = 2131165196;
		public static final int indicator_internal_padding = 2131165197;
		public static final int indicator_right_padding = 2131165198;
	}

	public static final class drawable {
		public static final int arrow_down = 2130837518;
		public static final int arrow_up = 2130837519;
		public static final int ic_launcher = 2130837527;
		public static final int pull_icon_big = 2130837640;
		public static final int pull_refresh_default_ptr_flip = 2130837641;
		public static final int pull_refresh_default_ptr_rotate = 2130837642;
		public static final int pull_refresh_indicator_arrow = 2130837643;
		public static final int pull_refresh_indicator_bg_bottom = 2130837644;
		public static final int pull_refresh_indicator_bg_top = 2130837645;
		public static final int pullup_icon_big = 2130837646;
	}

	public static final class id {
		public static final int both = 2131361798;
		public static final int content_layout = 2131361983;
		public static final int content_list = 2131361981;
		public static final int disabled = 2131361799;
		public static final int fl_inner = 2131361954;
		public static final int flip = 2131361805;
		public static final int footer_arrow = 2131361973;
		public static final int footer_hint_text = 2131361972;
		public static final int footer_layout = 2131361984;
		public static final int footer_progressbar = 2131361971;
		public static final int gridview = 2131361792;
		public static final int header_arrow = 2131361979;
		public static final int header_content = 2131361974;
		public static final int header_hint_text = 2131361976;
		public static final int header_hint_time = 2131361977;
		public static final int header_layout = 2131361982;
		public static final int header_progressbar = 2131361978;
		public static final int header_text_layout = 2131361975;
		public static final int list_item_text = 2131361980;
		public static final int manualOnly = 2131361800;
		public static final int pullDownFromTop = 2131361801;
		public static final int pullFromEnd = 2131361802;
		public static final int pullFromStart = 2131361803;
		public static final int pullUpFromBottom = 2131361804;
		public static final int pull_to_refresh_image = 2131361955;
		public static final int pull_to_refresh_progress = 2131361956;
		public static final int pull_to_refresh_sub_text = 2131361958;
		public static final int pull_to_refresh_text = 2131361957;
		public static final int rotate = 2131361806;
		public static final int scrollview = 2131361793;
		public static final int webview = 2131361794;
	}

	public static final class layout {
		public static final int pull_to_refresh_header_horizontal = 2130968618;
		public static final int pull_to_refresh_header_vertical = 2130968619;
		public static final int vw_footer = 2130968630;
		public static final int vw_header = 2130968631;
		public static final int vw_list_item = 2130968632;
		public static final int vw_scroll_view_content = 2130968633;
		public static final int vw_xscrollview_layout = 2130968634;
	}

	public static final class string {
		public static final int app_name = 2131427351;
		public static final int footer_hint_load_normal = 2131427376;
		public static final int footer_hint_load_ready = 2131427377;
		public static final int header_hint_refresh_loading = 2131427394;
		public static final int header_hint_refresh_normal = 2131427395;
		public static final int header_hint_refresh_ready = 2131427396;
		public static final int header_hint_refresh_time = 2131427397;
		public static final int load_fail = 2131427404;
		public static final int load_succeed = 2131427405;
		public static final int pull_to_refresh_from_bottom_end_label = 2131427437;
		public static final int pull_to_refresh_from_bottom_pull_label = 2131427438;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131427439;
		public static final int pull_to_refresh_from_bottom_release_label = 2131427440;
		public static final int pull_to_refresh_pull_label = 2131427441;
		public static final int pull_to_refresh_refreshing_label = 2131427442;
		public static final int pull_to_refresh_release_label = 2131427443;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230725;
	}

	public static final class styleable {
		public static final int[] PullToRefresh = new int[] { 2130772000, 2130772001, 2130772002, 2130772003,
				2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011,
				2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}
}
