/*
 * Tests the wallet screens against the replacement server's wallet data for several logins. It
 * covers the balance screen, the withdrawal form and its local checks, the success screen that
 * masks the account and name, and the list of withdrawal records. One withdrawal is followed end
 * to end, from the form's request to the balances and records it changes. Helpers fill the form in
 * a fixed field order and wait for the balance screen's reply or dialog before any assertion.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ShopTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Fills amount, name, phone, account and the account again, then commits. */
	private static void submit(Activity form, String... values) {
		// The ids follow the order of the values. Values beyond the fifth are ignored, which lets
		// each case carry its expected toast as a sixth entry.
		int[] fields = { R.id.getcash_input_nomey, R.id.getcash_input_name, R.id.getcash_input_pone,
				R.id.getcash_input_cardNum, R.id.getcash_input_again_cardNum };
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.getcash_commit).performClick();
	}

	private static WalletCashActivity openForm() {
		// The form gets a balance of 120.00 in its extras, and amounts are checked against it.
		return open(WalletCashActivity.class, new Intent().putExtra("allMoney", "120.00"));
	}

	private static WalletActivity openWallet() throws Exception {
		final WalletActivity wallet = open(WalletActivity.class, null);
		// The screen counts as ready once the total shows text or a dialog exists, which covers
		// both a reply and a failure.
		waitFor(() -> !text(wallet, R.id.wallet_all_money).isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return wallet;
	}

	@Test
	public void balancesComeFromTheWalletApiAndItsButtonsOpenWithdrawalRecordsAndShopping() throws Exception {
		storeLogin("1", "k8f3a1", "13800000001");
		WalletActivity wallet = openWallet();
		// Each figure from the wallet reply is shown with a currency sign in front.
		assertEquals("￥120.00", text(wallet, R.id.wallet_all_money));
		assertEquals("￥0.00", text(wallet, R.id.wallet_noback_nomey));
		assertEquals("￥3.50", text(wallet, R.id.wallet_yesterday_nomey));

		wallet.findViewById(R.id.wallet_getcash_tv).performClick();
		Intent cash = nextStarted();
		assertEquals(".WalletCashActivity", started(cash));
		// The withdrawal form receives the total without the sign.
		assertEquals("120.00", cash.getStringExtra("allMoney"));
		wallet.findViewById(R.id.wallet_record).performClick();
		assertEquals(".WalletCashRecordActivity", started(nextStarted()));
		wallet.findViewById(R.id.wallet_goshopping_tv).performClick();
		// The shopping button closes the wallet with "1" in its result intent instead of starting
		// a screen.
		assertEquals("1", shadowOf(wallet).getResultIntent().getStringExtra("result"));
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void withdrawingRefusesZeroAndUnderFiftyOfflineSaysSoAndAFailedRequestOffersAReload() throws Exception {
		// With this login the total is zero, so withdrawing is refused with a dialog.
		storeLogin("9", "none", "13800000009");
		WalletActivity wallet = openWallet();
		wallet.findViewById(R.id.wallet_getcash_tv).performClick();
		assertEquals("对不起，您的金额为0，不能提取现金！", dialogText());

		storeLogin("2", "k2b7c9", "13800000002");
		wallet = openWallet();
		// A total of 30.00 is under the 50 limit, so a different dialog shows and no form opens.
		assertEquals("￥30.00", text(wallet, R.id.wallet_all_money));
		wallet.findViewById(R.id.wallet_getcash_tv).performClick();
		assertEquals("您的金额小于50元，暂时不能提现", dialogText());
		assertEquals(null, nextStarted());
		// A reply without a total field: the screen treats the missing total as zero and refuses
		// as before.
		String noTotal = "{\"code\":\"0\",\"content\":\"{\\\"refundingtotal\\\":\\\"0.00\\\"}\"}";
		sendTo(answerWith(reply(noTotal, noTotal.length())).getLocalPort());
		openWallet().findViewById(R.id.wallet_getcash_tv).performClick();
		assertEquals("对不起，您的金额为0，不能提取现金！", dialogText());
		// Points requests back at the shared server for the remaining steps.
		sendTo(server.port());

		setOnline(false);
		// Offline, the screen shows a toast instead of sending a request.
		open(WalletActivity.class, null);
		assertEquals("当前没有网络，请检查网络！", toast());
		setOnline(true);
		// A request that is held, then fails after its screen has finished, shows no reload
		// dialog, so the latest dialog is still the earlier zero-amount one.
		ServerSocket held = holdRequests();
		open(WalletActivity.class, null).finish();
		held.close();
		letRepliesArrive();
		assertEquals("对不起，您的金额为0，不能提取现金！", dialogText());
		// The proxy still points at the closed hold socket, so this request fails while the screen
		// is open and the reload dialog appears.
		open(WalletActivity.class, null);
		waitFor(() -> "加载失败，重新加载？".equals(dialogText()));
	}

	@Test
	public void aWithdrawalMovesTheAmountShowsTheMaskedAccountAndAppearsInTheRecords() throws Exception {
		storeLogin("1", "k8f3a1", "13800000001");
		final WalletCashActivity form = openForm();
		submit(form, "20", "张三丰", "13800000001", "zhangsan@example.com", "zhangsan@example.com");
		// The success screen is started only after the server replies, so the test waits until it
		// has been asked for.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = nextStarted();
		assertEquals(".WalletSucessActivity", started(done));
		WalletSucessActivity success = open(WalletSucessActivity.class, done);
		assertEquals("支付宝账号", text(success, R.id.wallet_sucess_type));
		// The account keeps its beginning and end with *** between them, and the name's first
		// character is replaced by a *.
		assertEquals("zha***an@example.com(*三丰)", text(success, R.id.wallet_sucess_name));
		assertEquals("￥20", text(success, R.id.wallet_sucess_money));
		success.findViewById(R.id.wallet_sucess_ok).performClick();
		// Passing the success screen's result back to the form is what makes the form finish.
		shadowOf(form).receiveResult(done, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		assertTrue(form.isFinishing());

		WalletActivity wallet = openWallet();
		// The 20 withdrawn moves from the first figure to the second: 120.00 becomes 100.00, and
		// 20.00 appears beside it.
		assertEquals("￥100.00", text(wallet, R.id.wallet_all_money));
		assertEquals("￥20.00", text(wallet, R.id.wallet_noback_nomey));
		final ListView list = (ListView) open(WalletCashRecordActivity.class, null).findViewById(R.id.getcash_record_list);
		waitFor(() -> list.getAdapter() != null);
		// The new application is the second row, after the existing record, showing its status and
		// the amount applied for.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("待审核", ((TextView) row.findViewById(R.id.item_cash_statue)).getText().toString());
		assertEquals("20", ((TextView) row.findViewById(R.id.item_cash_money)).getText().toString());
	}

	@Test
	public void eachEmptyOrMismatchedFieldAndAnAmountOverTheBalanceIsRefused() {
		WalletCashActivity form = openForm();
		// Each row is one invalid form and the toast it must produce. Each row breaks a single
		// rule: an empty amount, a lone dot, 120.5 over the 120.00 balance, an empty account,
		// accounts that differ, an empty name and an empty phone.
		String[][] cases = {
				{ "", "张三", "138", "a@b.com", "a@b.com", "输入金额不能为空！" },
				{ ".", "张三", "138", "a@b.com", "a@b.com", "请输入正确的金额！" },
				{ "120.5", "张三", "138", "a@b.com", "a@b.com", "输入金额不能大于总金额！" },
				{ "20", "张三", "138", "", "a@b.com", "您输入的账号不能为空！" },
				{ "20", "张三", "138", "a@b.com", "a@c.com", "您输入的账号不一致！" },
				{ "20", "", "138", "a@b.com", "a@b.com", "姓名不能为空！" },
				{ "20", "张三", "", "a@b.com", "a@b.com", "电话号码不能为空！" } };
		// The same form is reused. Each submit overwrites all five fields, so one case does not
		// carry into the next.
		for (String[] c : cases) {
			submit(form, c);
			assertEquals(c[5], toast());
		}
	}

	@Test
	public void anApplicationTheServerRefusesShowsTheFailureDialogUnlessTheFormWasLeft() throws Exception {
		storeLogin("2", "k2b7c9", "13800000002");
		WalletCashActivity left = openForm();
		// The server refuses this application. Finishing the form before the reply arrives must
		// keep the failure dialog from showing.
		submit(left, "100", "李四", "13800000002", "lisi@example.com", "lisi@example.com");
		left.finish();
		letRepliesArrive();
		assertNull(dialogText());

		WalletCashActivity form = openForm();
		submit(form, "100", "李四", "13800000002", "lisi@example.com", "lisi@example.com");
		// The commit button is disabled while the request is out and enabled again once the
		// failure dialog shows.
		assertFalse(form.findViewById(R.id.getcash_commit).isEnabled());
		waitFor(() -> dialogText() != null);
		assertEquals("对不起，提现申请失败！", dialogText());
		assertTrue(form.findViewById(R.id.getcash_commit).isEnabled());
		assertEquals(null, nextStarted());
	}

	@Test
	public void theSuccessScreenMasksCardsShortAccountsAndNames() {
		// Type "1" is a bank card, and its number keeps its first and last four digits. With type
		// "0", a two-letter name before @ keeps only its last letter, and a seven-digit number
		// keeps its last four. In every case the name's first character becomes a *.
		String[][] cases = {
				{ "1", "6222020200112233445", "李四", "6222***3445(*四)", "银行卡账号" },
				{ "0", "ab@x.com", "王小明", "***b@x.com(*小明)", "支付宝账号" },
				{ "0", "1380013", "王小明", "***0013(*小明)", "支付宝账号" } };
		for (String[] c : cases) {
			// The success screen reads capitalised keys, and Type chooses the account label as
			// well as the masking.
			Intent intent = new Intent().putExtra("Money", "60").putExtra("Name", c[2]).putExtra("Card", c[1]).putExtra("Type", c[0]);
			WalletSucessActivity success = open(WalletSucessActivity.class, intent);
			assertEquals(c[3], text(success, R.id.wallet_sucess_name));
			assertEquals(c[4], text(success, R.id.wallet_sucess_type));
		}
	}

	@Test
	public void recordsListTheUsersWithdrawalsOrSayThereAreNone() throws Exception {
		storeLogin("1", "k8f3a1", "13800000001");
		final WalletCashRecordActivity records = open(WalletCashRecordActivity.class, null);
		final ListView list = (ListView) records.findViewById(R.id.getcash_record_list);
		waitFor(() -> list.getAdapter() != null);
		// The first row of this login's records shows name, amount, status, transfer kind and
		// account in these views.
		View row = list.getAdapter().getView(0, null, list);
		String[] shown = { "王小明", "25.00", "已到账", "转入支付宝", "wxm@example.com" };
		int[] ids = { R.id.item_cash_name, R.id.item_cash_money, R.id.item_cash_statue, R.id.item_cash_type, R.id.item_cash_card };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
		// Only the start of the time text is compared: the date, written month first with dashes.
		assertTrue(((TextView) row.findViewById(R.id.item_cash_time)).getText().toString().startsWith("11-15-2023"));

		storeLogin("2", "k2b7c9", "13800000002");
		// This login has no records, so the empty notice shows and the list is made invisible
		// while keeping its space.
		WalletCashRecordActivity none = open(WalletCashRecordActivity.class, null);
		letRepliesArrive();
		assertEquals(View.VISIBLE, none.findViewById(R.id.getcash_record_noinfo).getVisibility());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.getcash_record_list).getVisibility());
	}
}
