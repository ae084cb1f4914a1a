/*
 * Unchecked exception raised for input that breaks the property format rules.
 */
package com.pelnovan.PDI;

public class PDIMalformedException extends RuntimeException
{
	public PDIMalformedException(String inExplanation)
	{
		super(inExplanation);
	}

}
