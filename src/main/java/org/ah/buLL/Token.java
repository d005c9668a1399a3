package org.ah.buLL;

/**
 * A generic scanner token. @link ScannerImpl provides an implementation
 * of this interface. The user extended scanners may be Java built and, hence,
 * require their own implementation.
 * 
 * NOTE: Offsets (start from the beginning of the input stream) and length
 * are used to address the data for the token.
 * 
 */
public interface Token {

	/**
	 * Get token id
	 * @return Token id
	 */
	public int getId();

	/**
	 * Get the line in the file
	 * @return Line number
	 */
	public int getLine();

	/**
	 * Get the string offset of the token start in the file
	 * @return String offset in the file
	 */
	public int getPos();

	/**
	 * Get the length of the token
	 * @return Length of the token
	 */
	public int getLength();
}
