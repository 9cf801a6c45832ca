/*
 * Robolectric tests for the banner, the interstitial and the remove-ads purchase, checked through
 * the view tree, toasts, the saved product status and log lines written to System.out. Each test
 * starts a fresh MainActivity, waits for its ads work, and inspects the single child of the banner
 * layout. Stdout is swapped for a buffer before each test and restored after it, and out() drains
 * that buffer so each check sees only the output since the previous call.
 */
package com.dravenex.emupsxxl;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.dravenex.arlib.arIAP;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AdsPurchaseTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	/**
	 * Autoflush makes each println reach the buffer at once.
	 */
	@Before public void capture() { stdout = System.out; System.setOut(new PrintStream(out, true)); }
	@After public void restore() { System.setOut(stdout); }

	/**
	 * Reading resets the buffer, so a later assertion can't match text logged earlier.
	 */
	private String out() { String s = out.toString(); out.reset(); return s; }

	private static MainActivity started() throws InterruptedException {
		MainActivity activity = App.start();
		// Waits for the activity's ads work, then idles the main looper so callbacks it posted run
		// before the checks.
		activity.ads.join();
		App.idle();
		return activity;
	}

	private static AdView banner(MainActivity activity) {
		LinearLayout layout = activity.findViewById(R.id.banner_layout);
		// Fails unless the banner layout holds exactly one view.
		assertEquals(1, layout.getChildCount());
		return (AdView) layout.getChildAt(0);
	}

	/** Remote config ids, banner placed, loaded and hidden; a game start (RunDisk) loads the interstitial, the next call shows it. */
	@Test
	public void remoteIdsBannerAndInterstitial() throws Exception {
		// Serves the remote ad config at /emupsxxl/ads.xml on port 18765 while the activity
		// starts.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		server.createContext("/emupsxxl/ads.xml", ex -> {
			byte[] body = "<admob banner_id=\"X\" interstitial_id=\"Y\"/>".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		MainActivity activity;
		try {
			activity = started();
		} finally {
			// Stopped in finally so the port is freed even if the start fails, and later tests run
			// with no server.
			server.stop(0);
		}
		AdView banner = banner(activity);
		assertEquals("X", banner.getAdUnitId());
		// The banner's load log line ends right after onAdLoaded, while the interstitial's carries
		// its id.
		assertTrue(out().contains("arAd3: onAdLoaded" + System.lineSeparator()));
		assertEquals(View.VISIBLE, banner.getVisibility());
		activity.ads.hideBanner();
		assertEquals(View.GONE, banner.getVisibility());

		// Seed 1 gives the same 40000 bytes on every run.
		String game = App.file(tmp.getRoot(), "game.bin", 40000, 1).getPath();
		activity.RunDisk(game, game, "game.bin");
		String first = out();
		assertTrue(first.contains("arAd3: onAdLoaded Y"));
		// Loading alone must not show the interstitial; only showInterstitial does.
		assertFalse(first.contains("onAdShowedFullScreenContent"));
		activity.ads.showInterstitial();
		assertTrue(out().contains("arAd3: onAdShowedFullScreenContent"));
	}

	/** With no server the local ids stay; the unpaid store cancels, an unknown product fails; ads stay. */
	@Test
	public void unpaidStoreCancelsAndUnknownProductFails() throws Exception {
		MainActivity activity = started();
		AdView banner = banner(activity);
		assertEquals(activity.getString(R.string.banner_id), banner.getAdUnitId());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_ads));
		assertEquals(activity.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
		activity.iap.buy("other");
		assertEquals(activity.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
		// 0 here, against 1 after the paid purchase below, means nothing was saved.
		assertEquals(0, arIAP.loadProductStatus(activity, "remove_ads"));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	/** A paid purchase is acknowledged, saved and hides the banner, also at the next start; game starts then show no interstitial. */
	@Test
	public void paidPurchaseHidesBannerNowAndAtNextStart() throws Exception {
		MainActivity activity = started();
		// Reset in finally so a failure can't leave the purchased flag set for other tests.
		BillingClient.setTestPurchased(true);
		try {
			activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_ads));
		} finally {
			BillingClient.setTestPurchased(false);
		}
		assertEquals(activity.getString(R.string.purchase_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(out().contains("Purchase Ack OK!"));
		assertEquals(1, arIAP.loadProductStatus(activity, "remove_ads"));
		assertEquals(View.GONE, banner(activity).getVisibility());
		String game = App.file(tmp.getRoot(), "game.bin", 40000, 1).getPath();
		activity.RunDisk(game, game, "game.bin");
		// No output containing "interstit" means no interstitial was loaded or shown.
		assertFalse(out().contains("interstit"));

		// A second start must read the saved status, so the banner begins hidden.
		activity = started();
		assertEquals(View.GONE, banner(activity).getVisibility());
		// Drains the start-up output so that only the two RunDisk calls are checked.
		out();
		activity.RunDisk(game, game, "game.bin");
		activity.RunDisk(game, game, "game.bin");
		assertFalse(out().contains("interstit"));
	}
}
