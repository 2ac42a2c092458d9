/*
 * Walks the account screens as a user would: sign-up or reset through the email, code and password
 * screens, login and logout, and the account page's nickname, head image, password change and
 * removal. Each step clicks a view, then follows the started screen or reads the dialog. Codes,
 * logins and subscriptions are checked against CloudServerStandIn, so both the app's state and the
 * server's are verified.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.CameraTestBase;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.fragment.ChangePasswordFragment;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.p70.R;

import cloud.CloudServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Camera account: sign-up, password reset, login and logout, and the account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends CameraTestBase {

	/**
	 * Each test makes this account fresh on a new server, so the tests do not share it.
	 */
	private static final String ANN = "ann@mail.example";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** From the email screen to the code screen, which the stand-in mailed a code for. */
	private SignUpCodeActivity emailStep(LoginActivity login, int link) {
		// The link is either the sign-up link or the forgotten-password link. Both lead to the
		// same email screen.
		login.findViewById(link).performClick();
		SignUpEmailActivity email = follow(login, SignUpEmailActivity.class);
		// An address without a domain makes the screen show its format message in the label. The
		// test then types the right address and goes on.
		type(email, R.id.signUpEditEmail, "ann@mail");
		email.findViewById(R.id.signUpNext).performClick();
		assertEquals(email.getString(R.string.qingshuruzhengquedeyouxianggeshi), text(email, R.id.selnevik_sinUP_email));
		type(email, R.id.signUpEditEmail, ANN);
		email.findViewById(R.id.signUpNext).performClick();
		return follow(email, SignUpCodeActivity.class);
	}

	private SignUpOKActivity passwordStep(Activity code, String password) {
		// Both fields get the same text, which the screen needs before it moves on.
		SignUpSetPwdActivity set = follow(code, SignUpSetPwdActivity.class);
		type(set, R.id.signUpPwd, password);
		type(set, R.id.signUpPwdAgain, password);
		set.findViewById(R.id.signUpNext).performClick();
		return follow(set, SignUpOKActivity.class);
	}

	@Test
	public void signUpCreatesTheAccount() throws Exception {
		SignUpCodeActivity code = emailStep(open(LoginActivity.class, new Intent()), R.id.loginSignUp);
		// The first code is kept so the test can tell when the resend has mailed a new one.
		String first = cloud.getMailedCode(ANN);
		// the resend button opens after the countdown and mails a new code
		assertFalse(code.findViewById(R.id.sent_btn).isEnabled());
		// Advancing the looper clock by 61 s runs the countdown out with no real waiting.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		code.findViewById(R.id.sent_btn).performClick();
		waitFor(() -> !first.equals(cloud.getMailedCode(ANN)));
		// Picks a code that cannot match: "111111" if the mailed code is "000000", otherwise
		// "000000".
		type(code, R.id.signUpCode, "000000".equals(cloud.getMailedCode(ANN)) ? "111111" : "000000");
		code.findViewById(R.id.signUpNext).performClick();
		// The expected text is SystemUtility.getFailType applied to the server's WRONG_CODE.
		assertEquals(SystemUtility.getFailType(CloudServerStandIn.WRONG_CODE), messageDialogText());
		type(code, R.id.signUpCode, cloud.getMailedCode(ANN));
		code.findViewById(R.id.signUpNext).performClick();
		SignUpOKActivity ok = passwordStep(code, "secret1");
		assertEquals(View.VISIBLE, ok.findViewById(R.id.tips).getVisibility());
		ok.findViewById(R.id.registerBtnok).performClick();
		follow(ok, LoginActivity.class);
		// The server confirms that the new account logs in with secret1.
		ok("userLogin2?email=" + ANN, "secret1");
	}

	@Test
	public void passwordResetEndsInLoginWithTheNewPassword() throws Exception {
		account(ANN, "secret1");
		SignUpCodeActivity code = emailStep(open(LoginActivity.class, new Intent()), R.id.loginForgetPassword);
		// The same code screen is used for a reset, and its page title then reads as a forgotten
		// password.
		assertEquals(code.getString(R.string.selnevik_login_login_forget_password), text(code, R.id.signUpPage));
		type(code, R.id.signUpCode, cloud.getMailedCode(ANN));
		code.findViewById(R.id.signUpNext).performClick();
		SignUpOKActivity ok = passwordStep(code, "secret2");
		assertEquals(View.GONE, ok.findViewById(R.id.tips).getVisibility());
		assertEquals(ok.getString(R.string.selnevik_email_sinup_ok_new_password), text(ok, R.id.tips1));
		ok.findViewById(R.id.registerBtnok).performClick();
		LoginActivity login = follow(ok, LoginActivity.class);
		// The login screen opens with the email filled in, so only the password has to be typed.
		assertEquals(ANN, text(login, R.id.loginEmail));
		type(login, R.id.loginPassword, "secret2");
		login.findViewById(R.id.loginBtn).performClick();
		// This checks only that the main screen was started, without building it.
		assertEquals(IP116sMainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefusedAndLogoutReturnsToLogin() throws Exception {
		account(ANN, "secret1");
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.loginEmail, ANN);
		type(login, R.id.loginPassword, "wrong1");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong password shows the mapped failure text and starts no screen.
		assertEquals(SystemUtility.getFailType(CloudServerStandIn.WRONG_PASSWORD), messageDialogText());
		assertNull(shadowOf(login).getNextStartedActivity());

		device(ANN, "P70A", "Door");
		IP116sMainActivity main = login(ANN, "secret1", 1);
		// Waiting for the phone's subscriptions to exist first means that the later check for none
		// can only pass if logout removed them.
		waitFor(() -> !cloud.getSubscriptions(SystemUtility.getMyUUID()).isEmpty());
		main.findViewById(R.id.tvLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(NativeAgent.getCache().getPassword());
		// After logout the server answers the device-list call as not logged in.
		waitFor(() -> call("getDevicelist2?email=" + ANN, null).contains(CloudServerStandIn.NOT_LOGGED_IN));
		// and the phone has no alarm pushes any more
		waitFor(() -> cloud.getSubscriptions(SystemUtility.getMyUUID()).isEmpty());
	}

	private Fragment accountPage(IP116sMainActivity main) {
		main.findViewById(R.id.profile_image).performClick();
		ShadowLooper.idleMainLooper();
		// The profile image puts the account page into the content frame. Idling first runs the
		// fragment transaction.
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(page instanceof EditeAccountFragment);
		return page;
	}

	@Test
	public void accountPageEditsTheNicknameWithinItsBytes() throws Exception {
		account(ANN, "secret1");
		IP116sMainActivity main = login(ANN, "secret1", 0);
		Fragment page = accountPage(main);
		assertEquals(ANN, ((TextView) page.getView().findViewById(R.id.ip116s_account_email_tv)).getText().toString());
		EditText name = (EditText) page.getView().findViewById(R.id.ip116s_account_user_et);
		// 20 two-byte letters: the name keeps the first 16 (32 bytes)
		name.setText("éééééééééééééééééééé");
		// The cut is made as the text is set, and the same 16 letters reach the cache and the
		// drawer title at once.
		assertEquals("éééééééééééééééé", name.getText().toString());
		assertEquals("éééééééééééééééé", NativeAgent.getCache().getUserNickname());
		assertEquals("éééééééééééééééé", text(main, R.id.userName));
		// Leaving the page sends the nickname. The wait ends when the server's login answer
		// contains it.
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> call("userLogin2?email=" + ANN, "secret1").contains("éééééééééééééééé"));
	}

	@Test
	public void accountPageCropsAHeadImageAndChangesThePassword() throws Exception {
		account(ANN, "secret1");
		IP116sMainActivity main = login(ANN, "secret1", 0);
		accountPage(main).getView().findViewById(R.id.iv_head_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(main);
		// The popup's pick-photo button starts an ACTION_PICK for a result, and the picked file is
		// handed back through that same intent.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(main.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 600 by 400 PNG in the app's files directory stands for the picked photo. It is
		// returned as a file Uri.
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picked result makes the main screen start the crop screen for a result.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		ClipHeaderActivity clip = open(ClipHeaderActivity.class, crop);
		clip.findViewById(R.id.clip_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Bitmap head = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getData().getPath());
		// The crop of a 600 by 400 picture comes back square, at 400 by 400.
		assertEquals(400, head.getWidth());
		assertEquals(400, head.getHeight());
		// Robolectric 4.18.1 cannot decode a file Uri into an ImageView on SDK 35 (ImageDecoder's
		// nCreate from a file descriptor is not shadowed), so the crop's result is not handed back.

		main.findViewById(R.id.changpwdBtn).performClick();
		ShadowLooper.idleMainLooper();
		Fragment change = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(change instanceof ChangePasswordFragment);
		// The fragment's fields are in the main screen's view tree, so they are found through
		// main.
		type(main, R.id.change_old_pwd, "secret1");
		type(main, R.id.change_new_pwd, "secret2");
		type(main, R.id.change_new_pwd_again, "secret2");
		main.findViewById(R.id.change_pwd_ok).performClick();
		// The cache holds the new password once the change is done. The server then accepts it,
		// and the change page has left the frame.
		waitFor(() -> "secret2".equals(NativeAgent.getCache().getPassword()));
		ok("userLogin2?email=" + ANN, "secret2");
		assertNotEquals(change, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	@Test
	public void accountPageRemovesTheAccountAfterItsPassword() throws Exception {
		account(ANN, "secret1");
		IP116sMainActivity main = login(ANN, "secret1", 0);
		accountPage(main).getView().findViewById(R.id.delpwdBtn).performClick();
		// The remove popup holds the password field and the confirm button.
		View remove = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) remove.findViewById(R.id.remove_password)).setText("secret1");
		remove.findViewById(R.id.remove_ok).performClick();
		// Confirming finishes the main screen and clears the cached username and password before
		// the click returns, so nothing waits.
		assertTrue(main.isFinishing());
		assertNull(NativeAgent.getCache().getUsername());
		assertNull(NativeAgent.getCache().getPassword());
	}
}
