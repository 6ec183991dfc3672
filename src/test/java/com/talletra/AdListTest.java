package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

// The ads, the task ads and the ad account, through Dianle against the stand-in server.
public class AdListTest extends StandInTest {

	@Test
	public void adListHoldsTheCataloguesAds() throws Exception {
		Heard heard = new Heard();
		Dianle.getAdList(app, heard);
		await(() -> heard.done);
		List ads = (List) heard.value;
		assertEquals(2, ads.size());
		AdTask notes = (AdTask) ads.get(0);
		assertEquals("org.standin.notes", notes.getPackageName());
		assertEquals("Notes", notes.getAppName());
		assertEquals(30, notes.getPointNumber());
		// The download URL is built from the address the request reached.
		assertEquals(server() + "apk/org.standin.notes.apk", notes.getDownloadUrl());
	}

	@Test
	public void adTaskListHoldsTheTaskAds() throws Exception {
		Heard heard = new Heard();
		Dianle.getAdTaskList(app, heard);
		await(() -> heard.done);
		List tasks = (List) heard.value;
		assertEquals(1, tasks.size());
		AdTask reader = (AdTask) tasks.get(0);
		assertEquals("9001", reader.getTaskId());
		assertEquals(0, reader.getTaskType());
		assertEquals("org.standin.reader", reader.getPackageName());
	}

	@Test
	public void adAccountHasTheCurrencyAndAmount() throws Exception {
		Heard heard = new Heard();
		Dianle.getAdAccount(app, heard);
		await(() -> heard.done);
		assertEquals("金币", heard.name);
		assertTrue((Long) heard.value >= 0);
	}

	@Test
	public void eachListenerHearsTheFailureWhenTheServerIsDown() throws Exception {
		// The server is restarted in finally, so later tests still find it on the same port.
		stopServer();
		try {
			Heard ads = new Heard();
			Dianle.getAdList(app, ads);
			await(() -> ads.done);
			Heard tasks = new Heard();
			Dianle.getAdTaskList(app, tasks);
			await(() -> tasks.done);
			Heard account = new Heard();
			Dianle.getAdAccount(app, account);
			await(() -> account.done);
			// failed() means finished with no value, so each listener must have been called
			// through its failure method.
			assertTrue(ads.failed() && tasks.failed() && account.failed());
		} finally {
			startServer();
		}
	}
}
