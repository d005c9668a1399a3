package org.ah.buLL.parser;

import org.ah.buLL.utils.NestedException;

/**
 * An error found while reading or linking a grammar.
 */
public class ParserError extends NestedException {

	public ParserError(String message) {
		super(message);
	}
}
