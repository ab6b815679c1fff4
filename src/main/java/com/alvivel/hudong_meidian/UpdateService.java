/*
 * Downloads an APK from the URL in the start intent into the app's external files directory and
 * shows a custom progress notification while it runs. onStartCommand sets up the channel, the
 * RemoteViews and the builder, posts the first notification and starts a plain thread that runs
 * download. Every later notification change is posted through handler, so views and builder are
 * touched only on the main thread. The last post shows the result, makes the notification
 * dismissible and stops the service.
 */
package com.alvivel.hudong_meidian;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，并在通知栏显示下载进度和结果
 */
public class UpdateService extends Service {

	private String tag = "hudong";
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "update";
	private String appName;
	private String downUrl;
	private File apkFile;
	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews views;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("Key_App_Name");
		downUrl = intent.getStringExtra("Key_Down_Url");
		// The file is named after the app plus .apk, so a second download with the same name
		// overwrites the first.
		apkFile = new File(getExternalFilesDir(null), appName + ".apk");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, appName + getString(R.string.is_downing));
		views.setTextViewText(R.id.notificationPercent, "0%");
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		builder = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
				.setContent(views).setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
		// Not sticky: if the process is killed, the system does not restart the service to resume
		// the download.
		return START_NOT_STICKY;
	}

	/** 下载安装包，每前进1%更新一次通知 */
	private void download() {
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// Progress is counted in whole percent: with a total of 2,000,000 bytes, 30,000
				// bytes read gives 1. An unknown length, with total not above 0, keeps it at 0, so
				// only the final result appears.
				final int percent = total > 0 ? (int) (count * 100 / total) : 0;
				// Posting only when the percent rises gives one update per step instead of one per
				// 4 KB buffer.
				if (percent > lastPercent) {
					lastPercent = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							views.setTextViewText(R.id.notificationPercent, percent + "%");
							views.setProgressBar(R.id.notificationProgress, 100, percent, false);
							manager.notify(NOTIFICATION_ID, builder.build());
						}
					});
				}
			}
			out.close();
			in.close();
			ok = true;
		} catch (Exception e) {
			Log.e(tag, "下载安装包失败：" + e);
		}
		final boolean success = ok;
		handler.post(new Runnable() {
			@Override
			public void run() {
				views.setTextViewText(R.id.notificationTitle,
						appName + getString(success ? R.string.down_sucess : R.string.down_fail));
				builder.setOngoing(false);
				manager.notify(NOTIFICATION_ID, builder.build());
				stopSelf();
			}
		});
	}
}
