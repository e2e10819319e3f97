/*
 * Checks that ImageLoader fetches a picture over HTTP only once and serves a second request for
 * the same URL without another request to the server. It also checks that asking for at most 22500
 * pixels scales a 300x300 PNG down to a 150-pixel-wide bitmap. A local HttpServer counts the
 * requests in hits, and each callback adds its bitmap to got, which the test waits on.
 */
package com.brirolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.brirolor.uhome.merchant.host.Wait;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap.compress write real PNG bytes and makes decoding give real
 * sizes. The width check at the end depends on both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void secondRequestIsServedFromTheCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ImageLoader.initialize(RuntimeEnvironment.getApplication());
			final List<Bitmap> got = new ArrayList<Bitmap>();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			ImageLoader.start(url, 22500, bm -> got.add(bm));
			Wait.until(() -> got.size() == 1);
			// This request starts only after the first one has delivered its bitmap. By then the
			// picture is cached, so hits must still be 1; two requests at once could both reach
			// the server.
			ImageLoader.start(url, 22500, bm -> got.add(bm));
			Wait.until(() -> got.size() == 2);
			assertEquals(1, hits.get());
			// 300x300 sampled down to 150x150 for 22500 pixels
			assertNotNull(got.get(1));
			assertEquals(150, got.get(1).getWidth());
		} finally {
			server.stop(0);
		}
	}
}
