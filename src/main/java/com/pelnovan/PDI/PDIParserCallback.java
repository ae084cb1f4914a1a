/*
 * Receives each parsed property; either list may be null when absent.
 */
package com.pelnovan.PDI;

import java.util.List;

public interface PDIParserCallback
{
	void handleProperty(String inName, List inParamsList, List inValuesList) throws PDIMalformedException;

}
