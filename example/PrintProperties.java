/*
 * Prints every property of the PDI file named by the first argument, one line each. main hands a
 * file stream to PDIParser with a PrintProperties instance as the callback, and the parser calls
 * handleProperty once per property. Malformed input prints the parser's message and exits with
 * status 1.
 */
import com.pelnovan.PDI.PDIMalformedException;
import com.pelnovan.PDI.PDIParser;
import com.pelnovan.PDI.PDIParserCallback;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Prints each property of a PDI file, one line a property.
 */
public class PrintProperties implements PDIParserCallback
{
	public void handleProperty(String inName, List inParamsList, List inValuesList)
	{
		String theLine = inName;

		if (inParamsList != null)
		{
			Iterator theParametersIter = inParamsList.iterator();

			while (theParametersIter.hasNext())
			{
				PDIParser.ParameterPair theParameterPair = (PDIParser.ParameterPair)theParametersIter.next();

				// A parameter with null values prints "(no values)", which keeps it apart from an
				// empty list, since that prints as "[]".
				theLine += " " + theParameterPair.mName + "="
					+ (theParameterPair.mValues == null ? "(no values)" : theParameterPair.mValues.toString());
			}
		}

		System.out.println(theLine + " values: " + (inValuesList == null ? "(none)" : inValuesList.toString()));
	}


	public static void main(String[] inArgs) throws Exception
	{
		InputStream theStream = new FileInputStream(inArgs[0]);

		try
		{
			new PDIParser(new PrintProperties()).parse(theStream);
		}
		catch (PDIMalformedException theException)
		{
			System.err.println(theException.getMessage());
			System.exit(1);
		}
		finally
		{
			theStream.close();
		}
	}

}
