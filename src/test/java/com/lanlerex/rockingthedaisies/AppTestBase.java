/*
 * JUnit base for the app tests. Before any test in a class, it starts a loopback HTTP server that
 * maps each request path onto a file under stubs/feeds, then stores both feed URLs in system
 * properties. startMain builds MainActivity through its full setup and then waits for the busy
 * bar. The controller and main fields it fills are what subclasses drive and may replace.
 */
package com.lanlerex.rockingthedaisies;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelvazo.rockingthedaisies.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Serves the feeds in stubs/feeds from a loopback server of the tests' own, points the feed
 * setting at it, and starts MainActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void serveFeeds() throws IOException {
		// When the POI URL property is already set, the tests use that feed and no server is
		// started.
		if (System.getProperty("gustfinder.poi.url") != null) {
			return;
		}
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The request path is resolved relative to the working directory, so the tests
				// must run from the project root for stubs/feeds to be found.
				byte[] body = Files.readAllBytes(Paths.get("stubs/feeds" + exchange.getRequestURI().getPath()));
				// The body length is known up front, so the response is sent with a fixed
				// Content-Length.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// getHostString() gives the loopback address as a literal, so both URLs point at this
		// server without a name lookup.
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		System.setProperty("gustfinder.poi.url", base + "/connect/api/festival_poi/search.json");
		System.setProperty("gustfinder.specials.url", base + "/api/specials");
	}

	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	protected MainActivity startMain() throws InterruptedException {
		// setup() drives create, start, postCreate, resume and visible, which is what starts the
		// first download.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitForDownload();
		return main;
	}

	/** Runs the main looper until the busy bar hides, which the new data broadcast does. */
	protected void waitForDownload() throws InterruptedException {
		View busyBar = main.findViewById(R.id.progressBar1);
		// At most 400 passes of 25 ms, about 10 s. After that the test continues even if the bar
		// is still visible.
		for (int i = 0; i < 400 && busyBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			idle();
		}
		// One more pass runs the work that was queued at the moment the bar was hidden.
		idle();
	}

	protected static void idle() {
		// Runs every task already due on the paused main looper; delayed tasks wait for the clock
		// to advance.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
