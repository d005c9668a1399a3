package org.ah.buLL;

import java.io.Reader;

/**
 * A generic text scanner. 
 * 
 */
public interface Scanner {
	/**
	 * Predefined token id for unknown token
	 */
	static final public int tid_unknown = 0;

	/**
	 * Predefined token id for end of file
	 */
	static final public int tid_eof = -1;

	/**
	 * Predefined token id for end of line
	 */
	static final public int tid_eol = -2;

	/**
	 * Predefined token id for beginning of file
	 */
	static final public int tid_bof = -3;

	/**
	 * Predefined token id for beginning of line
	 */
	static final public int tid_bol = -4;

	/**
	 * Set the input reader
	 * @param r Input reader
	 */
	public void setReader(Reader r);

	/**
	 * Get the input reader
	 * @return Input reader
	 */
	public Reader getReader();

	/**
	 * Get the next token
	 * @return Next token
	 */
	public Token getNextToken();
}
