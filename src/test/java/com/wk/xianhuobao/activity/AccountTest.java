/*
 * Walks the account screens under Robolectric against the app server from StandIn.server(). This
 * covers registration with an SMS code, login and its checks, password reset, the me tab's service
 * desk, update offer and logout, the account, wallet, zhifubao binding and withdrawal, the
 * new-card form, and WeChat and QQ login. Helpers type into fields, click views, read alert and
 * toast text and wait for started activities. register drives the real register screen, so later
 * tests start from an account stored in the userInfo preferences. offline runs one step with the
 * app's server down. Assertions check the screen started, the stored preferences and the server's
 * own records.
 */
package com.wk.xianhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.wk.oem.R;
import com.wk.xianhuobao.fragment.WoFragment1;
import com.wk.xianhuobao.hqtest.MainActivity;
import com.wk.xianhuobao.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void waitForAlert(final String message) {
		// Server replies arrive asynchronously, so this polls. It checks for a dialog first
		// because none may exist yet.
		waitFor("the message " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && alertMessage().equals(message));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Intent started(final Activity activity) {
		// Peek inside the wait leaves the intent queued, so getNextStartedActivity can consume it
		// afterwards.
		waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static String account(String key) {
		// Null when the key is absent, which the logout and failed-login checks rely on.
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(key, null);
	}

	/** Registers through the register screen, as a user does. */
	static void register(final StandInServer server, final String phone, String password) {
		ZhuceActivity form = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		type(form, R.id.username, phone);
		// The code is requested first, and the form is filled in only once the server has issued
		// one, because the form needs that exact code.
		click(form, R.id.yzmbutton);
		waitFor("the SMS code", () -> server.accounts.smsCode(phone) != null);
		type(form, R.id.qqPassword, password);
		type(form, R.id.qqPassword2, password);
		type(form, R.id.yqm, server.accounts.smsCode(phone));
		click(form, R.id.zfbButton);
		assertEquals(MainActivity.class.getName(), started(form).getComponent().getClassName());
	}

	/** Runs a step while the app's own server is down. */
	static void offline(StandInServer server, Runnable step) {
		// Only the app's own server goes down; finally brings it back even if the step fails.
		server.setOffline("app.example", true);
		try {
			step.run();
		} finally {
			server.setOffline("app.example", false);
		}
	}

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void registerNeedsAValidPhoneMatchingPasswordsAndTheSmsCode() {
		final StandInServer server = StandIn.server();
		final ZhuceActivity form = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		// Empty and invalid phone numbers are refused before any request is made.
		click(form, R.id.yzmbutton);
		assertEquals(form.getString(R.string.validate_empty_username), alertMessage());
		type(form, R.id.username, "12345");
		click(form, R.id.yzmbutton);
		assertEquals(form.getString(R.string.validate_validate_username), alertMessage());

		type(form, R.id.username, "13800000001");
		click(form, R.id.yzmbutton);
		waitFor("the SMS code", () -> server.accounts.smsCode("13800000001") != null);
		type(form, R.id.qqPassword, "secret1");
		type(form, R.id.qqPassword2, "secret2");
		click(form, R.id.zfbButton);
		assertEquals(form.getString(R.string.validate_same_pwd), alertMessage());
		type(form, R.id.qqPassword2, "secret1");
		click(form, R.id.zfbButton);
		assertEquals(form.getString(R.string.validate_empty_yzm), alertMessage());
		// Picks a code that surely differs from the issued one: 111111 if the server issued
		// 000000, otherwise 000000.
		type(form, R.id.yqm, "000000".equals(server.accounts.smsCode("13800000001")) ? "111111" : "000000");
		click(form, R.id.zfbButton);
		waitForAlert("验证码错误");

		type(form, R.id.yqm, server.accounts.smsCode("13800000001"));
		click(form, R.id.zfbButton);
		assertEquals(MainActivity.class.getName(), started(form).getComponent().getClassName());
		// Success stores the account and password in userInfo.
		assertEquals("13800000001", account("account"));
		assertEquals("secret1", account("password"));
	}

	@Test
	public void loginChecksThePhoneAndPasswordAndAStoredLoginSkipsTheForm() {
		StandInServer server = StandIn.server();
		// The password holds + and &, and the final login below succeeds with it.
		register(server, "13800000002", "pw+2&");
		// Clearing the stored login keeps the login screen from skipping its form.
		app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.LoginButton);
		assertEquals(login.getString(R.string.validate_empty_username), alertMessage());
		// Ten digits starting with 2 fail the phone check.
		type(login, R.id.username, "2380000000");
		click(login, R.id.LoginButton);
		assertEquals(login.getString(R.string.validate_validate_username), alertMessage());
		type(login, R.id.username, "13800000002");
		type(login, R.id.qqPassword, "wrong");
		click(login, R.id.LoginButton);
		waitForAlert("手机号或密码错误");
		// A refused login stores nothing.
		assertNull(account("account"));
		// With the server down, the alert carries error code 1006, and the button is enabled again
		// afterwards.
		offline(server, () -> {
			click(login, R.id.LoginButton);
			waitForAlert(String.format(login.getString(R.string.system_error), 1006));
		});
		assertTrue(login.findViewById(R.id.LoginButton).isEnabled());

		type(login, R.id.qqPassword, "pw+2&");
		click(login, R.id.LoginButton);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("13800000002", account("account"));

		// A stored login skips the form: the screen starts MainActivity and finishes at once.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void resetPasswordWithTheSmsCodeThenLogInWithTheNewOne() {
		final StandInServer server = StandIn.server();
		register(server, "13800000003", "old");
		final ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// The reset screen is prefilled with the stored phone.
		assertEquals("13800000003", text(reset, R.id.username));
		assertEquals(reset.getString(R.string.xiugaipassword), text(reset, R.id.tv_title));
		click(reset, R.id.submitButton);
		assertEquals(reset.getString(R.string.validate_empty_username), alertMessage());
		click(reset, R.id.yzmbutton);
		waitFor("the SMS code", () -> server.accounts.smsCode("13800000003") != null);
		// On this screen zfbtv takes the new password.
		type(reset, R.id.zfbtv, "new+5");
		click(reset, R.id.submitButton);
		assertEquals(reset.getString(R.string.validate_empty_yzm), alertMessage());
		type(reset, R.id.yqm, server.accounts.smsCode("13800000003"));
		click(reset, R.id.submitButton);
		assertEquals(LoginActivity.class.getName(), started(reset).getComponent().getClassName());

		// Clearing storage forces a real login, which proves the server took the new password.
		app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "13800000003");
		type(login, R.id.qqPassword, "new+5");
		click(login, R.id.LoginButton);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the me tab, presses its login row and starts the login screen that it asks for. */
	static LoginActivity loginFromTheMeTab(final MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the me tab", () -> main.findViewById(R.id.ll_login) != null);
		click(main, R.id.ll_login);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void meTabShowsTheAccountAndServiceDeskCallsChecksForUpdatesAndLogsOut() {
		StandInServer server = StandIn.server();
		register(server, "13800000004", "pw4");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the service desk", () -> main.findViewById(R.id.tviphone) != null && text(main, R.id.tviphone).equals("400-820-8820"));
		assertEquals("13800000004", text(main, R.id.textView_username));
		assertEquals("800012345", text(main, R.id.tvqq));

		// Confirming the dialog starts a CALL intent whose data is the desk number.
		click(main, R.id.l_kfrx);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = started(main);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:400-820-8820", call.getDataString());

		click(main, R.id.l_jcgx);
		// The offer names version 1.1; confirming it opens the download address.
		waitFor("the update offer", () -> latestDialog() != null && shadowOf(latestDialog()).getMessage().toString().equals("发现新版本 1.1，是否下载？"));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("http://app.example/download/xianhuobao-1.1.apk", started(main).getDataString());

		// Logout clears the stored account, starts the login screen and finishes the tabs.
		click(main, R.id.l_quit);
		assertNull(account("account"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void earlierMePageForACallerOpensMyAccountAndTheNewCard() {
		StandInServer server = StandIn.server();
		register(server, "13800000005", "pw5");
		// WoFragment1 is hosted alone. Its rows open WdzhActivity with the title resource as an
		// int extra, and XinkaActivity.
		final FragmentActivity host = StandIn.host(new WoFragment1());
		waitFor("the service desk", () -> text(host, R.id.tviphone).equals("400-820-8820"));
		click(host, R.id.l_wdzh);
		Intent wdzh = shadowOf(host).getNextStartedActivity();
		assertEquals(WdzhActivity.class.getName(), wdzh.getComponent().getClassName());
		assertEquals(R.string.wo_wdzh, wdzh.getIntExtra("title", 0));
		click(host, R.id.xinka);
		assertEquals(XinkaActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		click(host, R.id.l_jcgx);
		waitFor("the update offer", () -> latestDialog() != null && shadowOf(latestDialog()).getMessage().toString().startsWith("发现新版本"));
	}

	@Test
	public void myAccountWalletAlipayBindingAndWithdrawal() {
		final StandInServer server = StandIn.server();
		register(server, "13800000006", "pw/6&");
		// The title is passed as a resource id, not as text.
		Intent open = new Intent(app(), WdzhActivity.class).putExtra("title", R.string.wo_wdzh);
		final WdzhActivity account = Robolectric.buildActivity(WdzhActivity.class, open).setup().get();
		assertEquals(account.getString(R.string.wo_wdzh), text(account, R.id.tv_title));
		assertEquals("13800000006", text(account, R.id.textView_account));
		// The balance of 200 loads asynchronously.
		waitFor("the balance", () -> text(account, R.id.textView_yuer).equals("200"));
		assertEquals(account.getString(R.string.zhifubaobangdingno), text(account, R.id.textView_zhifubao));
		click(account, R.id.l_qianbao);
		Intent walletIntent = shadowOf(account).getNextStartedActivity();
		assertEquals(QianbaoActivity.class.getName(), walletIntent.getComponent().getClassName());

		// The controller is kept so the wallet can be paused and resumed after binding.
		org.robolectric.android.controller.ActivityController<QianbaoActivity> walletScreen = Robolectric.buildActivity(QianbaoActivity.class, walletIntent).setup();
		QianbaoActivity wallet = walletScreen.get();
		assertEquals("200", text(wallet, R.id.zichantextView));
		click(wallet, R.id.submitButton);
		// Withdrawal is refused while no zhifubao account is bound.
		assertEquals(wallet.getString(R.string.msg_zhifubaonobangding), alertMessage());
		click(wallet, R.id.zhifubaotextView);
		Intent bindIntent = shadowOf(wallet).getNextStartedActivity();
		assertEquals(ZhifubaoActivity.class.getName(), bindIntent.getComponent().getClassName());

		ZhifubaoActivity bind = Robolectric.buildActivity(ZhifubaoActivity.class, bindIntent).setup().get();
		assertEquals("13800000006", text(bind, R.id.username));
		click(bind, R.id.yzmbutton);
		waitFor("the SMS code", () -> server.accounts.smsCode("13800000006") != null);
		// Binding checks the zhifubao field before the code.
		click(bind, R.id.zfbButton);
		assertEquals(bind.getString(R.string.validate_empty_zhifubao), alertMessage());
		type(bind, R.id.zfbtv, "pay@example.com");
		click(bind, R.id.zfbButton);
		assertEquals(bind.getString(R.string.validate_empty_yzm), alertMessage());
		type(bind, R.id.yqm, server.accounts.smsCode("13800000006"));
		click(bind, R.id.zfbButton);
		// Success shows an alert and stores the bound account locally.
		waitForAlert(bind.getString(R.string.zhifubaobangdingsuccess));
		assertEquals("pay@example.com", account("zhifubao"));

		// Resuming makes the wallet read the new binding.
		walletScreen.pause().resume();
		assertEquals("pay@example.com", text(wallet, R.id.zhifubaotextView));
		// 500 exceeds the balance of 200, and an empty amount is refused as well; both give the
		// same message.
		type(wallet, R.id.jine, "500");
		click(wallet, R.id.submitButton);
		assertEquals(wallet.getString(R.string.msg_zhifubaojine), alertMessage());
		type(wallet, R.id.jine, "");
		click(wallet, R.id.submitButton);
		assertEquals(wallet.getString(R.string.msg_zhifubaojine), alertMessage());
		type(wallet, R.id.jine, "50");
		// A failed withdrawal shows code 1005, enables the button again and leaves the server
		// balance at 200.
		offline(server, () -> {
			click(wallet, R.id.submitButton);
			waitForAlert(String.format(wallet.getString(R.string.system_error), 1005));
		});
		assertTrue(wallet.findViewById(R.id.submitButton).isEnabled());
		assertEquals(200, server.accounts.balance("13800000006"));
		// 200 - 50 = 150 must show on screen, in the preferences and on the server.
		click(wallet, R.id.submitButton);
		waitForAlert(wallet.getString(R.string.msg_tixian_success));
		assertEquals("150", text(wallet, R.id.zichantextView));
		assertEquals("150", account("yuer"));
		assertEquals(150, server.accounts.balance("13800000006"));
	}

	@Test
	public void newCardNeedsANameAndANumberThenOpensTheOperatorsPage() {
		StandInServer server = StandIn.server();
		register(server, "13800000007", "pw7");
		XinkaActivity card = Robolectric.buildActivity(XinkaActivity.class).setup().get();
		assertEquals("13800000007", text(card, R.id.iphone));
		// The name, the number and then the option are checked in that order, each failure shown
		// as a toast.
		click(card, R.id.kaitongbutton);
		assertEquals(card.getString(R.string.card_name), ShadowToast.getTextOfLatestToast());
		type(card, R.id.yqm, "张三");
		click(card, R.id.kaitongbutton);
		assertEquals(card.getString(R.string.card_haoma), ShadowToast.getTextOfLatestToast());
		type(card, R.id.cardhaoma, "6222000011112222");
		click(card, R.id.kaitongbutton);
		assertEquals(card.getString(R.string.card_shengxiao), ShadowToast.getTextOfLatestToast());
		((android.widget.RadioButton) card.findViewById(R.id.ciyueradioButton)).setChecked(true);
		click(card, R.id.kaitongbutton);
		Intent page = started(card);
		assertEquals(NewConActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.10010.com", page.getStringExtra("urlx"));
		// The server records the name, the number and the chosen option's value joined by |.
		assertEquals("张三|6222000011112222|1", server.accounts.cards("13800000007").get(0));
	}

	@Test
	public void weChatLoginShowsTheNicknameAndPictureOnTheMeTab() throws InterruptedException {
		final StandInServer server = StandIn.server();
		app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = loginFromTheMeTab(main);
		// The login screen finishes and the entry activity is started from the application
		// context.
		click(login, R.id.imageView_weixin);
		assertEquals("已安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		Intent answer = shadowOf(app()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		// The profile fetch updates the still-open tabs, and the entry returns to them with
		// FLAG_ACTIVITY_CLEAR_TOP.
		waitFor("the nickname", () -> text(main, R.id.textView_username).startsWith("微信用户"));
		assertTrue(entry.isFinishing());
		Intent tabs = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The expected openid is built the same way from the app id, so the picture address can be
		// checked.
		final String openid = "o" + Integer.toHexString(com.wk.xianhuobao.api.WeixinApi.APP_ID.hashCode());
		waitFor("the WeChat picture fetched", () -> server.requested("img.example/wx/" + openid + ".png"));
		// The text before the ~ becomes the name, and no picture is fetched for it.
		new com.android.futures.util.ReceiveBroadCast(main).sendBroadCast(main.getString(R.string.broadcast_userinfo_headimg), "无图用户~");
		waitFor("a name without a picture", () -> text(main, R.id.textView_username).equals("无图用户"));

		// WeChat goes down after giving the token: no profile comes, and the entry stays open
		WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
		java.util.concurrent.CountDownLatch tokenFetched = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(tokenFetched::countDown);
		tokenFetched.await();
		server.setOffline("api.weixin.qq.com", true);
		try {
			StandIn.finishTasks();
		} finally {
			server.setOffline("api.weixin.qq.com", false);
		}
		// With no profile returned, the entry must stay open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void qqLoginEndsOnTheMainTabs() {
		final StandInServer server = StandIn.server();
		app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = loginFromTheMeTab(main);
		// QQ login starts the tabs itself, and the login screen is finishing but not yet
		// destroyed.
		click(login, R.id.imageView_qq);
		Intent tabs = started(login);
		assertEquals(MainActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.isFinishing());
		assertFalse(login.isDestroyed());
		// The openid is a name-based UUID of the app id plus the package name, and the nickname
		// ends with its last four characters.
		final String openid = java.util.UUID.nameUUIDFromBytes((com.wk.xianhuobao.api.QQApi.APP_ID + app().getPackageName()).getBytes()).toString();
		waitFor("the QQ nickname", () -> text(main, R.id.textView_username).equals("QQ用户" + openid.substring(openid.length() - 4)));
		waitFor("the QQ picture fetched", () -> server.requested("img.example/qq/" + openid + ".png"));
	}
}
