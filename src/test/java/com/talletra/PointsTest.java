package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The user's points and the online parameters, through Dianle against the stand-in server.
public class PointsTest extends StandInTest {

	@Test
	public void givenPointsAddToTheTotal() throws Exception {
		long before = total();
		Heard give = new Heard();
		Dianle.giveMoney(app, 30, give);
		await(() -> give.done);
		// The value is a boxed Long, and it equals the new balance the server returned.
		assertEquals(before + 30, give.value);
		assertEquals(before + 30, total());
	}

	@Test
	public void spendingTakesPointsAndNoMoreThanTheBalance() throws Exception {
		Heard give = new Heard();
		Dianle.giveMoney(app, 10, give);
		await(() -> give.done);
		long before = total();
		Heard spend = new Heard();
		Dianle.spendMoney(app, 4, spend);
		await(() -> spend.done);
		assertEquals(before - 4, spend.value);

		Heard tooMuch = new Heard();
		// After spending 4, the balance is before - 4, so spending before is always more than the
		// balance.
		Dianle.spendMoney(app, (int) before, tooMuch);
		await(() -> tooMuch.done);
		assertTrue(tooMuch.failed());
		assertEquals("-2", tooMuch.error);
		assertEquals(before - 4, total());
	}

	@Test
	public void settingTheTotalGivesOrSpendsTheDifference() throws Exception {
		long up = total() + 25;
		Heard raise = new Heard();
		// Raising the total gives the difference, and lowering it spends the difference. up is at
		// least 25, so 5 always lies below it.
		Dianle.setTotalMoney(app, (int) up, raise);
		await(() -> raise.done);
		assertEquals(up, raise.value);
		assertEquals(up, total());

		Heard lower = new Heard();
		Dianle.setTotalMoney(app, 5, lower);
		await(() -> lower.done);
		assertEquals(5L, lower.value);
		assertEquals(5, total());
	}

	@Test
	public void onlineParamsComeFromTheServerThenTheCacheThenTheDefault() throws Exception {
		Heard known = new Heard();
		Dianle.getOnlineParams(app, "exchange_rate", "1", known);
		await(() -> known.done);
		assertEquals("100", known.value);
		// After the fetch, the synchronous getter reads the cached value; an unknown key gives the
		// default.
		assertEquals("免费赚积分", Dianle.getOnlineParam(app, "wall_title", "wall"));
		assertEquals("7", Dianle.getOnlineParam(app, "no_such_key", "7"));

		stopServer();
		try {
			Heard cached = new Heard();
			Dianle.getOnlineParams(app, "exchange_rate", "1", cached);
			await(() -> cached.done);
			// With the server down, cached values are still returned.
			assertEquals("100", cached.value);
			assertEquals("免费赚积分", Dianle.getOnlineParam(app, "wall_title", "wall"));
			Heard unknown = new Heard();
			Dianle.getOnlineParams(app, "no_such_key", "7", unknown);
			await(() -> unknown.done);
			assertEquals("7", unknown.value);
		} finally {
			startServer();
		}
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		// a signature made with another key is refused
		String key = ApiConstants.authKeyPrefix;
		ApiConstants.authKeyPrefix = key + "x";
		try {
			Heard refused = new Heard();
			Dianle.giveMoney(app, 1, refused);
			await(() -> refused.done);
			assertEquals("-1", refused.error);
		} finally {
			ApiConstants.authKeyPrefix = key;
		}
		stopServer();
		try {
			Heard total = new Heard();
			Dianle.getTotalMoney(app, total);
			await(() -> total.done);
			assertTrue(total.failed());
			Heard set = new Heard();
			Dianle.setTotalMoney(app, 1, set);
			await(() -> set.done);
			assertTrue(set.failed());
		} finally {
			startServer();
		}
	}
}
