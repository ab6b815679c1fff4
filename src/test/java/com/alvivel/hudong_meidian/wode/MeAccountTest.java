/*
 * Covers the settings, about, contact and profile screens, along with the screens that change the
 * avatar, sex, nickname and password. Each screen is built through Robolectric's full setup from
 * an intent that carries id "1", mostly after logIn has stored that user in the preferences. The
 * next screen is taken from the intent the previous one started and is built in turn. Picking an
 * avatar goes through Gallery, a content provider registered per test that serves one temporary
 * PNG. The upload is then checked in the server's users and uploads. Each change is checked both
 * in the preferences and in the server's first user.
 */
package com.alvivel.hudong_meidian.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvivel.hudong_meidian.AppTestCase;
import com.alvivel.hudong_meidian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

/** Settings, about, customer service and the profile screens (J34–J40, J54, J55). */
public class MeAccountTest extends AppTestCase {


	/**
	 * setup takes the activity through its lifecycle up to visible, so its views can be clicked
	 * right away.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c) {
		// Id "1" matches the id that logIn is given in these tests.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", "1");
	}


	@Test
	public void logOut_J34() {
		logIn("1", "13800000001", "小美");
		SheZhiActivity a = start(SheZhiActivity.class, intent(SheZhiActivity.class));
		a.findViewById(R.id.bt_tuichu_shezhi).performClick();
		// The "x" defaults show that id and user are stored as empty strings rather than removed.
		assertEquals("", prefs().getString("id", "x"));
		assertEquals("", prefs().getString("user", "x"));
		assertEquals("点击登录", prefs().getString("name", "点击登录"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The caller gets the logged-out name back through the result intent.
		assertEquals("点击登录", shadowOf(a).getResultIntent().getStringExtra("name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void about_J54() {
		SheZhiActivity a = start(SheZhiActivity.class, intent(SheZhiActivity.class));
		a.findViewById(R.id.re_guanyuwomen_shezhi).performClick();
		// The intent the settings screen started is used as it is to build the about screen, which
		// ties the two steps together.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GuanYuWoMen.class.getName(), next.getComponent().getClassName());
		GuanYuWoMen about = start(GuanYuWoMen.class, next);
		about.findViewById(R.id.re_fanhui).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void callCustomerService_J55() {
		SheZhiActivity a = start(SheZhiActivity.class, intent(SheZhiActivity.class));
		a.findViewById(R.id.re_lianxiwomen_shezhi).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("000-00000000", ((TextView) d.findViewById(R.id.message)).getText().toString());
		// The positive button dials the number the dialog shows, with a "tel:" prefix.
		d.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}

	@Test
	public void profileShowsAndReturns_J35_andBirthdayDialog_J40() {
		logIn("1", "13800000001", "小美");
		// The sex is put into the preferences after logIn so that the profile reads it from there.
		prefs().edit().putString("sex", "女").commit();
		GerRenActivity a = start(GerRenActivity.class, intent(GerRenActivity.class));
		assertEquals("小美", text(a, R.id.geren_nicheng));
		assertEquals("女", text(a, R.id.tx_xingbie));
		assertEquals("1992-01-01", text(a, R.id.tx_birthday));
		a.findViewById(R.id.tx_birthday).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("暂时不能修改哦，期待下个版本哦，亲", ((TextView) d.findViewById(R.id.message)).getText().toString());
		a.findViewById(R.id.re_fanhui).performClick();
		// Going back returns the nickname in the result intent and closes the profile.
		assertEquals("小美", shadowOf(a).getResultIntent().getStringExtra("name"));
		assertTrue(a.isFinishing());
	}

	/** A picture in the gallery: MediaStore's DATA column and the content stream. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; each test must set it before the
		 * first query.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Projection, selection and sort are ignored, and every query gets one row with the
			// file's path in the DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The same file is also served read-only as a stream through the URI.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void avatarFromGallery_J36() throws Exception {
		logIn("1", "13800000001", "小美");
		// The avatar bytes are copied into a fresh temp file so the upload can be compared byte
		// for byte.
		Gallery.file = File.createTempFile("pick", ".png");
		byte[] png = Files.readAllBytes(new File("stubs/server/img/avatar.png").toPath());
		Files.write(Gallery.file.toPath(), png);
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		GerRenActivity a = start(GerRenActivity.class, intent(GerRenActivity.class));
		a.findViewById(R.id.re_touxiang_geren).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The photo entry starts ACTION_PICK for a result; receiveResult then feeds back a content
		// URI in place of a gallery app.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		// The wait ends once the stored avatar points at an uploaded file.
		waitFor(() -> prefs().getString("u_img", "").contains("/files/"));
		String url = prefs().getString("u_img", "");
		assertEquals(url, server.users.get(0).get("u_pic").getAsString());
		// The upload is keyed by the URL's last path segment: for a URL ending in /files/abc.png
		// that key is "abc.png".
		assertTrue(Arrays.equals(png, server.uploads.get(url.substring(url.lastIndexOf('/') + 1))));
		assertNotNull(((ImageView) a.findViewById(R.id.im_yimei_touxiang)).getDrawable());
	}

	/** Opens the gallery from the avatar row; answers the picker's intent. */
	private static Intent pickIntent(GerRenActivity a) {
		// Uses the same clicks as the gallery test: the avatar row, then the photo entry of the
		// pop-up window.
		a.findViewById(R.id.re_touxiang_geren).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** A picture whose provider gives no file path column. */
	public static class NoPathGallery extends Gallery {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// With only DISPLAY_NAME present, a lookup of the DATA column finds no path, while
			// openFile is still inherited.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
			c.addRow(new Object[] { "pick.png" });
			return c;
		}
	}

	@Test
	public void avatarNotResolvedOrRefusedKeepsTheOldOne_J36() throws Exception {
		logIn("1", "13800000001", "小美");
		String old = server.users.get(0).get("u_pic").getAsString();
		prefs().edit().putString("u_img", old).commit();
		Gallery.file = File.createTempFile("pick", ".png");
		Files.write(Gallery.file.toPath(), Files.readAllBytes(new File("stubs/server/img/avatar.png").toPath()));
		// Both providers are registered so each pick can choose its own authority.
		Robolectric.setupContentProvider(NoPathGallery.class, "nopath.test");
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		GerRenActivity a = start(GerRenActivity.class, intent(GerRenActivity.class));
		shadowOf(a).receiveResult(pickIntent(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopath.test/images/1")));
		// The missing path is reported at once, before any request.
		assertEquals("没有文件,请重新选择", ShadowToast.getTextOfLatestToast());

		// the server no longer knows the user: the upload is refused
		server.users.remove(0);
		// The refused upload leaves the old URL in the preferences and no stored upload on the
		// server.
		shadowOf(a).receiveResult(pickIntent(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(old, prefs().getString("u_img", ""));
		assertTrue(server.uploads.isEmpty());
	}

	@Test
	public void changeSex_J37() throws Exception {
		// a new account has no sex stored yet
		logIn("1", "13800000001", "小美");
		// Removing the key makes the screen start with no sex known.
		prefs().edit().remove("sex").commit();
		GerRenActivity a = start(GerRenActivity.class, intent(GerRenActivity.class));
		a.findViewById(R.id.re_sex_geren).performClick();
		// Item 0 of the choice dialog ends up as the same value in the preferences, on the server
		// and on screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "男".equals(prefs().getString("sex", "")));
		assertEquals("男", server.users.get(0).get("u_sex").getAsString());
		assertEquals("男", text(a, R.id.tx_xingbie));
	}

	@Test
	public void changeNickname_J38() throws Exception {
		logIn("1", "13800000001", "小美");
		GerRenActivity g = start(GerRenActivity.class, intent(GerRenActivity.class));
		g.findViewById(R.id.re_nicheng_geren).performClick();
		XiuGaiNiCheng a = start(XiuGaiNiCheng.class, shadowOf(g).getNextStartedActivity());
		a.findViewById(R.id.tx_baocun).performClick();
		// Saving an empty nickname is refused with a toast and the screen stays open.
		assertEquals("请输入正确昵称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_nicheng_xiugai)).setText("美美");
		a.findViewById(R.id.tx_baocun).performClick();
		waitFor(a::isFinishing);
		assertEquals("美美", prefs().getString("name", ""));
		assertEquals("美美", server.users.get(0).get("u_name").getAsString());
	}

	@Test
	public void changePasswordBySms_J39() throws Exception {
		logIn("1", "13800000001", "小美");
		GerRenActivity g = start(GerRenActivity.class, intent(GerRenActivity.class));
		g.findViewById(R.id.re_mima_geren).performClick();
		// The profile closes as soon as the password row opens the next screen.
		assertTrue(g.isFinishing());
		XiuGaiMiMa a = start(XiuGaiMiMa.class, shadowOf(g).getNextStartedActivity());
		// The phone number shows with its middle four digits masked: 13800000001 gives
		// 138****0001.
		assertEquals("138****0001", text(a, R.id.tx_shouji_xiugai));
		a.findViewById(R.id.bt_yanzheng_xiugai).performClick();
		// Here the test waits for the server to hold a code rather than for a toast.
		waitFor(() -> server.lastCode("13800000001") != null);
		((EditText) a.findViewById(R.id.et_jiaoyan)).setText(server.lastCode("13800000001"));
		((EditText) a.findViewById(R.id.et_xinmi)).setText("newpass");
		a.findViewById(R.id.bt_xiugai).performClick();
		waitFor(a::isFinishing);
		// After the change the screen opens the login screen and clears the stored id, so the user
		// must log in again.
		assertEquals(DengLuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("id", "x"));
		assertEquals("newpass", server.users.get(0).get("u_password").getAsString());
	}

	@Test
	public void twoFieldPasswordChange_J39b() throws Exception {
		// The name extra carries the phone number, and the server's first user is the account
		// whose password changes.
		XiuGaiActivity a = start(XiuGaiActivity.class, new Intent(RuntimeEnvironment.getApplication(), XiuGaiActivity.class)
				.putExtra("name", "13800000001"));
		((EditText) a.findViewById(R.id.er_mima_xiugai)).setText("abc123");
		((EditText) a.findViewById(R.id.et_mima_queren)).setText("abc124");
		a.findViewById(R.id.bt_tijiao_xiugai).performClick();
		// A mismatch between the two fields is refused at once with a toast.
		assertEquals("请确保两次输入的密码一致", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_mima_queren)).setText("abc123");
		a.findViewById(R.id.bt_tijiao_xiugai).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// On success the login screen is started and the server holds the new password.
		assertEquals(DengLuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", server.users.get(0).get("u_password").getAsString());
	}
}
