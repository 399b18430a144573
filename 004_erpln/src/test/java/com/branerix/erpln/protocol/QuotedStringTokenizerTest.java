package com.branerix.erpln.protocol;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QuotedStringTokenizerTest {

	@Test
	public void splitsAtWhitespaceAndKeepsQuotedText() {
		QuotedStringTokenizer st = new QuotedStringTokenizer("  -set  \"A=x y\" 'b c'd -- last ");
		List<String> tokens = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken());
		}
		assertEquals(Arrays.asList("-set", "A=x y", "b cd", "--", "last"), tokens);
	}
}
