/*
 * Checks MainActivity's home screen: the address the web view loads with and without a login, how
 * page starts are routed to native screens, the offline and timeout fallbacks, the slide menu, and
 * the back key. Login state is set with storeLogin before the screen opens. Started screens are
 * read one at a time with nextStarted, so each assertion matches one click or one page event.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cn.quaroro.untilview.leftScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ShopTestBase {

	private static WebView web(MainActivity main) {
		return (WebView) main.findViewById(R.id.main_webview);
	}

	@Test
	public void loggedInHomePageCarriesKeyAndEncodedUserAndTheButtonsOpenSearchAndHelp() {
		storeLogin("1", "k8f3a1", "13800000001");
		MainActivity main = open(MainActivity.class, null);
		// The key is sent as it is, while user_id is the Base64 of "1", which is MQ==.
		assertEquals("http://www.mallhost.example/mobile/index.php?key=k8f3a1&user_id=MQ==", shadowOf(web(main)).getLastLoadedUrl());

		main.findViewById(R.id.main_search_tv).performClick();
		assertEquals(".SearchActivity", started(nextStarted()));
		main.findViewById(R.id.main_help).performClick();
		assertEquals(".MainHelpActivity", started(nextStarted()));
	}

	@Test
	public void linksRouteToTheirScreensOrToLoginWhenLoggedOut() {
		MainActivity main = open(MainActivity.class, null);
		// When logged out, the key is the unset default 0 and no user_id is sent.
		assertEquals("http://www.mallhost.example/mobile/index.php?key=0", shadowOf(web(main)).getLastLoadedUrl());
		WebViewClient client = shadowOf(web(main)).getWebViewClient();
		String site = "http://www.mallhost.example/mobile/";
		// Each row gives the page, the screen it must start, and the TITLE extra it must carry, or
		// null where none is expected. The user, wallet and spread pages need a login, so with
		// none they open LoginActivity.
		String[][] routes = {
				{ "user.php", ".LoginActivity", null },
				{ "lingqianbao.php", ".LoginActivity", null },
				{ "spread.php", ".LoginActivity", null },
				{ "ectouch.php", ".WebViewActivity", "客服中心" },
				{ "cat_all.php", ".WebViewActivity", "分类" },
				{ "flow.php", ".ShoppingBuses", "购物车" },
				{ "goods.php?id=7", ".ProductDetaiActivity", "商品详情" } };
		for (String[] route : routes) {
			client.onPageStarted(web(main), site + route[0], null);
			Intent intent = nextStarted();
			assertEquals(route[0], route[1], started(intent));
			assertEquals(route[0], route[2], intent.getStringExtra("TITLE"));
		}
		// The home page itself is not intercepted and starts nothing.
		client.onPageStarted(web(main), site + "index.php", null);
		assertEquals(null, nextStarted());
	}

	@Test
	public void offlineShowsTheNoNetworkLayoutAndTryAgainReloadsTheHomePage() {
		// When offline at start, the web view is hidden and no page is loaded at all.
		setOnline(false);
		MainActivity main = open(MainActivity.class, null);
		View noWifi = main.findViewById(R.id.main_no_wifi);
		assertEquals(View.VISIBLE, noWifi.getVisibility());
		assertEquals(View.GONE, web(main).getVisibility());
		assertEquals(null, shadowOf(web(main)).getLastLoadedUrl());

		setOnline(true);
		main.findViewById(R.id.main_try_again).performClick();
		assertEquals("http://www.mallhost.example/mobile/index.php?key=0", shadowOf(web(main)).getLastLoadedUrl());
		// The layouts swap back once the page reports that it has finished.
		shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), "http://www.mallhost.example/mobile/index.php?key=0");
		assertEquals(View.GONE, noWifi.getVisibility());
		assertEquals(View.VISIBLE, web(main).getVisibility());
	}

	@Test
	public void aPageThatDoesNotFinishInFiveSecondsSwapsInTheNoNetworkLayout() throws Exception {
		final MainActivity main = open(MainActivity.class, null);
		shadowOf(web(main)).getWebViewClient().onPageStarted(web(main), "http://www.mallhost.example/mobile/index.php?key=0", null);
		// The page started but never reports finished, so after at least five seconds the
		// no-network layout is expected to take over.
		long start = System.currentTimeMillis();
		waitFor(() -> main.findViewById(R.id.main_no_wifi).getVisibility() == View.VISIBLE);
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(View.GONE, web(main).getVisibility());
	}

	@Test
	public void menuSlidesOutWithTheNameAndBackAndItsRowsOpenTheirScreens() {
		storeLogin("1", "k8f3a1", "13800000001");
		MainActivity main = open(MainActivity.class, null);
		leftScrollView menu = (leftScrollView) main.findViewById(R.id.main_slideMenu);
		assertFalse(menu.getisSlideOut());
		// Hidden at start means scrolled by exactly the menu's width.
		assertEquals(((ViewGroup) menu.getChildAt(0)).getChildAt(0).getWidth(), menu.getScrollX());
		main.findViewById(R.id.main_menu).performClick();
		assertTrue(menu.getisSlideOut());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.left_menu_name)).getText().toString());
		main.findViewById(R.id.main_menu).performClick();
		assertFalse(menu.getisSlideOut());

		int[] rows = { R.id.left_menu_my_ly, R.id.left_menu_order, R.id.left_menu_set_ly, R.id.left_menu_help, R.id.left_menu_park_money_ly };
		String[] screens = { ".WebViewActivity", ".WebViewActivity", ".SettingActivity", ".MainHelpActivity", ".WalletActivity" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(nextStarted()));
		}

		main.findViewById(R.id.main_menu).performClick();
		// A WalletActivity result with request code 1 closes the open menu.
		shadowOf(main).receiveResult(new Intent(main, WalletActivity.class), 1, new Intent().putExtra("result", "1"));
		assertFalse(menu.getisSlideOut());
	}

	@Test
	public void backFirstClosesAnOpenMenuThenAsksForASecondPressAndOtherKeysDoNeither() {
		MainActivity main = open(MainActivity.class, null);
		leftScrollView menu = (leftScrollView) main.findViewById(R.id.main_slideMenu);
		main.findViewById(R.id.main_menu).performClick();
		// Keys other than back leave the menu open and do not count toward exiting.
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(menu.getisSlideOut());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.getisSlideOut());
		// With the menu closed, the first back press only warns, and a second press is needed
		// before the screen finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(main.isFinishing());
	}
}
