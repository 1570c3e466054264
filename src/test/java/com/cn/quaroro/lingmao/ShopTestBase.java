/*
 * Shared set-up for the Robolectric screen tests. Before each test it starts a ShopServer on a
 * free port, points the HTTP proxy system properties at it so the app's requests reach that
 * server, and resets the static login fields of UntilComment. Helpers open screens, run the main
 * looper until a condition holds, and read started intents, toasts and dialog text. Others switch
 * connectivity and set up raw loopback sockets that either give prepared replies or never reply.
 * sendTo changes the proxy port for every later request, so a test that redirects requests must
 * call sendTo(server.port()) to return to the shared server.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * Each test gets its own replacement server, reached through the proxy setting, and starts logged
 * out.
 */
public abstract class ShopTestBase {
	/**
	 * A new server is started for each test. A test may stop it early to make the app's requests
	 * fail.
	 */
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which port() then reports.
		server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		sendTo(server.port());
		// These login fields are static, so without this reset a login from one test would carry
		// into the next.
		UntilComment.isLogin = false;
		UntilComment.user_id = null;
		UntilComment.app_key = "";
		UntilComment.user_name = "";
		UntilComment.resp = null;
		UntilComment.wx_openID = UntilComment.wx_name = UntilComment.wx_img_url = UntilComment.wx_unionid = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as a user of the server's data, the way a stored login is read at start. */
	protected void storeLogin(String userId, String key, String phone) {
		// Writes both the stored preferences and the static fields, so a screen sees the login
		// whichever of the two it reads.
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "user_id", userId);
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "app_key", key);
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "phone", phone);
		UntilComment.isLogin = true;
		UntilComment.user_id = userId;
		UntilComment.app_key = key;
		UntilComment.user_name = phone;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle, so tasks posted by background replies have
		// already run. The thread sleeps 20 ms between checks to let replies arrive, and the test
		// fails once ten seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Gives replies already on their way 300 ms, then runs what they posted to the main looper. */
	protected static void letRepliesArrive() throws Exception {
		Thread.sleep(300);
		// A condition that is always true makes waitFor idle the looper exactly once.
		waitFor(() -> true);
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for offline; online is a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		// setup moves the activity through its launch lifecycle up to visible before it is
		// returned.
		return controller.setup().get();
	}

	protected static Intent webIntent(String title, String url) {
		// Builds the extras a web screen is opened with: the title, the URL, and an isClick of
		// "0".
		return new Intent().putExtra("TITLE", title).putExtra("URL", url).putExtra("isClick", "0");
	}

	/** The next screen that was asked for, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String started(Intent intent) {
		// For a class inside the app's package the short class name begins with a dot, which is
		// why tests compare against names such as ".MainActivity".
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The text is found by the app's own dialog content id, so this works only for dialogs
		// built from that layout.
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alertdialog_content)).getText().toString();
	}

	/**
	 * A server of the test's own on 127.0.0.1, for replies that the replacement server never
	 * gives: it answers the next connections, one each, with the given raw replies, and closes
	 * when all are sent.
	 */
	protected static ServerSocket answerWith(final String... replies) throws IOException {
		// Listens on loopback only, with a backlog of 50 connections.
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				for (String reply : replies) {
					// Each reply goes to one connection, in order. The request head is read up to
					// the blank line, and any body given by Content-Length is read in full before
					// the reply is written.
					try (Socket client = socket.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
						int length = 0;
						for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
							if (line.toLowerCase().startsWith("content-length:")) {
								length = Integer.parseInt(line.substring(15).trim());
							}
						}
						char[] body = new char[length];
						// Each read adds the number of chars it got, and the loop ends once length
						// chars have arrived.
						for (int read = 0; read < length; read += in.read(body, read, length - read)) {
						}
						client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					}
				}
				// Closing after the last reply lets a test wait on isClosed() to know that every
				// reply was taken.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return socket;
	}

	/** Holds the requests sent to it unanswered until it is closed, when they fail. */
	protected static ServerSocket holdRequests() throws IOException {
		// Nothing ever accepts on this socket, so connections wait in its backlog with no reply
		// until the socket is closed.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		sendTo(socket.getLocalPort());
		return socket;
	}

	/** A reply whose header gives the length, which may promise more than the body holds. */
	protected static String reply(String body, int length) {
		// "Connection: close" ends the exchange after one reply. A length above the body size, as
		// in reply("PNG", 100), leaves the client waiting for 97 bytes that never come until the
		// connection closes.
		return "HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n" + body;
	}

	/** Sends every request to the server on this port of 127.0.0.1. */
	protected static void sendTo(int port) {
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
