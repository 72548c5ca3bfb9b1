package androidx.test.core;

public final class R {

	public static final class id {
		public static final int view_tree_lifecycle_owner = 0x7f0a0330;
		private id() {}
	}

	public static final class style {
		public static final int WhiteBackgroundDialogTheme = 0x7f1302ff;
		public static final int WhiteBackgroundTheme = 0x7f130300;
		private style() {}
	}

	private R() {}
}
