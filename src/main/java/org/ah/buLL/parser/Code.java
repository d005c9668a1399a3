package org.ah.buLL.parser;

import java.io.PrintWriter;

/**
 * Code fragment inserted into the generated parser.
 */
public class Code extends Eps {
	protected String code = null;

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param c the code to set
	 */
	public void setCode(String c) {
		code = c;
	}
	
	/**
	 * Write the term in JAVA (parser) format
	 * @param out Output file
	 */
	@Override
	public void generate(PrintWriter out, int tab) {
		// A null code emits nothing. Otherwise the text is printed as-is at the current
		// indentation.
		if (code != null) {
			outTabs(out, tab);
			out.println(code);
		}
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Eps#toString()
	 */
	@Override
	public String toString() {
		// Code is an Eps, so it is nullable and its first set is that of the following nodes.
		return "CODE";
	}
}
