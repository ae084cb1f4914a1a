package com.pelnovan.PDI;

import java.util.Date;
import java.util.TimeZone;

/**
 * A time zone that always answers with the current default time zone's rules and ignores attempts to set its
 * raw offset. A calendar object using it therefore follows the local daylight savings time as its values are set.
 *
 * @see java.util.TimeZone
 */
public class FloatingTimeZone extends TimeZone
{
	/**
	 * Each call asks the current default zone, so later changes to the default apply at once.
	 */
	public int getOffset(int inEra, int inYear, int inMonth, int inDay, int inDayOfWeek, int inMilliseconds)
	{
		return TimeZone.getDefault().getOffset(inEra, inYear, inMonth, inDay, inDayOfWeek, inMilliseconds);
	}


	/**
	 * Ignored on purpose, so the offset stays tied to the default zone.
	 */
	public void setRawOffset(int inOffsetMillis)
	{
		return;
	}


	public int getRawOffset()
	{
		return TimeZone.getDefault().getRawOffset();
	}


	public boolean useDaylightTime()
	{
		return TimeZone.getDefault().useDaylightTime();
	}

	
	public boolean inDaylightTime(Date inDate)
	{
		return TimeZone.getDefault().inDaylightTime(inDate);
	}

}
