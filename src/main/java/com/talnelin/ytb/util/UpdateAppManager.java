/*
 * Checks the server for a newer app version, asks the user, downloads the package with a progress
 * dialog and launches the system installer. checkUpdateInfo posts the current version; when the
 * response names an update, it stores downfile and shows a notice dialog. That dialog's confirm
 * button opens the progress dialog and starts downloadApp, which writes to FILE_PATH and calls
 * installApp on success. The progress dialog, its views and the download handle are fields shared
 * by these steps.
 */
package com.talnelin.ytb.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talnelin.ytb.R;
import com.talnelin.ytb.view.UpdateFinishDialog;
import com.talnelin.ytb.view.UpdateNoticeDialog;
import com.talnelin.ytb.view.UpdateProgressDialog;

import java.io.File;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检出更新版本的应用程序
 */
public class UpdateAppManager {

	private Context context;
	public String downfile;
	private TextView percent;
	private ProgressBar progressBar;
	private int curProgress;
	UpdateProgressDialog progressDialog;
	private HttpHandler<File> handler;
	/**
	 * Resolved once when the class loads; download and install both use this fixed path.
	 */
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/ytb/ytb.apk";
	private static final String FILE_SEPARATOR = "/";

	public UpdateAppManager(Context context) {
		this.context = context;
		progressDialog = UpdateProgressDialog.createDialog(context);
		percent = (TextView) progressDialog.findViewById(R.id.percent);
		progressBar = (ProgressBar) progressDialog.findViewById(R.id.pro);
		Button cancelBtn = (Button) progressDialog.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				// handler is only assigned in downloadApp, which runs right after this dialog is
				// shown, so a click here cancels the current download.
				handler.cancel();
			}
		});
	}

	/**
	 * 提示更新应用程序
	 */
	public void checkUpdateInfo(final Boolean isShow) {

		ApiBase apiBase = new ApiBase(context, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// An info value of "false" means no update; otherwise info is an object
					// holding downfile, file_size, versionName and versionInfo.
					if (result.getString("info").equals("false")) {
						if (isShow) {
							final UpdateFinishDialog dialog = UpdateFinishDialog
									.createDialog(context);
							final Button button = (Button) dialog
									.findViewById(R.id.update_confirm);
							final ImageView imageView = (ImageView) dialog
									.findViewById(R.id.cancel);
							View.OnClickListener listener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							};
							button.setOnClickListener(listener);
							imageView.setOnClickListener(listener);
							dialog.show();
						}
					} else {

						downfile = result.getJSONObject("info").getString("downfile");
						// file_size is in bytes and is shown in megabytes with at most two
						// decimals in the default locale: 3670016 / 1024 / 1024 = 3.5, shown as
						// 3.5MB.
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(2);
						int size = result.getJSONObject("info").getInt(
								"file_size");
						showNoticeDialog(result.getJSONObject("info")
								.getString("versionName"), nf.format(size
								/ (float) 1024 / 1024)
								+ "MB", result.getJSONObject("info").getString(
								"versionInfo"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiBase.isQuiet = !isShow;
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", Common.getVersion(context));
		apiBase.post("Index/checkUpdate", params);
	}

	/**
	 * 显示提示框
	 */
	private void showNoticeDialog(String mVersions, String mSize,
			String vCharacter) {
		final UpdateNoticeDialog dialog = UpdateNoticeDialog
				.createDialog(context);
		dialog.setTipMsg(mVersions, mSize, vCharacter);
		dialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}

	/**
	 * 显示进度条
	 */
	private void showDownloadDialog() {
		progressDialog.show();
		downloadApp();
	}

	/**
	 * 下载应用程序
	 */
	private void downloadApp() {
		final HttpUtils http = new HttpUtils();
		handler = http.download("http://ytb.example/index.php?s=/Api/index/download/file/"
				+ downfile, // 下载地址
				FILE_PATH, // 文件保存地址
				false, // 不续传：固定路径上可能留着上次更新的安装包
				false, // 如果从请求返回信息中获取文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// current is multiplied as a long before the division, so large files
						// don't overflow; 1500000 of 5000000 bytes gives 30%.
						percent.setText(current * 100 / total + "%");
						curProgress = (int) (current * 100 / total);
						progressBar.setProgress(curProgress);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						progressDialog.dismiss();
						installApp();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "下载失败，请检查网路是否正常", Toast.LENGTH_SHORT)
								.show();
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 安装应用程序
	 */
	private void installApp() {
		File appFile = new File(FILE_PATH);
		// If the file isn't there, the method returns silently and no installer is shown.
		if (!appFile.exists()) {
			return;
		}
		// 跳转到新版本应用安装页面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + appFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// The app's own process ends right after the installer activity is requested.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

}
