/*
 * Turns a byte stream of property text into properties, with one callback call per logical line.
 * parse reads bytes, joins continuation lines (a newline followed by a space or tab), moves
 * double-quoted text into a side list while leaving a NUL placeholder in the line, and passes each
 * finished line with its literals to processLine. processLine strips the line ending, splits out
 * the name, parameters and values, puts the literals back in text order, removes folded line
 * breaks and hands the result to the callback. Each parse call keeps its line state in locals, so
 * the callback is the only shared state.
 */
package com.pelnovan.PDI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A parser for the Property Data Interchange Format (PDIF). It unfolds continued lines, substitutes quoted
 * literals into parameter values and property values, splits parameters and semicolon-separated values, and
 * reports each property to a callback.
 */

public class PDIParser
{
	/**
	 * Receives every property that processLine builds. It is set once, and a null callback makes
	 * the first nonempty line throw NullPointerException.
	 */
	private PDIParserCallback mPDIParserCallback;


	public PDIParser(PDIParserCallback inPDIParserCallback)
	{
		mPDIParserCallback = inPDIParserCallback;
	}


	/**
	 * One parameter of a property: TYPE=A,B gives name TYPE and values [A, B]. mValues is null
	 * when the parameter has no '=' part.
	 */
	public class ParameterPair
	{
		public String mName;
		public List mValues;
	}


	/**
	 * A line is processed only when the first non-folding character of the next line arrives, or
	 * when the stream ends. The last property is therefore reported after read returns -1.
	 */
	public void parse(InputStream inPDIStream) throws PDIMalformedException, IOException
	{
		int theChar;
		String theLine = "";
		// Set after a newline: the next character decides whether the line continues (space or
		// tab) or a new logical line begins.
		boolean theNewLineExpected = false;
		// True while inside a double-quoted literal, when characters go to theQuotedLiteral
		// instead of theLine.
		boolean theQuoteExpected = false;
		Collection theQuotedLiterals = new Vector();
		String theQuotedLiteral = null;

		// Each byte is cast straight to a char, so bytes 0-255 become the same code points with no
		// charset decoding.
		while ( (theChar = inPDIStream.read()) != -1)
		{
			boolean theCharToBeAdded = true;

			switch (theChar)
			{
			// The newline itself stays in the line, and processLine later removes the \r\n pairs.
			case '\n':
				theNewLineExpected = true;
				break;

			case '\t':
			case ' ':
				// Only the first space or tab after a newline is dropped, as the fold marker; any
				// further whitespace is kept.
				if (theNewLineExpected)
				{
					theNewLineExpected = false;
					theCharToBeAdded = false;
				}
				break;

			// Quote characters are never stored. The literal's text is held apart so that a ':',
			// ';', '=' or ',' inside it cannot split the line.
			case '"':
				if (theQuoteExpected == false)
				{
					theQuoteExpected = true;
					theLine += '\0'; // A NULL-Byte placeholder for later substitution
					theQuotedLiteral = "";
				}
				else {
					// Literals are collected in the order they close, which matches the order of
					// their placeholders in the line.
					theQuotedLiterals.add(theQuotedLiteral);
					theQuoteExpected = false;
				}
				theCharToBeAdded = false;
				break;

			default:
				if (theNewLineExpected)
				{
					// A whitespace-less character after a newline starts
					// a new logical line
					processLine(theLine, theQuotedLiterals);
					// Both buffers are reset together, so the literal list always belongs to the
					// line that holds its placeholders.
					theLine = "";
					theQuotedLiterals.clear();
					theNewLineExpected = false;
				}
				break;
			}

			if (theCharToBeAdded)
			{
				if (theQuoteExpected == false)
					theLine += (char)theChar;
				else
					theQuotedLiteral += (char)theChar;
			}
		}

		// Flushes the final line; an empty buffer is skipped by processLine's length check.
		processLine(theLine, theQuotedLiterals);
	}


	/**
	 * Splits 'NAME;PARAMS:VALUES' at the first ':' and then at the first ';', restores the quoted
	 * literals and reports the property. Example: NOTE;X=\0:\0 with literals [a;b, c:d] gives name
	 * NOTE, parameter X=[a;b] and values [c:d].
	 */
	private void processLine(String inLine, Collection inQuotedLiterals) throws PDIMalformedException
	{
		/*
		 * First remove the end-of-line \r\n sequence
		 */

		while (1 < inLine.length()) {
			// Repeats because blank lines before the next property leave several \r\n pairs at the
			// end.
			int theLineLength = inLine.length();
			if(inLine.substring(theLineLength-2).equals("\r\n"))
				inLine = inLine.substring(0,theLineLength-2);
			else
				break;
		}

		if (0 < inLine.length())
		{
			int theValuePosn;
			String thePropertyName;
			List thePropertyParamsList = null;
			List thePropertyValuesList = null;

			/*
			 * See if there is a value list
			 */
			theValuePosn = inLine.indexOf(':');

			// Only the text after the first ':' holds values. The name part is uppercased only in
			// this branch, so a line without ':' keeps its case.
			if (theValuePosn != -1)
			{
				thePropertyValuesList = PDIUtility.coerceToList(inLine.substring(theValuePosn+1), ';');
				thePropertyName = inLine.substring(0, theValuePosn).toUpperCase();
			}
			else
				thePropertyName = inLine;

			// Remove CRLF sequences (folded line breaks)
			int theCRLFPosn = thePropertyName.indexOf('\r');
			// The loop stops when '\r' is the last character, since it cannot start a pair. After
			// a removal the search restarts at the same index, so back-to-back \r\n pairs are all
			// removed.
			while (theCRLFPosn != -1 && (theCRLFPosn+1 < thePropertyName.length()))
			{
				if (thePropertyName.charAt(theCRLFPosn+1) == '\n')
					// \r\n signals a new line and must be filtered out
					thePropertyName = thePropertyName.substring(0, theCRLFPosn) + thePropertyName.substring(theCRLFPosn + 2);
				else
					// just a stray \r. ignore it.
					theCRLFPosn ++;

				theCRLFPosn = thePropertyName.indexOf('\r', theCRLFPosn);
			}

			/*
			 * See if there is a parameter list
			 */
			int theParamPosn = 0;
			boolean theParamSignalsEncodedValues = false;

			theParamPosn = thePropertyName.indexOf(';');

			// Parameters are read only from the name side, so a ';' after the ':' separates values
			// instead.
			if (theParamPosn != -1)
			{
				String thePropertyParams = thePropertyName.substring(theParamPosn + 1);
				thePropertyName = thePropertyName.substring(0, theParamPosn);

				thePropertyParamsList = new Vector();

				final Collection theParametersCollection = PDIUtility.coerceToList(
					thePropertyParams,
					';'
				);

				final Iterator theParametersCollectionIter = theParametersCollection.iterator();

				while (theParametersCollectionIter.hasNext())
				{
					final String theParameter = (String)theParametersCollectionIter.next();
					// A parameter with two '=' signs gives three pieces: the first two are stored
					// and then the check below throws.
					final Collection theParameterCollection = PDIUtility.coerceToList(theParameter, '=');
					final Iterator theParameterCollectionIter = theParameterCollection.iterator();

					if (theParameterCollectionIter.hasNext())
					{
						final ParameterPair theParameterPair = new ParameterPair();

						theParameterPair.mName = (String)theParameterCollectionIter.next();

						// The match is case-sensitive, but when the line had a ':' the parameters
						// were uppercased with the name, so encoding=... matches too.
						if (theParameterPair.mName.equals("ENCODING")) {
							theParamSignalsEncodedValues = true;
						}

						if (theParameterCollectionIter.hasNext())
						{
							final String theParameterValue = (String)theParameterCollectionIter.next();

							theParameterPair.mValues = PDIUtility.coerceToList(theParameterValue, ',');
						}
						else
							theParameterPair.mValues = null;

						thePropertyParamsList.add(theParameterPair);

						if (theParameterCollectionIter.hasNext())
							throw new PDIMalformedException("Too many parameter values");
					}
				}
			}

			/*
			 * Process quoted literal substitutions in parameter values and property values
			 */
			Iterator theQuotedLiteralsIter = inQuotedLiterals.iterator();

			// Each literal fills the first remaining NUL, searching parameter values in order and
			// then property values. The labeled continue moves on to the next literal after one
			// replacement, and a literal with no placeholder left is discarded.
			quotedLiteralLoop: while (theQuotedLiteralsIter.hasNext())
			{
				String theQuotedLiteral = (String)theQuotedLiteralsIter.next();

				// A placeholder in the name means a quote appeared before both ':' and ';'.
				int theLiteralPosn = thePropertyName.indexOf('\0');

				if (theLiteralPosn != -1)
					throw new PDIMalformedException("Property names cannot be quoted");
				else
				{
					if (thePropertyParamsList != null)
					{
						Iterator theParametersIter = thePropertyParamsList.iterator();

						while (theParametersIter.hasNext())
						{
							final ParameterPair theParameterPair = (ParameterPair)theParametersIter.next();

							theLiteralPosn = theParameterPair.mName.indexOf('\0');

							if (theLiteralPosn != -1)
								throw new PDIMalformedException("Parameter names cannot be quoted");

							// Parameters without a value have nothing to substitute
							if (theParameterPair.mValues == null)
								continue;

							final ListIterator theParameterValuesIter =
								theParameterPair.mValues.listIterator();

							while (theParameterValuesIter.hasNext())
							{
								String theParameterValue = (String)theParameterValuesIter.next();

								theLiteralPosn = theParameterValue.indexOf('\0');

								if (theLiteralPosn != -1)
								{
									theParameterValue = theParameterValue.substring(0, theLiteralPosn)
										+ theQuotedLiteral
										+ theParameterValue.substring(theLiteralPosn + 1);

									theParameterValuesIter.set(theParameterValue);

									continue quotedLiteralLoop;
								}
							}
						}
					}

					if (thePropertyValuesList != null)
					{
						ListIterator thePropertyValuesIter = thePropertyValuesList.listIterator();

						while (thePropertyValuesIter.hasNext())
						{
							String thePropertyValue = (String)thePropertyValuesIter.next();

							theLiteralPosn = thePropertyValue.indexOf('\0');

							if (theLiteralPosn != -1)
							{
								thePropertyValue = thePropertyValue.substring(0, theLiteralPosn)
									+ theQuotedLiteral
									+ thePropertyValue.substring(theLiteralPosn + 1);

								thePropertyValuesIter.set(thePropertyValue);

								continue quotedLiteralLoop;
							}
						}
					}
				}
			}


			/*
			 * Unless the values are encoded, remove the CRLF sequences from the property values.
			 */
			if (!theParamSignalsEncodedValues && thePropertyValuesList != null)
			{
				// Values under an ENCODING parameter keep their \r\n pairs. All other values have
				// folded breaks removed the same way as the name, after the literals have been
				// substituted.
				ListIterator thePropertyValuesIter = thePropertyValuesList.listIterator();
				while (thePropertyValuesIter.hasNext())
				{
					String thePropertyValue = (String)thePropertyValuesIter.next();
					// Remove CRLF sequences (folded line breaks)
					theCRLFPosn = thePropertyValue.indexOf('\r');
					while (theCRLFPosn != -1 && (theCRLFPosn + 1 < thePropertyValue.length()))
					{
						if (thePropertyValue.charAt(theCRLFPosn + 1) == '\n')
						{
							// \r\n signals a new line and must be filtered out
							thePropertyValue = thePropertyValue.substring(0, theCRLFPosn) + thePropertyValue.substring(theCRLFPosn + 2);
							thePropertyValuesIter.set(thePropertyValue);
						}
						else
							// just a stray \r. ignore it.
							theCRLFPosn ++;

						theCRLFPosn = thePropertyValue.indexOf('\r', theCRLFPosn);
					}
				}
			}

			// A list is null when the line had no ';' parameters or no ':' values.
			mPDIParserCallback.handleProperty(thePropertyName, thePropertyParamsList, thePropertyValuesList);
		}
	}

}
