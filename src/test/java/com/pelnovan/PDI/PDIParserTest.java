/*
 * Tests PDIParser with this class as its callback. handleProperty renders each property as a
 * string and appends it to mProperties, and parse returns that list for comparison. The expected
 * strings show upper-cased names, unfolded lines, quoted delimiters and PDIMalformedException
 * messages.
 */
package com.pelnovan.PDI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class PDIParserTest implements PDIParserCallback
{
	private List mProperties = new Vector();


	/**
	 * Writes a list as "[<a><b>]", so an empty list and one empty value differ.
	 */
	private static String render(List inValues)
	{
		// A null list renders as "null", so an absent list stays apart from an empty one, as in "X
		// null null" against "NOTE null []".
		if (inValues == null)
			return "null";

		String theText = "";
		Iterator theValuesIter = inValues.iterator();

		while (theValuesIter.hasNext())
			theText += "<" + theValuesIter.next() + ">";

		return "[" + theText + "]";
	}


	/**
	 * Records each property as "NAME params values", a parameter as "NAME=values".
	 */
	public void handleProperty(String inName, List inParamsList, List inValuesList)
	{
		List theParams = null;

		if (inParamsList != null)
		{
			theParams = new Vector();
			Iterator theParametersIter = inParamsList.iterator();

			while (theParametersIter.hasNext())
			{
				PDIParser.ParameterPair theParameterPair = (PDIParser.ParameterPair)theParametersIter.next();
				theParams.add(theParameterPair.mName + "=" + render(theParameterPair.mValues));
			}
		}
		// theParams prints through Vector.toString, giving "[TYPE=[<WORK><VOICE>]]" for parameters
		// and "null" when there are none.
		mProperties.add(inName + " " + theParams + " " + render(inValuesList));
	}


	private List parse(String inText) throws IOException
	{
		new PDIParser(this).parse(new ByteArrayInputStream(inText.getBytes("ISO-8859-1")));
		return mProperties;
	}


	@Test
	public void testParsesPropertiesInOrder() throws IOException
	{
		assertEquals(Arrays.asList("BEGIN null [<vcard>]", "TEL [TYPE=[<WORK><VOICE>]] [<+1-555-0100>]",
			"N null [<Doe><John>]"),
			parse("begin:vcard\r\ntel;type=work,voice:+1-555-0100\r\nN:Doe;John\r\n"));
	}


	@Test
	public void testMalformedInput()
	{
		assertEquals("Too many parameter values",
			assertThrows(PDIMalformedException.class, () -> parse("A;X=1=2:v")).getMessage());
		assertEquals("Property names cannot be quoted",
			assertThrows(PDIMalformedException.class, () -> parse("\"A\":v")).getMessage());
		assertEquals("Parameter names cannot be quoted",
			assertThrows(PDIMalformedException.class, () -> parse("A;\"X\"=1:v")).getMessage());
	}


	@Test
	public void testUnfolding() throws IOException
	{
		// A line break followed by a space or tab is dropped together with that one character, so
		// "T\r\n EL:12\r\n\t345" becomes "TEL:12345". A blank line yields no property, and the
		// last line needs no line break.
		assertEquals(Arrays.asList("TEL null [<12345>]", "NOTE null [<ab>]", "X null [<y>]"),
			parse("T\r\n EL:12\r\n\t345\r\n\r\nNOTE:a\r\n b\r\nx:y"));
	}


	@Test
	public void testQuotedLiterals() throws IOException
	{
		assertEquals(Arrays.asList("A [P=[<x:;,=Y>]] [<a;b><cQd>]"), parse("a;p=\"x:;,=Y\":\"a;b\";c\"Q\"d\r\n"));
	}


	@Test
	public void testEncodingKeepsFoldedLineBreaks() throws IOException
	{
		// Under quoted-printable encoding the folded break stays and only the leading space goes,
		// giving "a=\r\nb".
		assertEquals(Arrays.asList("NOTE [ENCODING=[<QUOTED-PRINTABLE>]] [<a=\r\nb>]"),
			parse("NOTE;ENCODING=QUOTED-PRINTABLE:a=\r\n b\r\n"));
	}


	@Test
	public void testNullsAndEmpties() throws IOException
	{
		// Empty pieces stay, so "Doe;John;;Dr.;" has five values. "B" without "=" has null values,
		// "NOTE:" gives an empty list, and "X" with no colon gives null values.
		assertEquals(Arrays.asList("N null [<Doe><John><><Dr.><>]", "A [B=null] [<v>]", "NOTE null []",
			"X null null"),
			parse("N:Doe;John;;Dr.;\r\nA;B:v\r\nNOTE:\r\nX\r\n"));
	}

}
