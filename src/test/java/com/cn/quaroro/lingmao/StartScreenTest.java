/*
 * Tests the ADVPage start screen in its two modes, chosen by the stored install flag. A first run
 * shows three guide pages and a welcome button. Later runs show one page whose image comes from
 * the server's ad reply, is cached on external storage under the MD5 of its URL, and is followed
 * by the main screen. The tests also check that being offline, a failed reply and a cut-short
 * image download all fall back to the page_one drawable.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.network.MD5;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends ShopTestBase {

	@Test
	public void firstRunShowsThreeGuidePagesThenTheWelcomeButtonOpensTheMainScreen() {
		ADVPage page = open(ADVPage.class, null);
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Opening the guide stores the install flag at once, so the next start takes the later-run
		// path.
		assertEquals("1", Sharepreferen.getData(page, "install"));
		View welcome = page.findViewById(R.id.adv_wellcom);
		assertEquals(View.GONE, welcome.getVisibility());

		// The welcome button stays hidden until the last page is reached; moving through page 1
		// first goes through the pages as a swipe would.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		ImageView third = (ImageView) page.findViewById(R.id.poin03);
		// The third indicator dot shows the yellow drawable once its page is current.
		assertEquals(R.drawable.poin_yellow_icon, shadowOf(third.getDrawable()).getCreatedFromResId());

		welcome.performClick();
		assertEquals(".MainActivity", started(nextStarted()));
		assertTrue(page.isFinishing());
	}

	@Test
	public void laterRunsShowTheServersAdImageAndTurnToTheMainScreen() throws Exception {
		// With the install flag already set only one page is built, and the screen finishes by
		// itself after the ad is handled.
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "install", "1");
		final ADVPage page = open(ADVPage.class, null);
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());
		waitFor(() -> page.isFinishing());
		assertEquals(".MainActivity", started(nextStarted()));

		String url = "http://www.shopsite.example/data/afficheimg/welcome.png";
		// The cached file is named by the MD5 of the full image URL followed by .png.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/lingmao/cache", MD5.getMD5(url) + ".png").isFile());
		View image = page.getWindow().getDecorView().findViewById(R.id.img);
		// The background is not the default page, so the downloaded image was used.
		assertNotEquals(R.drawable.page_one, shadowOf(image.getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineOrAFailedReplyShowsTheDefaultPage() throws Exception {
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "install", "1");
		// Offline, the default page is set at once without a request, so the check needs no
		// waiting.
		setOnline(false);
		View image = open(ADVPage.class, null).getWindow().getDecorView().findViewById(R.id.img);
		assertEquals(R.drawable.page_one, shadowOf(image.getBackground()).getCreatedFromResId());

		setOnline(true);
		// With the network on but the server stopped, the failure arrives asynchronously, so the
		// test waits until a background is set.
		server.stop();
		final View failed = open(ADVPage.class, null).getWindow().getDecorView().findViewById(R.id.img);
		waitFor(() -> failed.getBackground() != null);
		assertEquals(R.drawable.page_one, shadowOf(failed.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aCutImageDownloadShowsTheDefaultPageAndIsFetchedAgainNextTime() throws Exception {
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "install", "1");
		// An ad reply naming one image; its content field is itself a JSON string, which is why it
		// is escaped twice.
		String ads = "{\"status\":1,\"adv_url\":\"data/afficheimg\",\"content\":\"[{\\\"ad_code\\\":\\\"cut.png\\\"}]\"}";
		// Four replies in order: the ad list, then an image header promising 100 bytes but sending
		// 3, then the same ad list again, then the complete 3-byte image for the second opening.
		final ServerSocket own = answerWith(reply(ads, ads.length()), reply("PNG", 100), reply(ads, ads.length()), reply("PNG", 3));
		sendTo(own.getLocalPort());
		final View cut = open(ADVPage.class, null).getWindow().getDecorView().findViewById(R.id.img);
		waitFor(() -> cut.getBackground() != null);
		// The cut download is not shown; the default page is shown instead.
		assertEquals(R.drawable.page_one, shadowOf(cut.getBackground()).getCreatedFromResId());

		open(ADVPage.class, null);
		final File cached = new File(Environment.getExternalStorageDirectory() + "/lingmao/cache",
				MD5.getMD5("http://www.shopsite.example/data/afficheimg/cut.png") + ".png");
		// A closed socket means all four replies were taken, and a 3-byte cache file shows the
		// image was fetched again and saved complete.
		waitFor(() -> own.isClosed() && cached.length() == 3);
	}
}
