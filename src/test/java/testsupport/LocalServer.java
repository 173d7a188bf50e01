/*
 * ShopServer.start(0) runs once, on the first get and under the class lock, and its url() is
 * stored in the lidemall.server system property. A failed start is thrown again as an
 * IllegalStateException.
 */
package testsupport;

import java.io.IOException;

import shopserver.ShopServer;

/**
 * The shop server replacement, one per test JVM (this package is kept out of Robolectric's
 * sandboxes, so every sandbox sees the same server), with the app's base address pointed at it.
 */
public final class LocalServer {

	private static ShopServer server;

	private LocalServer() {
	}

	public static synchronized ShopServer get() {
		if (server == null) {
			try {
				server = ShopServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("lidemall.server", server.url());
		}
		return server;
	}
}
