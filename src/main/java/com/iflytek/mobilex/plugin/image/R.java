package com.iflytek.mobilex.plugin.image;

public final class R {
	public static final class string {
		/** 全部图片 */
		public static final int all_images = 0x7f080064;
		public static final int app_name = 0x7f080019;
		/** 完成 */
		public static final int complete = 0x7f080069;
		public static final int folder_image_count = 0x7f080070;
		public static final int in_processing = 0x7f080075;
		/** 原图 */
		public static final int origin = 0x7f080083;
		public static final int origin_size = 0x7f080084;
		/** 图片裁剪 */
		public static final int photo_crop = 0x7f080085;
		public static final int preview_count = 0x7f08008b;
		public static final int preview_image_count = 0x7f08008c;
		public static final int select_complete = 0x7f08008f;
		public static final int select_limit = 0x7f080090;

	}
	public static final class styleable {
		public static final int[] CropImageView = new int[] {
				0x7f010029,// cropMaskColor
				0x7f01002a,// cropBorderColor
				0x7f01002b,// cropBorderWidth
				0x7f01002c,// cropFocusWidth
				0x7f01002d,// cropFocusHeight
				0x7f01002e,// cropStyle
				0x7f01002f,
				0x7f010030,
				0x7f010031,
				0x7f010032,
				0x7f010033,
			};
		public static final int CropImageView_cropBorderColor = 1;
		public static final int CropImageView_cropBorderWidth = 2;
		public static final int CropImageView_cropFocusWidth = 3;
		public static final int CropImageView_cropFocusHeight = 4;
		public static final int CropImageView_cropStyle = 5;
		/** 遮罩颜色 */
		public static final int CropImageView_cropMaskColor = 0;
	}

	public static final class style {
		/** 多选框 */
		public static final int SuperCheckboxTheme = 0x7f0b00b3;
		public static final int popupwindow_anim_style = 0x7f0b0147;
	}

	public static final class mipmap {
		/** 选中 */
		public static final int checkbox_checked = 0x7f030000;
		/** 未选中 */
		public static final int checkbox_normal = 0x7f030001;
		/** 默认图片 */
		public static final int default_image = 0x7f030002;
		public static final int grid_camera = 0x7f030003;
		/** 返回 */
		public static final int ic_back = 0x7f030004;
		public static final int ic_del = 0x7f030005;
		/** 目录选中 */
		public static final int list_selected = 0x7f03000b;
		public static final int text_indicator = 0x7f03000c;

	}

	public static final class layout {
		public static final int activity_image_crop = 0x7f04001a;
		public static final int activity_image_grid = 0x7f04001b;
		public static final int activity_image_preview = 0x7f04001c;
		/** 拍照 adapter */
		public static final int adapter_camera_item = 0x7f040022;
		/** 目录adapter */
		public static final int adapter_folder_list_item = 0x7f040023;
		/** 图片 list adapter */
		public static final int adapter_image_list_item = 0x7f040024;
		public static final int include_top_bar = 0x7f040035;
		/** 目录PopupWindow */
		public static final int pop_folder = 0x7f040044;

	}

	public static final class id {
		/** 底部bar */
		public static final int bottom_bar = 0x7f0e0071;
		/** 返回 */
		public static final int btn_back = 0x7f0e00c3;
		/** 删除 */
		public static final int btn_del = 0x7f0e00c6;
		public static final int btn_dir = 0x7f0e006e;
		/** 确定 */
		public static final int btn_ok = 0x7f0e00c5;
		/** 预览 */
		public static final int btn_preview = 0x7f0e006f;
		public static final int camera = 0x7f0e0094;
		public static final int cb_check = 0x7f0e0073;
		public static final int cb_origin = 0x7f0e0072;
		/** 圆形 */
		public static final int circle = 0x7f0e0025;
		public static final int content = 0x7f0e006a;
		/** 裁剪视图 */
		public static final int cv_crop_image = 0x7f0e0069;
		/** 底部bar */
		public static final int footer_bar = 0x7f0e006d;
		public static final int gridview = 0x7f0e006c;
		public static final int iv_cover = 0x7f0e0095;
		/** 目录选中 */
		public static final int iv_folder_check = 0x7f0e0098;
		public static final int iv_thumb = 0x7f0e0099;
		/** 目录ListView */
		public static final int listView = 0x7f0e00af;
		public static final int margin = 0x7f0e00e1;
		/** 蒙板 */
		public static final int mask = 0x7f0e009a;
		/** 裁剪蒙层视图 */
		public static final int masker = 0x7f0e00e0;
		public static final int rectangle = 0x7f0e0026;
		/** 顶部bar */
		public static final int top_bar = 0x7f0e006b;
		public static final int tv_des = 0x7f0e00c4;
		/** 目录名称 */
		public static final int tv_folder_name = 0x7f0e0096;
		/** 目录图片数 */
		public static final int tv_image_count = 0x7f0e0097;
		public static final int viewpager = 0x7f0e0070;
	}

	public static final class drawable {
		/** 按钮背景-不可用 */
		public static final int bg_btn_dis = 0x7f020047;
		/** 按钮背景-正常 */
		public static final int bg_btn_nor = 0x7f020048;
		/** 按钮背景-按下 */
		public static final int bg_btn_pre = 0x7f020049;
		/** 返回按钮点击效果 */
		public static final int selector_back_press = 0x7f02007d;
		public static final int selector_grid_camera_bg = 0x7f02007f;
		/** 选项选中效果 */
		public static final int selector_item_checked = 0x7f020080;
		/** 完成按钮选择效果 */
		public static final int selector_top_ok = 0x7f020081;

	}

	public static final class color {
		public static final int black = 0x7f0d0019;
		/** 状态栏背景色 */
		public static final int status_bar = 0x7f0d0113;
		public static final int theme_body = 0x7f0d0120;
		/** 标题栏背景色 */
		public static final int top_bar = 0x7f0d0125;
		/** 透明色 */
		public static final int transparent = 0x7f0d0126;
	}

	public static final class attr {
		/** 遮罩颜色 */
		public static final int cropMaskColor = 0x7f010029;
		/** 边框颜色 */
		public static final int cropBorderColor = 0x7f01002a;
		/** 边框宽度 */
		public static final int cropBorderWidth = 0x7f01002b;
		/** 裁剪框 宽 */
		public static final int cropFocusWidth = 0x7f01002c;
		/** 裁剪框 高 */
		public static final int cropFocusHeight = 0x7f01002d;
		public static final int cropStyle = 0x7f01002e;
	}

	public static final class anim {

		/** 底部出现 动画. */
		public static final int bottom_in = 0x7f05000a;
		/** 底部消失动画. */
		public static final int bottom_out = 0x7f05000b;
		/** 渐现动画. */
		public static final int fade_in = 0x7f05000c;
		/** 渐隐动画. */
		public static final int fade_out = 0x7f05000d;
		/** 隐藏到底部动画. */
		public static final int hide_to_bottom = 0x7f05000e;
		/** 左边出现 动画. */
		public static final int left_in = 0x7f05000f;
		/** 左边消失动画. */
		public static final int left_out = 0x7f050010;
		/** 右边出现 动画. */
		public static final int right_in = 0x7f050014;
		/** 右边消失动画. */
		public static final int right_out = 0x7f050015;
		/** 缩放--进入 */
		public static final int scale_in = 0x7f050016;
		/** 缩放--退出 */
		public static final int scale_out = 0x7f050017;
		/** 显示从底部动画. */
		public static final int show_from_bottom = 0x7f050018;
		/** 顶部出现 动画. */
		public static final int top_in = 0x7f050019;
		/** 顶部消失动画. */
		public static final int top_out = 0x7f05001a;
	}
}
