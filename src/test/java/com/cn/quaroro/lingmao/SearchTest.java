/*
 * Drives the search screen against the replacement server from ShopTestBase. A keyword is typed
 * and submitted, and the test checks which screen was asked for next and with which extras. It
 * also checks that empty input, a stopped server and a touch on the outer area each behave as
 * expected.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTestBase {

	@Test
	public void theKeywordIsSentAndTheServersResultOpensTitledWithIt() throws Exception {
		final SearchActivity search = open(SearchActivity.class, null);
		((EditText) search.findViewById(R.id.search_edit)).setText(" 手机 ");
		search.findViewById(R.id.search_ok).performClick();
		// The search reply arrives asynchronously, so the looper runs until the screen finishes
		// instead of being checked once.
		waitFor(() -> search.isFinishing());
		Intent result = nextStarted();
		assertEquals(".GuanZhuWX", started(result));
		assertEquals("手机", result.getStringExtra("TITLE"));
		assertEquals("http://www.shop.example/mobile/search.php?keywords=%E6%89%8B%E6%9C%BA", result.getStringExtra("URL"));
	}

	@Test
	public void anEmptyKeywordSendsNothingAFailedSearchAndATouchOutsideClose() throws Exception {
		final SearchActivity search = open(SearchActivity.class, null);
		// With the field left empty nothing is sent. After replies have had time to arrive, the
		// screen is still open and no screen was started.
		search.findViewById(R.id.search_start).performClick();
		letRepliesArrive();
		assertFalse(search.isFinishing());
		assertNull(nextStarted());

		// With the server stopped the request fails, and the screen then closes without starting a
		// result screen.
		server.stop();
		((EditText) search.findViewById(R.id.search_edit)).setText("手机");
		search.findViewById(R.id.search_start).performClick();
		waitFor(() -> search.isFinishing());
		assertNull(nextStarted());

		SearchActivity again = open(SearchActivity.class, null);
		View outside = again.findViewById(R.id.search_touch);
		long now = SystemClock.uptimeMillis();
		// A down event alone must not close the screen; only the up event that follows at the same
		// point does.
		outside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		assertFalse(again.isFinishing());
		outside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
		assertTrue(again.isFinishing());
	}
}
