/*
 * Drives the account screens with Robolectric. Helpers type into EditTexts and click views, then
 * the tests wait for a toast text or for the screen to finish. They check the result intent, the
 * shared preferences and the users held by the test server. SMS codes are read back through
 * server.lastCode after the send toast, so sending must come before typing the code. Field checks
 * are expected to answer at once with a toast or a dialog, while server answers are awaited.
 * logInWith is reused after registering and resetting to show which password the server now
 * accepts.
 */
package com.alvivel.hudong_meidian.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alvivel.hudong_meidian.AppTestCase;
import com.alvivel.hudong_meidian.R;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J30–J33: log in, SMS log-in, register, reset the password, against the server stand-in. */
public class AccountTest extends AppTestCase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}


	/**
	 * Matches the latest toast exactly, so an older toast with the same text satisfies it at once.
	 */
	private void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in on the login screen; answers whether it closed with RESULT_OK. */
	private boolean logInWith(String phone, String password) throws Exception {
		// Clearing the toast first stops a toast from an earlier step from ending the wait before
		// this attempt answers.
		ShadowToast.reset();
		final DengLuActivity a = Robolectric.buildActivity(DengLuActivity.class, new Intent()).setup().get();
		type(a, R.id.zhanghao_denglu, phone);
		type(a, R.id.mima_denglu, password);
		click(a, R.id.bt_denglu_denglu);
		// Either outcome ends the wait: the screen finishing on success, or a toast on refusal.
		waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A refused attempt leaves the screen open, so this returns false; finishing counts only
		// together with RESULT_OK.
		return a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK;
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		final DengLuActivity a = Robolectric.buildActivity(DengLuActivity.class, new Intent()).setup().get();
		type(a, R.id.zhanghao_denglu, "13800000001");
		type(a, R.id.mima_denglu, "123456");
		click(a, R.id.bt_denglu_denglu);
		waitFor(() -> a.isFinishing());
		// The result intent carries id and name back to the caller, and the preferences keep id,
		// user and surplus.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("1", result.getStringExtra("id"));
		assertEquals("小美", result.getStringExtra("name"));
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("13800000001", prefs().getString("user", ""));
		assertEquals("200", prefs().getString("surplus", ""));
	}

	@Test
	public void logInWithoutSexOrAvatar() throws Exception {
		// JSON nulls for sex and picture check that both are stored as empty strings; the "x"
		// defaults would show if the keys were missing.
		server.users.get(0).add("u_sex", JsonNull.INSTANCE);
		server.users.get(0).add("u_pic", JsonNull.INSTANCE);
		assertTrue(logInWith("13800000001", "123456"));
		assertEquals("", prefs().getString("sex", "x"));
		assertEquals("", prefs().getString("u_img", "x"));

		// Clearing the preferences before the SMS log-in makes only that log-in's values visible.
		prefs().edit().clear().commit();
		final KuaiSuActivity a = Robolectric.buildActivity(KuaiSuActivity.class, new Intent()).setup().get();
		type(a, R.id.et_kuaisu_shouji, "13800000001");
		click(a, R.id.bt_yanzheng_denglu_kuaisu);
		waitToast("成功发送短信");
		type(a, R.id.et_yanzheng_kuaisu, server.lastCode("13800000001"));
		click(a, R.id.bt_denglu_kuaisu);
		waitFor(() -> a.isFinishing());
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("", prefs().getString("u_img", "x"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		DengLuActivity a = Robolectric.buildActivity(DengLuActivity.class, new Intent()).setup().get();
		type(a, R.id.zhanghao_denglu, "13800000001");
		// A password made only of spaces counts as empty, and the toast is read without waiting,
		// so this check answers before any request.
		type(a, R.id.mima_denglu, "  ");
		click(a, R.id.bt_denglu_denglu);
		assertEquals("账号或密码不能空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.mima_denglu, "wrong");
		click(a, R.id.bt_denglu_denglu);
		waitToast("请输入正确的账号或密码");
		// After the refusal the button shows its idle label again, the screen stays open and no id
		// is stored.
		assertEquals("登录", ((Button) a.findViewById(R.id.bt_denglu_denglu)).getText().toString());
		assertTrue(!a.isFinishing());
		assertEquals("", prefs().getString("id", ""));
	}

	@Test
	public void logInLinksOpenTheOtherAccountScreens() {
		DengLuActivity a = Robolectric.buildActivity(DengLuActivity.class, new Intent()).setup().get();
		click(a, R.id.tx_zhuce_tiaozhuan);
		// Each click queues one intent and getNextStartedActivity takes it off the queue, so the
		// three checks follow the click order.
		assertEquals(ZhuCeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.tx_wangji_mima);
		assertEquals(ZhaoHuiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.tx_kuaisu_tiaozhuan);
		assertEquals(KuaiSuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInWithAnSmsCode() throws Exception {
		final KuaiSuActivity a = Robolectric.buildActivity(KuaiSuActivity.class, new Intent()).setup().get();
		type(a, R.id.et_kuaisu_shouji, "13800000001");
		click(a, R.id.bt_yanzheng_denglu_kuaisu);
		waitToast("成功发送短信");
		final Button send = (Button) a.findViewById(R.id.bt_yanzheng_denglu_kuaisu);
		// After a code goes out, the send button shows a countdown.
		assertTrue(send.getText().toString().endsWith("秒后重新发送"));
		String code = server.lastCode("13800000001");

		// The wrong code is chosen to differ from the real one: "000000", or "111111" when the
		// real code is "000000".
		type(a, R.id.et_yanzheng_kuaisu, "000000".equals(code) ? "111111" : "000000");
		click(a, R.id.bt_denglu_kuaisu);
		waitToast("请检查输入的验证码是否正确");
		assertEquals("", prefs().getString("id", ""));

		// a refused code is not spent
		type(a, R.id.et_yanzheng_kuaisu, code);
		// The same screen then logs in with the real code and stores the profile.
		click(a, R.id.bt_denglu_kuaisu);
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("小美", prefs().getString("name", ""));
	}

	@Test
	public void smsScreensCheckTheirFieldsFirst() {
		KuaiSuActivity k = Robolectric.buildActivity(KuaiSuActivity.class, new Intent()).setup().get();
		click(k, R.id.bt_yanzheng_denglu_kuaisu);
		// This screen answers its field checks with an alert dialog; the registration and reset
		// screens use toasts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入手机号", shadowOf(dialog).getMessage().toString());
		click(k, R.id.bt_denglu_kuaisu);
		assertEquals("请输验证码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ZhuCeActivity z = Robolectric.buildActivity(ZhuCeActivity.class, new Intent()).setup().get();
		click(z, R.id.bt_yanzheng_zhuce);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(z, R.id.et_shouji_zhuce, "13900000009");
		click(z, R.id.bt_zhuce);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(z, R.id.et_yanzheng_zhuce, "123456");
		click(z, R.id.bt_zhuce);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(z, R.id.et_mima_zhuce, "pw");
		type(z, R.id.et_yaoqing_zhuce, "12345");
		click(z, R.id.bt_zhuce);
		// Even with phone, code and password given, a five-digit invitation code is refused.
		assertEquals("邀请码必须为4位数字", ShadowToast.getTextOfLatestToast());

		ZhaoHuiActivity h = Robolectric.buildActivity(ZhaoHuiActivity.class, new Intent()).setup().get();
		click(h, R.id.bt_yanzheng_wangji);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(h, R.id.et_shouji_wangji, "13800000001");
		click(h, R.id.bt_queren_wangji);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(h, R.id.et_jiaoyan_wangji, "123456");
		click(h, R.id.bt_queren_wangji);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		// No send succeeded during these checks, so the server holds no code for this number.
		assertNull(server.lastCode("13800000001"));
	}

	@Test
	public void registerCodeCanBeAskedAgainAfterANetworkFailure() throws Exception {
		ZhuCeActivity z = Robolectric.buildActivity(ZhuCeActivity.class, new Intent()).setup().get();
		type(z, R.id.et_shouji_zhuce, "13900000009");
		// The server stops after the phone is typed, so only the code request fails.
		server.stop();
		click(z, R.id.bt_yanzheng_zhuce);
		waitToast("连接失败");
		Button send = (Button) z.findViewById(R.id.bt_yanzheng_zhuce);
		// After the failure the button shows its idle label again and is clickable, so the code
		// can be asked for once more.
		assertEquals("获取验证码", send.getText().toString());
		assertTrue(send.isClickable());
	}

	@Test
	public void registerWithAnInvitationCodeThenLogIn() throws Exception {
		ZhuCeActivity z = Robolectric.buildActivity(ZhuCeActivity.class, new Intent()).setup().get();
		type(z, R.id.et_shouji_zhuce, "13900000009");
		click(z, R.id.bt_yanzheng_zhuce);
		waitToast("成功发送短信");
		type(z, R.id.et_yanzheng_zhuce, server.lastCode("13900000009"));
		type(z, R.id.et_mima_zhuce, "secret");
		type(z, R.id.et_yaoqing_zhuce, "1001");
		click(z, R.id.bt_zhuce);
		waitToast("注册成功");
		// Registering stores no id, so the new account has to log in separately.
		assertEquals("", prefs().getString("id", ""));
		assertTrue(logInWith("13900000009", "secret"));
		assertEquals("互动美店", prefs().getString("name", ""));
	}

	@Test
	public void resetThePasswordBySms() throws Exception {
		ZhaoHuiActivity h = Robolectric.buildActivity(ZhaoHuiActivity.class, new Intent()).setup().get();
		type(h, R.id.et_shouji_wangji, "13800000001");
		click(h, R.id.bt_yanzheng_wangji);
		waitToast("成功发送短信");
		type(h, R.id.et_jiaoyan_wangji, server.lastCode("13800000001"));
		type(h, R.id.et_xinmi_wangji, "newpass");
		click(h, R.id.bt_queren_wangji);
		waitToast("成功重置密码");
		// The reset screen closes itself after success.
		assertTrue(h.isFinishing());
		// The old password is now refused and the new one accepted.
		assertTrue(!logInWith("13800000001", "123456"));
		assertTrue(logInWith("13800000001", "newpass"));
	}
}
