package org.ah.buLL;

/**
 * A generic top-down parser. 
 * 
 */
public interface Parser {

	/**
	 * Set the input scanner object.
	 * @param s Reference to the scanner object 
	 */
	public void setScanner(Scanner s);
	
	/**
	 * Get the input scanner object.
	 * @return Reference to the scanner object
	 */
	public Scanner getScanner();
	
	/**
	 * Parse the scanner input. The scanner will be set, 
	 * prior to calling this function, using {@link Parser#setScanner}.
	 * @param s Input scanner
	 */
	public void parse(Scanner s);

	/**
	 * Parse the scanner input. Assumes that the scanner has already
	 * been set with {@link Parser#setScanner(Scanner)} 
	 */
	public void parse();
}
