package cn.thinkingdata.android;

public final class R {

	public static final class id {
		public static final int thinking_analytics_tag_view_fragment_name = 0x7f0a030d;
		public static final int thinking_analytics_tag_view_id = 0x7f0a030e;
		public static final int thinking_analytics_tag_view_ignored = 0x7f0a030f;
		public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f0a0310;
		public static final int thinking_analytics_tag_view_properties = 0x7f0a0311;
		public static final int thinking_analytics_tag_view_value = 0x7f0a0312;
		private id() {}
	}

	public static final class string {
		public static final int app_name = 0x7f120058;
		private string() {}
	}

	private R() {}
}
