package org.ah.buLL;

import org.ah.buLL.scanner.ScannerImpl;

/**
 * Scanner of the grammar files. A punctuation character is a token whose id is the character
 * itself; ".." and the longer tokens have the ids below. Keywords are idents.
 */
public class BullScanner extends ScannerImpl {
	public static final int tid_ident = 256;
	/**
	 * The text between the quotes, escapes kept as written.
	 */
	public static final int tid_string = 257;
	/**
	 * The text between "(." and ".)".
	 */
	public static final int tid_code = 258;
	/**
	 * The text between "<" and its matching ">".
	 */
	public static final int tid_params = 259;
	public static final int tid_range = 260;

	protected StringBuilder text = new StringBuilder();

	/**
	 * Skips white space and comments, then reads one token.
	 */
	public Token getNextToken() {
		while (Character.isWhitespace(ch)) {
			nextChar();
		}
		text.setLength(0);
		int startLine = line;
		int startPos = pos;
		int id = ch;
		if (ch < 0) {
			return new TokenImpl("EOF", tid_eof, startLine, startPos);
		} else if (Character.isLetter(ch) || ch == '_') {
			while (Character.isLetterOrDigit(ch) || ch == '_') {
				take();
			}
			id = tid_ident;
		} else if (ch == '"') {
			nextChar();
			while (ch >= 0 && ch != '"') {
				if (ch == '\\') {
					take();
				}
				take();
			}
			nextChar();
			id = tid_string;
		} else if (ch == '<') {
			int depth = 1;
			nextChar();
			while (ch >= 0 && (ch != '>' || --depth > 0)) {
				if (ch == '<') {
					depth++;
				}
				take();
			}
			nextChar();
			id = tid_params;
		} else if (ch == '/') {
			take();
			if (ch == '/' || ch == '*') {
				comment();
				return getNextToken();
			}
		} else if (ch == '(') {
			take();
			if (ch == '.') {
				nextChar();
				text.setLength(0);
				code();
				id = tid_code;
			}
		} else if (ch == '.') {
			take();
			if (ch == '.') {
				take();
				id = tid_range;
			}
		} else {
			take();
		}
		return new TokenImpl(text.toString(), id, startLine, startPos);
	}

	/**
	 * Appends the current character to the token's text and consumes it.
	 */
	protected void take() {
		text.append((char) ch);
		nextChar();
	}

	/**
	 * Reads code up to and including ".)".
	 */
	protected void code() {
		while (ch >= 0) {
			if (ch == '.') {
				nextChar();
				if (ch == ')') {
					nextChar();
					return;
				}
				text.append('.');
			} else {
				take();
			}
		}
	}

	/**
	 * Skips the rest of a comment whose '/' is read: a line after "//", or up to and including
	 * the closing of a block comment.
	 */
	protected void comment() {
		if (ch == '/') {
			while (ch >= 0 && ch != '\n') {
				nextChar();
			}
		} else {
			nextChar();
			int last = 0;
			while (ch >= 0 && !(last == '*' && ch == '/')) {
				last = ch;
				nextChar();
			}
			nextChar();
		}
	}
}
