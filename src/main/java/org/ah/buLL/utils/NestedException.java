/*
 * An exception that keeps a separate cause and prints that cause after its own stack trace, under
 * the line "Nested Exception is".
 */
package org.ah.buLL.utils;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NestedException extends Exception {
	protected Throwable nestedException;

	public NestedException (String message) {
		super (message);
		nestedException = null;
	}

	public NestedException (String message, Throwable ex) {
		super (message);
		nestedException = ex;
	}

	public Throwable getNestedException () {
		return nestedException;
	}

	public void setNestedException (Throwable ex) {
		nestedException = ex;
	}

	/**
	 * Both traces go to standard error: the outer one explicitly, the nested one through its own
	 * no-argument printStackTrace.
	 */
	public void printStackTrace () {
		super.printStackTrace (System.err);
		if (nestedException != null) {
			System.err.println ("Nested Exception is");
			nestedException.printStackTrace ();
		}
	}

	/**
	 * The nested trace is written to the same stream s, so both traces appear together.
	 */
	public void printStackTrace (PrintStream s) {
		super.printStackTrace (s);
		if (nestedException != null) {
			s.println ("Nested Exception is");
			nestedException.printStackTrace (s);
		}
	}

	public void printStackTrace (PrintWriter s) {
		super.printStackTrace (s);
		if (nestedException != null) {
			s.println ("Nested Exception is");
			nestedException.printStackTrace (s);
		}
	}
}
