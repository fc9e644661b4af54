/*
 * Drives the account screens through Robolectric against the shared test server from AppTest:
 * registering, logging in, recovering and changing a password. Screens are reached by clicking the
 * way a user does, and next() turns each started intent into the following activity. Server
 * replies arrive on worker threads, so checks go through hint, toast and codeDialog, which run the
 * main looper until the expected text shows. The server's tables are read directly to check which
 * accounts exist.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.talnelin.ytb.popupWindows.MoreActivity;
import com.talnelin.ytb.user.AgreementActivity;
import com.talnelin.ytb.user.ChangePasswordActivity;
import com.talnelin.ytb.user.ForgetPasswordActivity;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.RegisterActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.getCodeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Register, log in, forgotten and changed passwords (issue 11, J68-J77). */
public class AccountTest extends AppTest {

	/**
	 * Seeded from the clock so runs do not reuse phone numbers the server already holds. Example:
	 * nanoTime % 100000000 = 12345678 gives the seed 15012345678, and the first phone() returns
	 * 15012345679. This range stays clear of the 139 numbers that AppTest.account makes.
	 */
	private static long phones = 15000000000L + System.nanoTime() % 100000000L;

	private static String phone() {
		return String.valueOf(++phones);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the screen's hint row reads the text. */
	private static void hint(final Activity a, final String text) throws Exception {
		// waitFor runs the main looper until this holds, or fails after about ten seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(R.id.tv_hint)).getText().toString());
			}
		});
	}

	/** Waits for the SMS dialog and returns its title. */
	private static String codeDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The SMS dialog appears only after the send-code reply, so the wait looks for its
				// class.
				return ShadowDialog.getLatestDialog() instanceof getCodeDialog;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String title = ((TextView) d.findViewById(R.id.title)).getText().toString();
		// Clicking ok dismisses the dialog so the form is usable again for the next step.
		d.findViewById(R.id.ok).performClick();
		return title;
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The login screen as the me tab opens it for a logged-out user. */
	private static LoginActivity login() {
		// A fresh MainActivity; the me tab shows the log-in toast and starts LoginActivity only
		// when no user is stored, which is checked right away since the toast is synchronous.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.iv_wode);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		return next(main, LoginActivity.class);
	}

	private static Map<String, String> user(String username) {
		// Returns the first server row with that username, or null when the server has no such
		// account.
		for (Map<String, String> u : server.table("users"))
			if (username.equals(u.get("username")))
				return u;
		return null;
	}

	@Test
	public void register() throws Exception {
		// The stored user is logged out in this flow, as login() asserts through the toast.
		LoginActivity login = login();
		click(login, R.id.rightButton);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Opening the agreement must start AgreementActivity while the form stays open for the
		// steps after it.
		click(reg, R.id.agreement);
		next(reg, AgreementActivity.class);
		String phone = phone();
		type(reg, R.id.username_edit, phone);
		click(reg, R.id.getCode);
		assertEquals("短信发送成功！", codeDialog());
		// The code is read from the server for this phone, so the register call carries a valid
		// code.
		type(reg, R.id.verifyCode_edit, server.smsCode(phone));
		type(reg, R.id.password_edit, "abc123");
		// The agreement box starts ticked, so registering needs no extra click.
		assertTrue(reg.agree.isChecked());
		click(reg, R.id.register);
		toast("注册成功!");
		// A successful register closes both the form and the login screen under it.
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(Common.isLogin(reg));
		// The app stores the server's account id as uid, and the chat session uses that same id as
		// its user name.
		assertEquals(user(phone).get("id"), Common.getUserInfo(reg).getString("uid", ""));
		assertEquals(user(phone).get("id"), EMChatManager.getInstance().getCurrentUser());
	}

	/** The register form's checks in order, a bad phone for the SMS code, and a wrong code. */
	@Test
	public void registerChecks() throws Exception {
		// Started directly, with an empty form, so each check fires in turn.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With no phone number the code request fails: the dialog reports failure and the hint
		// asks for a valid number.
		click(reg, R.id.getCode);
		assertEquals("短信发送失败！", codeDialog());
		hint(reg, "请输入正确的手机号码");
		// The box starts ticked, so this first click unticks it; the agreement check comes before
		// any field check.
		click(reg, R.id.agree);
		click(reg, R.id.register);
		hint(reg, "请先同意易兔帮注册协议");
		// Ticks it again so the next checks are reached.
		click(reg, R.id.agree);
		click(reg, R.id.register);
		hint(reg, "用户名不能为空");
		String phone = phone();
		type(reg, R.id.username_edit, phone);
		click(reg, R.id.register);
		hint(reg, "密码不能为空");
		type(reg, R.id.password_edit, "abc123");
		click(reg, R.id.register);
		hint(reg, "验证码不能为空");
		// Sends a real code for the phone through the API so the server has one, and the entered
		// "0000" is judged against it.
		api("user/sendsms", "mobile", phone);
		type(reg, R.id.verifyCode_edit, "0000");
		click(reg, R.id.register);
		hint(reg, "验证码错误");
		// After the failed steps the server holds no account for the phone, and the app stores no
		// user.
		assertEquals(null, user(phone));
		assertFalse(Common.isLogin(reg));
	}

	@Test
	public void logIn() throws Exception {
		// account() stores the new user as logged in, so the next line logs out to reach the login
		// screen.
		JSONObject me = account("1", "登录者");
		Common.logout(RuntimeEnvironment.getApplication());
		LoginActivity login = login();
		click(login, R.id.submit);
		hint(login, "用户名不能为空");
		type(login, R.id.username_edit, me.getString("phone"));
		click(login, R.id.submit);
		hint(login, "密码不能为空");
		// account() always sets the password 123456, so this one is wrong.
		type(login, R.id.password_edit, "654321");
		click(login, R.id.submit);
		hint(login, "用户名或密码错误");
		assertFalse(Common.isLogin(login));
		type(login, R.id.password_edit, "123456");
		click(login, R.id.submit);
		toast("登录成功");
		assertTrue(login.isFinishing());
		// Both uid and nickname of the stored user come from the login reply.
		assertEquals(me.getString("uid"), Common.getUserInfo(login).getString("uid", ""));
		assertEquals("登录者", Common.getUserInfo(login).getString("nickname", ""));
		assertEquals(me.getString("uid"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void forgotPassword() throws Exception {
		JSONObject me = account("1", null);
		Common.logout(RuntimeEnvironment.getApplication());
		LoginActivity login = login();
		click(login, R.id.forgetPassword);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		String phone = me.getString("phone");
		type(forget, R.id.username_edit, phone);
		click(forget, R.id.getCode);
		assertEquals("短信发送成功！", codeDialog());
		// Submitting before a code is typed gives the code hint.
		click(forget, R.id.register);
		hint(forget, "验证码不能为空");
		type(forget, R.id.verifyCode_edit, server.smsCode(phone));
		type(forget, R.id.password_edit, "new111");
		// The second password differs on purpose to trigger the mismatch hint.
		type(forget, R.id.password_edit2, "new112");
		click(forget, R.id.register);
		hint(forget, "两次输入的密码不一致");
		type(forget, R.id.password_edit2, "new111");
		click(forget, R.id.register);
		toast("修改密码成功，请重新登录！");
		assertTrue(forget.isFinishing());
		// Hands the closed screen's result to the login screen as the framework would for a
		// started-for-result activity; the login screen fills in the phone from it.
		shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(),
				shadowOf(forget).getResultIntent());
		assertEquals(phone, login.username_edit.getText().toString());
		type(login, R.id.password_edit, "new111");
		click(login, R.id.submit);
		toast("登录成功");
		assertEquals(me.getString("uid"), Common.getUserInfo(login).getString("uid", ""));
	}

	@Test
	public void changePassword() throws Exception {
		// Type 2 account; chatLogin also opens a chat session, which a password change ends.
		JSONObject me = account("2", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChatTest.chatLogin(main, me);
		click(main, R.id.iv_more);
		// The more button opens a PopupWindow; its item starts MoreActivity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.more).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		click(more, R.id.changepassword);
		ChangePasswordActivity change = next(more, ChangePasswordActivity.class);
		// Only the old password is typed, so the new-password check fires.
		type(change, R.id.oldPassword, "123456");
		click(change, R.id.finish);
		hint(change, "密码不能为空！");
		type(change, R.id.password_edit, "pw7777");
		type(change, R.id.password_edit2, "pw7778");
		click(change, R.id.finish);
		hint(change, "两次输入的密码不一致！");
		// With the new passwords now equal, a wrong old password is the only fault left, so it is
		// rejected by the server.
		type(change, R.id.oldPassword, "000000");
		type(change, R.id.password_edit2, "pw7777");
		click(change, R.id.finish);
		hint(change, "原密码错误");
		type(change, R.id.oldPassword, "123456");
		click(change, R.id.finish);
		toast("修改密码成功，请重新登录");
		// A successful change closes both screens, logs out of the app and of chat, and starts
		// LoginActivity.
		assertTrue(change.isFinishing());
		assertTrue(more.isFinishing());
		assertFalse(Common.isLogin(change));
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		LoginActivity login = next(change, LoginActivity.class);
		type(login, R.id.username_edit, me.getString("phone"));
		type(login, R.id.password_edit, "123456");
		click(login, R.id.submit);
		// The old password no longer works after the change.
		hint(login, "用户名或密码错误");
		type(login, R.id.password_edit, "pw7777");
		click(login, R.id.submit);
		toast("登录成功");
		assertTrue(Common.isLogin(login));
		// Logged out, the menu refuses the change.
		Common.logout(login);
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(again, R.id.changepassword);
		assertEquals("只有登录之后才能修改密码,请先登录", ShadowToast.getTextOfLatestToast());
	}
}
