package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs stubs/AdServer.java in a process of its own, on one port for the whole run, and points the library at it.
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	private static Process server;
	private static int port;
	/**
	 * StringBuffer because the reader thread appends while tests read.
	 */
	static final StringBuffer serverLog = new StringBuffer();
	/**
	 * Holds the prefix as it was before any test or client changed it.
	 */
	private static String authKeyPrefix;

	Application app;

	@Before
	public void startStandIn() throws Exception {
		startServer();
		app = RuntimeEnvironment.getApplication();
		// the library keeps its clients for the process, and the first one adds to the key; each test is a new process
		if (authKeyPrefix == null) {
			authKeyPrefix = ApiConstants.authKeyPrefix;
		}
		ApiConstants.authKeyPrefix = authKeyPrefix;
		// The singletons are cleared so that each test builds its clients anew from the restored
		// prefix.
		for (Class<?> type : new Class<?>[] {PointsManager.class, ApiClient.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static synchronized void startServer() throws Exception {
		// A running server is reused; tests that stop it call this again to restart it.
		if (server != null && server.isAlive()) {
			return;
		}
		// A free port is found once, by binding to 0, and the library's address is set once. A
		// restarted server therefore comes back on the same address.
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			System.setProperty("talletra.server", "http://127.0.0.1:" + port + "/");
		}
		// Launched as a single-file source program, with the port and the folder of apps as
		// arguments.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
				String.valueOf(port), "target/stub-apks").redirectErrorStream(true).start();
		// The server process is destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		CountDownLatch listening = new CountDownLatch(1);
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					serverLog.append(line).append('\n');
					// The server prints a line starting with "listening" after it has started.
					if (line.startsWith("listening")) {
						listening.countDown();
					}
				}
			} catch (Exception e) {
				// the server has stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		if (!listening.await(60, TimeUnit.SECONDS)) {
			fail("the stand-in server did not start:\n" + serverLog);
		}
	}

	static synchronized void stopServer() throws Exception {
		// Waiting for exit means that requests made after this fail and are not answered by a
		// dying process.
		server.destroy();
		server.waitFor();
	}

	static String server() {
		return "http://127.0.0.1:" + port + "/";
	}

	long total() throws Exception {
		Heard total = new Heard();
		Dianle.getTotalMoney(app, total);
		await(() -> total.done);
		// Every balance check also checks the currency name.
		assertEquals("金币", total.name);
		return (Long) total.value;
	}

	// Runs the main looper until the condition holds: the library answers on it from its threads.
	static void await(BooleanSupplier condition) throws InterruptedException {
		// A 20-second limit in wall time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; the stand-in's log:\n" + serverLog);
			}
			// Runs what is posted to the main looper, where the library delivers its answers; the
			// sleep lets its threads work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
