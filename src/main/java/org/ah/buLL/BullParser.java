/*
 * Reads a grammar file token by token and fills two rule sets: scanner rules become character
 * automata in scg, and parser rules become node trees in pcg. The inherited next() advances;
 * afterwards t holds the token just passed, while id and nt describe the lookahead. The "scanner"
 * and "parser" headers flip parserPart, which makes rule() take one builder or the other. A name
 * in a parser rule becomes a Term when a scanner rule of that name already exists, and an NTerm
 * otherwise. Each string literal gets one unnamed scanner rule, shared by every use of that text.
 */
package org.ah.buLL;

import java.util.HashMap;
import java.util.Map;

import org.ah.buLL.parser.Alt;
import org.ah.buLL.parser.Code;
import org.ah.buLL.parser.Eps;
import org.ah.buLL.parser.More;
import org.ah.buLL.parser.NTerm;
import org.ah.buLL.parser.Node;
import org.ah.buLL.parser.Once;
import org.ah.buLL.parser.ParserError;
import org.ah.buLL.parser.ParserImpl;
import org.ah.buLL.parser.ParserRule;
import org.ah.buLL.parser.ParserRules;
import org.ah.buLL.parser.Seq;
import org.ah.buLL.parser.Term;
import org.ah.buLL.scanner.ScannerRule;
import org.ah.buLL.scanner.ScannerRules;
import org.ah.buLL.scanner.State;
import org.ah.buLL.utils.BitSet;
import org.ah.buLL.utils.Modifier;

/**
 * Parser of the grammar files. The rules before "parser Name;" are scanner rules, the ones after
 * it parser rules. A syntax error is thrown unchecked, with a ParserError as its cause.
 */
public class BullParser extends ParserImpl {
	protected ScannerRules scg;
	protected ParserRules pcg;
	/**
	 * Set by the "scanner" and "parser" headers; rule() reads it to choose between an automaton
	 * and a node tree.
	 */
	protected boolean parserPart = false;
	/**
	 * The parser rule being read; every node made gets it.
	 */
	protected ParserRule rule;
	/**
	 * The unnamed scanner rules made for the strings of the parser rules, by their text.
	 */
	protected Map<String, ScannerRule> literals = new HashMap<String, ScannerRule>();

	public BullParser(ScannerRules scg, ParserRules pcg) {
		this.scg = scg;
		this.pcg = pcg;
	}

	public void parse() {
		// Primes the lookahead, so id is valid before the first check.
		next();
		while (id != Scanner.tid_eof) {
			item();
		}
	}

	protected void item() {
		if (isWord("package")) {
			next();
			String p = qualident(false);
			scg.setPackage(p);
			pcg.setPackage(p);
		} else if (isWord("import")) {
			next();
			pcg.addImport("import " + qualident(true) + ";");
		} else if (isWord("scanner")) {
			next();
			scg.setName(ident());
			parserPart = false;
		} else if (isWord("parser")) {
			next();
			pcg.setName(ident());
			parserPart = true;
		} else if (id == BullScanner.tid_code) {
			next();
			pcg.setDefs(t.toString());
			// A top-level code block is the only item that needs no trailing ';'.
			return;
		} else {
			rule();
		}
		expect(';', "';'");
	}

	/**
	 * rule = [ "public" | "protected" | "private" ] ident [ params ] [ code ] "=" expression
	 */
	protected void rule() {
		Modifier modifier = new Modifier();
		if (isWord("public") || isWord("protected") || isWord("private")) {
			next();
			modifier.setModifier(t.toString());
		}
		String name = ident();
		String params = optional(BullScanner.tid_params);
		String code = optional(BullScanner.tid_code);
		expect('=', "'='");
		if (parserPart) {
			// Assigned before expression() runs, so that node() tags every node of this rule with
			// it.
			rule = new ParserRule();
			rule.setName(name);
			rule.setModifier(modifier);
			rule.setParams(params);
			rule.setCode(code);
			rule.setRules(pcg);
			rule.setExpr(expression());
			pcg.addRule(rule);
		} else {
			ScannerRule sr = new ScannerRule();
			sr.setName(name);
			sr.setModifier(modifier);
			sr.setParams(params);
			sr.setCode(code);
			sr.setRules(scg);
			State automata = automata();
			// The automaton carries its rule as the final object, so a match can be traced back to
			// sr.
			automata.setFinalObject(sr);
			sr.setAutomata(automata);
			scg.addRule(sr);
		}
	}

	protected Node expression() {
		Node n = sequence();
		// A single alternative comes back bare; an Alt is built only when at least one '|'
		// follows.
		if (id != '|') {
			return n;
		}
		Alt alt = node(new Alt());
		alt.add(n);
		while (id == '|') {
			next();
			alt.add(sequence());
		}
		return alt;
	}

	protected Node sequence() {
		if (!isFactor()) {
			// An empty alternative, as in "a | ;", yields Eps.
			return node(new Eps());
		}
		Seq seq = node(new Seq());
		while (isFactor()) {
			seq.add(factor());
		}
		return seq;
	}

	protected Node factor() {
		if (id == BullScanner.tid_ident) {
			String name = ident();
			// These params are consumed in both cases, but only an NTerm keeps them.
			String params = optional(BullScanner.tid_params);
			ScannerRule sr = scannerRule(name);
			if (sr != null) {
				Term term = node(new Term());
				term.setScannerRule(sr);
				return term;
			}
			NTerm nterm = node(new NTerm());
			nterm.setName(name);
			nterm.setParams(params);
			return nterm;
		} else if (id == BullScanner.tid_string) {
			next();
			Term term = node(new Term());
			term.setScannerRule(literal(t.toString()));
			return term;
		} else if (id == BullScanner.tid_code) {
			next();
			Code c = node(new Code());
			c.setCode(t.toString());
			return c;
		} else if (id == '[' || id == '{') {
			int close = id == '[' ? ']' : '}';
			// '{' yields a More. It is stored in a Once variable, so More is a subtype of Once.
			Once once = node(close == ']' ? new Once() : new More());
			next();
			once.add(expression());
			expect(close, "'" + (char) close + "'");
			return once;
		}
		// Any token that cannot start a factor fails here, with a message listing every valid
		// start. Parentheses only group and add no node.
		expect('(', "ident, string, code, '(', '[' or '{'");
		Node n = expression();
		expect(')', "')'");
		return n;
	}

	/**
	 * The automaton of a scanner expression; its start state is returned.
	 */
	protected State automata() {
		State a = sequenceAutomata();
		while (id == '|') {
			next();
			a.combine(sequenceAutomata());
		}
		return a;
	}

	protected State sequenceAutomata() {
		State a = new State();
		// A final start state lets an empty sequence match empty text; each factor is then
		// concatenated onto it.
		a.setFinal(true);
		while (isFactor()) {
			a.concatenate(factorAutomata());
		}
		return a;
	}

	protected State factorAutomata() {
		if (id == BullScanner.tid_ident) {
			// The name is checked on the lookahead before it is consumed, so the error points at
			// the unknown name. For "x = y;" that is 'y' at [3,4].
			ScannerRule sr = scannerRule(nt.toString());
			if (sr == null) {
				throw error("';' or an earlier scanner rule");
			}
			next();
			return sr.getAutomata().cloneAll();
		} else if (id == BullScanner.tid_string) {
			next();
			String from = unescape(t.toString());
			if (id != BullScanner.tid_range) {
				return automata(from);
			}
			next();
			expect(BullScanner.tid_string, "string");
			String to = unescape(t.toString());
			BitSet range = new BitSet();
			// Only the first character of each bound counts, and both ends are included: "0".."9"
			// adds ten characters.
			for (char c = from.charAt(0); c <= to.charAt(0); c++) {
				range.add(c);
			}
			State end = new State();
			end.setFinal(true);
			return new State(range, end);
		} else if (id == '[' || id == '{') {
			int close = id == '[' ? ']' : '}';
			next();
			State a = automata();
			expect(close, "'" + (char) close + "'");
			if (close == ']') {
				// Making the start final lets an optional part be skipped.
				a.setFinal(true);
			} else {
				a.star();
			}
			return a;
		}
		expect('(', "ident, string, '(', '[' or '{'");
		State a = automata();
		expect(')', "')'");
		return a;
	}

	/**
	 * The automaton that matches the characters of s in turn.
	 */
	protected State automata(String s) {
		// Builds one new state per character, so "let" gives four chained states. An empty string
		// gives a single final state.
		State start = new State();
		State end = start;
		for (int i = 0; i < s.length(); i++) {
			State next = new State();
			end.add(s.charAt(i), next);
			end = next;
		}
		end.setFinal(true);
		return start;
	}

	/**
	 * The unnamed scanner rule for a string of the parser rules. It goes ahead of the scanner
	 * part's rules, so that a keyword wins over a rule that matches the same text.
	 */
	protected ScannerRule literal(String s) {
		ScannerRule sr = literals.get(s);
		if (sr == null) {
			sr = new ScannerRule();
			sr.setString(s);
			sr.setRules(scg);
			State automata = automata(unescape(s));
			automata.setFinalObject(sr);
			sr.setAutomata(automata);
			// Inserted at literals.size(), so literals keep their first-seen order and stay ahead
			// of every named rule. The text is unescaped for the automaton, but the raw text is
			// kept as the key.
			scg.getRules().add(literals.size(), sr);
			literals.put(s, sr);
		}
		return sr;
	}

	protected ScannerRule scannerRule(String name) {
		// A linear scan that returns the first match. It returns null when no scanner rule of that
		// name has been read yet.
		for (ScannerRule sr : scg.getRules()) {
			if (name.equals(sr.getName())) {
				return sr;
			}
		}
		return null;
	}

	protected static String unescape(String s) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only \n, \r and \t are translated; any other escaped character stands for itself, so
			// \" gives " and \\ gives \. A lone trailing backslash is kept.
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'n') {
					c = '\n';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 't') {
					c = '\t';
				}
			}
			res.append(c);
		}
		return res.toString();
	}

	/**
	 * ident { "." ident }, ending in ".*" where wildcard allows it
	 */
	protected String qualident(boolean wildcard) {
		String s = ident();
		while (id == '.') {
			next();
			// The ".*" wildcard can only be the last part: "java.util.*" returns at once.
			if (wildcard && id == '*') {
				next();
				return s + ".*";
			}
			s = s + "." + ident();
		}
		return s;
	}

	protected String ident() {
		expect(BullScanner.tid_ident, "ident");
		return t.toString();
	}

	/**
	 * The text of the next token if it is of the given kind, else null
	 */
	protected String optional(int token) {
		if (id != token) {
			return null;
		}
		next();
		return t.toString();
	}

	protected boolean isWord(String word) {
		// Header and modifier words are plain idents matched by text, so a rule named "parser"
		// would be read as a header.
		return id == BullScanner.tid_ident && nt.toString().equals(word);
	}

	protected boolean isFactor() {
		// A sequence stops at any other token, such as '|', ')', ']', '}' or ';'.
		return id == BullScanner.tid_ident || id == BullScanner.tid_string || id == BullScanner.tid_code
				|| id == '(' || id == '[' || id == '{';
	}

	protected <N extends Node> N node(N n) {
		n.setRule(rule);
		return n;
	}

	protected void expect(int token, String expected) {
		if (id != token) {
			throw error(expected);
		}
		next();
	}

	protected RuntimeException error(String expected) {
		// The ParserError is wrapped in an unchecked exception; callers find the message through
		// getCause().
		return new RuntimeException(new ParserError("Error at '" + nt + "' [" + nt.getLine() + ","
				+ nt.getPos() + "] expected " + expected));
	}
}
