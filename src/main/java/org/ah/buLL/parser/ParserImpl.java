/*
 * Base for generated parsers: holds the scanner and a two-token window, where next() moves the
 * lookahead nt into t and reads a new nt. Both start as the beginning-of-file token.
 */
package org.ah.buLL.parser;

import java.io.PrintWriter;

import org.ah.buLL.Parser;
import org.ah.buLL.Scanner;
import org.ah.buLL.Token;
import org.ah.buLL.scanner.ScannerImpl;

/**
 * A parser. 
 * 
 */
public abstract class ParserImpl implements Parser {
	protected Scanner scanner;
	protected Token t = ScannerImpl.bof_token; 
	protected Token nt = ScannerImpl.bof_token; 
	protected int id;
	protected String string;
	protected PrintWriter out;
	
	public ParserImpl() {
	}
	
	public ParserImpl(Scanner s) {
		setScanner(s);
	}
	
	public void setScanner(Scanner s) {
		scanner = s;
	}
	
	public Scanner getScanner() {
		return scanner;
	}
	
	public void parse(Scanner s) {
		setScanner(s);
	}
	
	public boolean cmpToken(int id, int token) {
		return (id == token);
	}
	
		
	public void next() {
		t = nt;
		nt = scanner.getNextToken();
		// Caches the lookahead's id, which the generated token tests read as "id".
		id = nt.getId();
	}
}
