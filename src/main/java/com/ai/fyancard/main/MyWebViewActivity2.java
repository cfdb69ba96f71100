/*
 * Hosts a WebView page and bridges it to native features. The page URL, title and title-bar
 * visibility come from intent extras. A JavaScript object registered as "nativeObj" lets the page
 * close the screen (posting a string on EventBus), open another instance of this activity, read
 * and write strings in a private SharedPreferences file, and start QR scanning after a camera
 * permission check. Scan results and permission refusals go back to the page by loading
 * javascript: URLs that call scanningCallback. File-input requests from the page show a chooser
 * panel whose buttons call the custom chrome client, and every activity result is also passed on
 * to that client.
 */
package com.ai.fyancard.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.fyancard.main.global.Constants;
import com.ai.fyancard.main.widget.MyWebChromeClient;
import com.ai.fyancard.main.widget.MyWebViewClient;
import com.google.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyWebViewActivity2 extends Activity implements View.OnClickListener {


	private WebView mWebview;
	private ProgressBar webProgress;
	private TextView title;
	private LinearLayout closeView;// 返回上一层界面
	private LinearLayout selectImg;
	private TextView takePhotoV, bom, cancel;
	private LinearLayout webProgressBlodk;
	private TextView webProgressText;

	private String url;

	private Context mContext;

	private String type;// 是否显示标题
	private String titleStr;

	/**
	 * Created lazily by the first saveNativeValue or getNativeValue call, then reused by both.
	 */
	private SharedPreferences sp;

	View main;


	/**
	 * Overrides dispatchTakePictureIntent so that it only shows the chooser panel. The actual
	 * choice (camera, gallery or cancel) is made later in onClick.
	 */
	private MyWebChromeClient myWebChromeClient = new MyWebChromeClient(this) {
		@Override
		public void dispatchTakePictureIntent() {
			selectImg.setVisibility(View.VISIBLE);
		}

		@Override
		public void progressCallback(WebView view, int newProgress) {
			// Posting through mHandler runs the view updates on the thread that created the
			// handler. That is the main thread, because the handler is an activity field.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// For example, 45 shows the bar at 45 with the block visible. Any value of 100
					// or more pins the bar at 100 and hides the block.
					if (newProgress < 100) {
						webProgress.setProgress(newProgress);
						webProgressBlodk.setVisibility(View.VISIBLE);
					} else {
						webProgress.setProgress(100);
						webProgressBlodk.setVisibility(View.GONE);
					}
				}

			});
		}
	};

	/**
	 * Adds nothing to the default handling; it is used only to post Runnables.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(21)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.web_view_activity2);
		try {
			Bundle bundle = getIntent().getExtras();
			url = bundle.getString("url");
			titleStr = bundle.getString("title");
			// Falls back to "1" when the extra is absent. Only the exact value "0" hides the top
			// navigation bar.
			type = bundle.getString("type", "1");

			if (("0").equals(type)) {
				findViewById(R.id.top_nav).setVisibility(View.GONE);
			}

			mWebview = findViewById(R.id.mWebView);
			title = findViewById(R.id.title);
			title.setText(titleStr);


			// JavaScript must be on for the nativeObj bridge and the javascript: callbacks to
			// work.
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setDisplayZoomControls(true);
			mWebview.getSettings().setAllowFileAccess(true);// 允许访问文件
			mWebview.getSettings().setGeolocationEnabled(true);
			mWebview.getSettings().setDomStorageEnabled(true);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存


			// Exposes JSobject to page script as window.nativeObj. Only methods annotated with
			// @JavascriptInterface are callable from the page.
			mWebview.addJavascriptInterface(new JSobject(), "nativeObj");

			mWebview.setWebViewClient(new MyWebViewClient(this));

			mWebview.setWebChromeClient(myWebChromeClient);

			/**
			 * 链接
			 */
			mWebview.loadUrl(url);
			Log.e("url",url);

			// 返回
			closeView = findViewById(R.id.closeView);
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the same "1" event as the page's closeView bridge method, so both
					// exits notify subscribers alike.
					EventBus.getDefault().post("1");
					finish();
				}
			});
			selectImg = findViewById(R.id.select_img);
			takePhotoV = findViewById(R.id.takePhoto);
			bom = findViewById(R.id.bom);
			cancel = findViewById(R.id.cancel);
			takePhotoV.setOnClickListener(this);
			bom.setOnClickListener(this);
			cancel.setOnClickListener(this);
			webProgress = findViewById(R.id.webProgress);
			webProgressBlodk = findViewById(R.id.webProgressBlock);
			webProgressText = findViewById(R.id.webProgressText);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Every button hides the panel. Cancel also tells the chrome client to drop the pending
		// file input.
		switch (v.getId()) {
		case R.id.cancel:
			selectImg.setVisibility(View.GONE);
			myWebChromeClient.cancelInputFile();
			break;
		case R.id.takePhoto:
			myWebChromeClient.takePhoto();
			selectImg.setVisibility(View.GONE);
			break;
		case R.id.bom:
			myWebChromeClient.chosePic();
			selectImg.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Tags the scanner launch so onActivityResult can recognise scan results.
	 */
	private int REQUEST_CODE = 1;

	private class JSobject {

		/*
		 * 关闭返回首页
		 */
		@JavascriptInterface
		public void closeView() {
			finish();
			EventBus.getDefault().post("1");
		}

		/*
		 * js调用android方法
		 */
		@JavascriptInterface
		public void notice(final String type) {
			// Posts the page-supplied string as the event, so subscribers can tell cases apart by
			// value. closeView is the same call with a fixed "1".
			finish();
			EventBus.getDefault().post(type);
		}

		/*
		 * 打开新的webview页
		 */
		@JavascriptInterface
		public void openNewWebView(final String title, final String url,
				final String type) {
			// Stacks a new instance of this activity using the three extras that onCreate reads.
			// Passing type "0" opens it without a title bar.
			Intent mIntent = new Intent(mContext, MyWebViewActivity2.class);
			mIntent.putExtra("url", url);
			mIntent.putExtra("title", title);
			mIntent.putExtra("type", type);
			mContext.startActivity(mIntent);
		}

		/*
		 * 存储数据
		 */
		@JavascriptInterface
		public void saveNativeValue(String key, String value) {
			// The file name comes from Constants.WebSP. commit() writes synchronously before
			// returning.
			if (sp == null)
				sp = mContext.getSharedPreferences(Constants.WebSP.SHARE_PREPFERENCE,
						Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}

		/*
		 * 读取数据
		 */
		@JavascriptInterface
		public String getNativeValue(String key) {

			if (sp == null)
				sp = mContext.getSharedPreferences(Constants.WebSP.SHARE_PREPFERENCE,
						Context.MODE_PRIVATE);
			// A missing key yields an empty string rather than null.
			return sp.getString(key, "");
		}

		/*
		 * 扫描二维码
		 */
		@JavascriptInterface
		public void scanning() {
			// Runtime permission checks apply only from API 23. Below that, the scanner opens
			// directly. If a request is made, the answer arrives in onRequestPermissionsResult
			// under SCANNING_CAMERA.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission = ActivityCompat.checkSelfPermission(
						MyWebViewActivity2.this, Manifest.permission.CAMERA);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(
									MyWebViewActivity2.this,
									new String[] { Manifest.permission.CAMERA },
									Constants.PermissionCode.SCANNING_CAMERA);
				} else {
					openScanning();
				}
			} else {
				openScanning();
			}
		}
	}


	/*
	 * 打开二维码扫描
	 */
	private void openScanning() {
		Intent openCameraIntent = new Intent(MyWebViewActivity2.this,
				CaptureActivity.class);
		// The result returns to onActivityResult carrying REQUEST_CODE.
		startActivityForResult(openCameraIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 161 为扫码页返回的结果码
		if (resultCode == 161 && requestCode == REQUEST_CODE) {
			final String scanResult = data.getExtras().getString(
					"qr_scan_result");
			// Loading a javascript: URL runs the call inside the current page. The first argument
			// '1' marks success, while the permission-refusal path sends '0'.
			mWebview.post(new Runnable() {

				@Override
				public void run() {
					// 扫码内容按 JS 字符串转义后再传入页面
					mWebview.loadUrl("javascript:"
							+ "window.nativeObj.Vue.prototype.scanningCallback('1',"
							+ JSONObject.quote(scanResult) + ")");
				}
			});
		}
		// Runs for every result, whatever the request or result code, so scan results reach the
		// chrome client too.
		myWebChromeClient.inputFileResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Constants.PermissionCode.SCANNING_CAMERA:
			// An empty grantResults array, as when the request is interrupted, is treated as a
			// refusal.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openScanning();
			} else {
				mWebview.post(new Runnable() {

					@Override
					public void run() {
						// Tells the page that scanning failed, with status '0' and a message
						// asking for camera permission.
						mWebview.loadUrl("javascript:"
								+ "window.nativeObj.Vue.prototype.scanningCallback('0','未获得相机权限请授权')");
					}
				});

			}
			break;
		// On grant, the chrome client opens the camera. On refusal, only a toast is shown and the
		// page gets no callback.
		case Constants.PermissionCode.TAKEPHOTO_CAMERA:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				myWebChromeClient.openCaram();
			} else {
				Toast.makeText(MyWebViewActivity2.this, "您拒绝了授权", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
