/*
 * Holds a stateless string-splitting helper shared by the parser.
 */
package com.pelnovan.PDI;

import java.util.List;
import java.util.Vector;

/**
 * Helpers shared by the parser.
 */
public class PDIUtility
{
	/**
	 * Splits a string at every delimiter. Empty pieces stay, so positions in structured values hold; an empty
	 * string gives an empty list. The list is a new, mutable one.
	 */
	public static List coerceToList(String inString, char inDelimiter)
	{
		List theList = new Vector();

		if (inString.length() == 0)
			return theList;

		int theStartPosn = 0;
		int theDelimiterPosn;

		while ( (theDelimiterPosn = inString.indexOf(inDelimiter, theStartPosn)) != -1)
		{
			theList.add(inString.substring(theStartPosn, theDelimiterPosn));
			theStartPosn = theDelimiterPosn + 1;
		}
		// The piece after the last delimiter is always added, so "a;" gives ["a", ""] and a string
		// with no delimiter gives a one-item list.
		theList.add(inString.substring(theStartPosn));

		return theList;
	}

}
