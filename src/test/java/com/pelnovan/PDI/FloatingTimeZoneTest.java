/*
 * Checks that FloatingTimeZone follows the JVM default zone when a calendar computes its fields,
 * ignoring its own raw offset. One calendar is read in January and July under two defaults, and
 * finally restores the original default.
 */
package com.pelnovan.PDI;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class FloatingTimeZoneTest
{
	private static final int HOUR = 60 * 60 * 1000;


	private static int offsetOn(Calendar inCalendar, int inMonth)
	{
		inCalendar.set(2026, inMonth, 15, 12, 0, 0);
		// Zone offset plus DST offset is the full UTC offset on that date, so Berlin in July gives
		// 1 + 1 = 2 hours.
		return inCalendar.get(Calendar.ZONE_OFFSET) + inCalendar.get(Calendar.DST_OFFSET);
	}


	@Test
	public void testFollowsDefaultZone()
	{
		TimeZone theDefault = TimeZone.getDefault();

		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			FloatingTimeZone theZone = new FloatingTimeZone();
			theZone.setRawOffset(3 * HOUR);
			Calendar theCalendar = new GregorianCalendar(theZone);

			assertEquals(-5 * HOUR, offsetOn(theCalendar, Calendar.JANUARY));
			assertEquals(-4 * HOUR, offsetOn(theCalendar, Calendar.JULY));

			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			assertEquals(1 * HOUR, offsetOn(theCalendar, Calendar.JANUARY));
			assertEquals(2 * HOUR, offsetOn(theCalendar, Calendar.JULY));
		}
		finally
		{
			TimeZone.setDefault(theDefault);
		}
	}

}
