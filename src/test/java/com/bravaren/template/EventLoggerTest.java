/*
 * Checks that events logged through EventLogger reach the analytics log tag as the event name
 * followed by a key=value map, and that an event whose key and value arrays differ in length is
 * dropped. It also checks that both letter tables used by pickLetter end exactly at their counts
 * in LetterCounts.
 */
package com.bravaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.christmasfind.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class EventLoggerTest extends AppTest {
	/**
	 * Returns the messages Robolectric captured under the FlurryAgent tag, in the order they were
	 * logged.
	 */
	private static List<String> analytics() {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void eventsReachTheAnalyticsAndMismatchedOnesAreDropped() {
		EventLogger.logEvent("Hint", "Level", "1");
		EventLogger.logEvents("Buy", new String[] { "Item", "Result" }, new String[] { "coins", "Success" });
		// This event has two keys but one value, so nothing may be logged under its name.
		EventLogger.logEvents("Broken", new String[] { "Item", "Result" }, new String[] { "coins" });
		List<String> events = analytics();
		assertTrue(events.contains("Hint {Level=1}"));
		assertTrue(events.contains("Buy {Item=coins, Result=Success}"));
		assertTrue(events.stream().noneMatch(e -> e.startsWith("Broken")));
	}

	@Test
	public void bothAlphabetsAreAsLongAsTheirCounts() {
		// The last index of each alphabet must work and the index one past it must throw, so a
		// count that is one too small or one too large fails the test.
		EventLogger.pickLetter(LetterCounts.alphabetLength - 1, true);
		EventLogger.pickLetter(LetterCounts.encodedLength - 1, false);
		for (boolean latin : new boolean[] { true, false }) {
			try {
				EventLogger.pickLetter(latin ? LetterCounts.alphabetLength : LetterCounts.encodedLength, latin);
				throw new AssertionError("a letter past the end");
			} catch (StringIndexOutOfBoundsException expected) {
			}
		}
	}
}
