/*
 * Runs the same checks over seven web-view screens. Each row of SCREENS gives a screen's class and
 * the ids of its views, with 0 where the screen has no such view. A screen is opened with title
 * and URL extras, and then the tests call its WebViewClient directly through onPageStarted,
 * onPageFinished and onReceivedError, because Robolectric's web view loads nothing. They check
 * what the screen does in response: stepping back, showing the no-network layout, opening the cart
 * or login screen, or closing.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ShopTestBase {
	/**
	 * Every screen is opened at this category page; a second page is made by adding a page
	 * parameter to it.
	 */
	private static final String PAGE = "http://www.shop.example/mobile/category.php?id=3";
	/** The first five step back through their own pages; each row: screen, web view, no-network layout, title, back, try again. */
	private static final Object[][] SCREENS = {
			{ WebViewActivity.class, R.id.webview_webview, R.id.webview_no_wifi, R.id.webview_title, R.id.webview_back, R.id.webview_try_again },
			{ ProductDetaiActivity.class, R.id.product_webview, R.id.product_no_wifi, R.id.product_title, R.id.product_back, R.id.product_try_again },
			{ ShoppingBuses.class, R.id.shop_webview, R.id.shop_no_wifi, R.id.shop_title, R.id.shop_back, R.id.shop_try_again },
			{ GuanZhuWX.class, R.id.guanzhu_webview, R.id.guanzhu_no_wifi, R.id.guanzhu_title, R.id.guanzhu_back, R.id.guanzhu_try_again },
			{ SearchResult.class, R.id.serachresult_webview, R.id.serachresult_no_wifi, R.id.serachresult_title, R.id.serachresult_back, R.id.serachresult_try_again },
			{ MainFeileiActivity.class, R.id.feilei_webview, R.id.fenlei_no_wifi, R.id.fenlei_title, 0, R.id.fenlei_try_again },
			{ OtherActivity.class, R.id.other_webview, R.id.other_no_wifi, 0, 0, R.id.other_try_again } };

	@SuppressWarnings("unchecked")
	private static Activity open(int screen, String url) {
		// Opens the screen of the given row with a fixed title, naming the row's class in the
		// intent.
		Class<Activity> type = (Class<Activity>) SCREENS[screen][0];
		return open(type, webIntent("标题", url).setClass(RuntimeEnvironment.getApplication(), type));
	}

	private static WebView web(Activity activity, int screen) {
		return (WebView) activity.findViewById((Integer) SCREENS[screen][1]);
	}

	private static WebViewClient client(Activity activity, int screen) {
		// This is the client the screen set on its web view, so calling it runs the screen's own
		// handling.
		return shadowOf(web(activity, screen)).getWebViewClient();
	}

	@Test
	public void eachWebScreenIsDeclaredAndShowsTheUrlUnderTheTitle() {
		for (int i = 0; i < SCREENS.length; i++) {
			Intent intent = webIntent("标题", PAGE).setClass(RuntimeEnvironment.getApplication(), (Class<?>) SCREENS[i][0]);
			// resolveActivity finds the screen only if it is declared in the manifest.
			assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
			Activity activity = open(i, PAGE);
			assertEquals(PAGE, shadowOf(web(activity, i)).getLastLoadedUrl());
			// A title id of 0 means the screen has no title view, so the title is checked only on
			// the other screens.
			if ((Integer) SCREENS[i][3] != 0) {
				assertEquals("标题", ((TextView) activity.findViewById((Integer) SCREENS[i][3])).getText().toString());
			}
		}
	}

	@Test
	public void backStepsThroughTheScreensOwnPagesBeforeClosing() {
		// Only the first five rows have a back button that steps through pages.
		for (int i = 0; i < 5; i++) {
			Activity activity = open(i, PAGE);
			for (String url : new String[] { PAGE, PAGE + "&page=2" }) {
				// Two pages are started and finished, so the screen has one page to go back to.
				client(activity, i).onPageStarted(web(activity, i), url, null);
				client(activity, i).onPageFinished(web(activity, i), url);
			}
			View back = activity.findViewById((Integer) SCREENS[i][4]);
			// The first back goes back one page instead of closing.
			back.performClick();
			assertFalse(SCREENS[i][0] + " stepped back", activity.isFinishing());
			// Finishing the first page again returns the screen to its start, so the next back
			// closes it.
			client(activity, i).onPageFinished(web(activity, i), PAGE);
			back.performClick();
			assertTrue(SCREENS[i][0] + " closed", activity.isFinishing());
		}
	}

	@Test
	public void anErrorSwapsInTheNoNetworkLayoutUntilAnotherPageFinishesAndTryAgainReloads() {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity activity = open(i, PAGE);
			View noWifi = activity.findViewById((Integer) SCREENS[i][2]);
			client(activity, i).onPageStarted(web(activity, i), PAGE, null);
			// An error for the page being loaded, followed by that page finishing, must leave the
			// no-network layout showing and the web view gone.
			client(activity, i).onReceivedError(web(activity, i), -2, "offline", PAGE);
			client(activity, i).onPageFinished(web(activity, i), PAGE);
			assertEquals(SCREENS[i][0] + " error", View.VISIBLE, noWifi.getVisibility());
			assertEquals(View.GONE, web(activity, i).getVisibility());
			// Try again must call reload exactly once.
			activity.findViewById((Integer) SCREENS[i][5]).performClick();
			if (i != 5) {
				// The category screen loads its start address again instead, which was already so.
				assertEquals(SCREENS[i][0] + " try again", 1, shadowOf(web(activity, i)).getReloadInvocations());
			}
			// A later page that finishes without an error hides the no-network layout and shows
			// the web view again.
			client(activity, i).onPageFinished(web(activity, i), PAGE + "&page=2");
			assertEquals(SCREENS[i][0] + " recovered", View.GONE, noWifi.getVisibility());
			assertEquals(View.VISIBLE, web(activity, i).getVisibility());
		}
	}

	@Test
	public void cartLinksOpenShoppingBusesAndTheHomeUrlCloses() {
		// On rows 1, 3 and 4, a cart link starting to load opens the cart screen with its fixed
		// title.
		for (int i : new int[] { 1, 3, 4 }) {
			Activity activity = open(i, PAGE);
			client(activity, i).onPageStarted(web(activity, i), "http://www.shop.example/mobile/flow.php?step=cart", null);
			Intent cart = nextStarted();
			assertEquals(".ShoppingBuses", started(cart));
			assertEquals("购物车", cart.getStringExtra("TITLE"));
		}
		// The home address differs by screen in host and in whether index.php is named; each
		// screen closes when its own home address starts loading.
		String[] homes = { "http://www.shop.example/mobile/", "http://www.shop.example/mobile/index.php",
				"http://www.shop.example/mobile/index.php", "http://www.shopsite.example/mobile/", "http://www.shop.example/mobile/" };
		for (int i = 0; i < homes.length; i++) {
			Activity activity = open(i, PAGE);
			client(activity, i).onPageStarted(web(activity, i), homes[i], null);
			assertTrue(SCREENS[i][0] + " closed", activity.isFinishing());
		}
	}

	@Test
	public void loginOnlyPagesOpenLoginWhenLoggedOut() {
		// On the shopping screen the collection and checkout pages need a login. When logged out,
		// the screen opens login and closes.
		for (String page : new String[] { "user.php?act=collection_list", "flow.php?step=checkout" }) {
			Activity shop = open(2, PAGE);
			client(shop, 2).onPageStarted(web(shop, 2), "http://www.shop.example/mobile/" + page, null);
			assertEquals(".LoginActivity", started(nextStarted()));
			assertTrue(shop.isFinishing());
		}
		Activity webview = open(0, PAGE);
		// The wallet page opens login when logged out, and the wallet screen once logged in.
		client(webview, 0).onPageStarted(web(webview, 0), "http://www.shop.example/mobile/lingqianbao.php", null);
		assertEquals(".LoginActivity", started(nextStarted()));
		storeLogin("1", "k8f3a1", "13800000001");
		webview = open(0, PAGE);
		client(webview, 0).onPageStarted(web(webview, 0), "http://www.shop.example/mobile/lingqianbao.php", null);
		assertEquals(".WalletActivity", started(nextStarted()));
	}

	@Test
	public void theCategoryScreensBackKeyStepsBackOnlyWhenThereIsAPageBefore() {
		Activity feilei = open(5, PAGE);
		WebView web = web(feilei, 5);
		// Two history entries give the back key a page to return to.
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory(PAGE + "&page=2");
		// A key other than back is ignored.
		press(feilei, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		press(feilei, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Stepping back keeps the screen open.
		assertFalse(feilei.isFinishing());

		// The address sent the screen on to another page, which has none before it.
		Activity redirected = open(5, PAGE);
		// With a single entry in history there is nothing to go back to, so back closes the
		// screen.
		shadowOf(web(redirected, 5)).pushEntryToHistory("http://www.shop.example/mobile/category.php?id=4");
		press(redirected, KeyEvent.KEYCODE_BACK);
		assertTrue(redirected.isFinishing());
	}

	private static void press(Activity activity, int key) {
		// Both down and up are sent, so the screen gets a full key press whichever of the two it
		// acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}
}
