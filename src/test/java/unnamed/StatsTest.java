package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Stats streaks, and the record store they are kept in */
public class StatsTest {

	Stats stats;

	@Before
	public void emptyStats() throws Exception {
		Emulator.start(); // the record store is the host's
		stats = new Stats();
		stats.resetStats();
	}

	@Test
	public void streaksCountRunsOfWinsAndLossesAndKeepTheBest() {
		stats.recordLoss();
		stats.recordLoss();
		stats.recordWin();
		stats.recordWin();
		assertEquals(2, stats.currentStreak);
		stats.recordLoss();
		Stats loaded = new Stats();
		assertEquals(-1, loaded.currentStreak);
		assertEquals(2, loaded.bestWinStreak);
		assertEquals(2, loaded.bestLossStreak);
		assertEquals(2, loaded.wins);
	}

	@Test
	public void anUnfinishedDealCountsAsOneLoss() {
		stats.recordDeal();
		assertEquals(-1, new Stats().currentStreak);
		assertEquals(-1, new Stats().currentStreak); // the flag was cleared
	}
}
