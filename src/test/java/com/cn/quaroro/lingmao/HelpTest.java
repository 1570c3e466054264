package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends ShopTestBase {

	private static VersionRingActivity openVersionRing(String title) {
		return open(VersionRingActivity.class, new Intent().putExtra("Title", title));
	}

	@Test
	public void helpRowsOpenTheirScreensCallUsDialsAndTheVersionIsComparedWithTheServers() throws Exception {
		MainHelpActivity help = open(MainHelpActivity.class, null);
		assertEquals("当前版本：version 1.0", ((TextView) help.findViewById(R.id.help_current_version)).getText().toString());
		int[] rows = { R.id.help_question, R.id.help_version, R.id.help_feelback, R.id.help_about };
		// The FAQ row and the version row both expect VersionRingActivity.
		String[] screens = { ".VersionRingActivity", ".VersionRingActivity", ".ResponseActivity", ".AboutActivity" };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(nextStarted()));
		}
		AboutActivity about = open(AboutActivity.class, null);
		about.findViewById(R.id.about_us_back).performClick();
		assertTrue(about.isFinishing());
		help.findViewById(R.id.help_callus).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());

		// With the installed version left as it is, the check is expected to offer an update.
		help.findViewById(R.id.help_version_check).performClick();
		waitFor(() -> dialogText() != null);
		assertEquals("当前不是最新版本，需要更新版本？", dialogText());

		// Raising the installed version name to 1.5.1 and opening a fresh help screen makes the
		// same check report the version as current.
		PackageInfo installed = shadowOf(help.getPackageManager()).getInternalMutablePackageInfo(help.getPackageName());
		installed.versionName = "1.5.1";
		open(MainHelpActivity.class, null).findViewById(R.id.help_version_check).performClick();
		waitFor(() -> "当前版本已经是最新版本。".equals(dialogText()));
	}

	@Test
	public void aFailedVersionCheckSaysTheVersionIsTheLatest() throws Exception {
		// Stopping the server makes the version check fail.
		server.stop();
		MainHelpActivity left = open(MainHelpActivity.class, null);
		left.findViewById(R.id.help_version_check).performClick();
		// This screen is closed before its failed reply arrives, and no dialog may appear for a
		// screen that has finished.
		left.findViewById(R.id.help_back).performClick();
		letRepliesArrive();
		assertNull(dialogText());
		open(MainHelpActivity.class, null).findViewById(R.id.help_version_check).performClick();
		waitFor(() -> dialogText() != null);
		// The failure text differs from the success text only by the missing full stop, so the two
		// assertions tell the paths apart.
		assertEquals("当前版本已经是最新版本", dialogText());
	}

	@Test
	public void theFaqListComesFromTheServerAndAnItemOpensItsPage() throws Exception {
		VersionRingActivity faq = openVersionRing("常见问题");
		final ListView list = (ListView) faq.findViewById(R.id.question_list);
		waitFor(() -> list.getAdapter() != null);
		// The server returns three entries, and position 1 is the second of them.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("如何申请提现？", ((TextView) row.findViewById(R.id.item_questions)).getText().toString());

		// Clicking a row passes its title and page address to WebViewActivity as TITLE and URL.
		list.performItemClick(row, 1, 1);
		Intent page = nextStarted();
		assertEquals(".WebViewActivity", started(page));
		assertEquals("如何申请提现？", page.getStringExtra("TITLE"));
		assertEquals("http://www.shop.example/mobile/article.php?id=2", page.getStringExtra("URL"));
	}

	@Test
	public void aFailedFaqListWarnsAndAnyOtherTitleShowsTheCopyright() throws Exception {
		// Held requests get no reply, so closing the socket after the screen has closed makes that
		// first FAQ load fail too late to show anything.
		ServerSocket held = holdRequests();
		openVersionRing("常见问题").findViewById(R.id.version_back).performClick();
		held.close();
		letRepliesArrive();
		assertNull(dialogText());
		// A fresh FAQ screen whose load fails does show the network dialog.
		openVersionRing("常见问题");
		waitFor(() -> dialogText() != null);
		assertEquals("网络链接失败？", dialogText());

		VersionRingActivity copyright = openVersionRing("版权声明");
		assertEquals(View.GONE, copyright.findViewById(R.id.question_list).getVisibility());
		assertTrue(((TextView) copyright.findViewById(R.id.version_text)).getText().toString().startsWith("某某网络科技有限公司"));
	}

	@Test
	public void feedbackIsSentAndTheFieldCleared() throws Exception {
		final ResponseActivity feedback = open(ResponseActivity.class, null);
		final EditText text = (EditText) feedback.findViewById(R.id.response_message_edt);
		text.setText("希望增加夜间模式");
		feedback.findViewById(R.id.response_send_btn).performClick();
		// Success is reported by a toast, and the field is emptied for the next message.
		waitFor(() -> "提交成功！".equals(toast()));
		assertEquals("", text.getText().toString());
	}

	@Test
	public void emptyFeedbackSendsNothingAndAFailedOneShowsTheDialog() throws Exception {
		ResponseActivity feedback = open(ResponseActivity.class, null);
		EditText text = (EditText) feedback.findViewById(R.id.response_message_edt);
		// Text made only of spaces is rejected before any request, with a toast and no dialog.
		text.setText("   ");
		feedback.findViewById(R.id.response_send_btn).performClick();
		assertEquals("输入内容不能为空！", toast());
		letRepliesArrive();
		assertNull(dialogText());

		server.stop();
		text.setText("希望增加夜间模式");
		feedback.findViewById(R.id.response_send_btn).performClick();
		// Finishing before the failure arrives checks that the dialog is suppressed for a closed
		// screen. Only the third attempt, made on a live screen, shows it.
		feedback.finish();
		letRepliesArrive();
		assertNull(dialogText());
		feedback = open(ResponseActivity.class, null);
		((EditText) feedback.findViewById(R.id.response_message_edt)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.response_send_btn).performClick();
		waitFor(() -> dialogText() != null);
		assertEquals("意见反馈失败，请重新提交！", dialogText());
	}
}
