package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ah.buLL.scanner.ScannerRule;
import org.ah.buLL.utils.BitSet;

/**
 * Alternatives of parser nodes.
 */
public class Alt extends NodeCollection {
	/**
	 * Lookahead found by the last checkMaxLL call; toString shows it as "(.k=n.)".
	 */
	protected int k = 1; // lookahead for LL(k) check
	
	/*
	 * (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#set(org.ah.buLL.utils.BitSet, int)
	 */
	@Override
	public void set(final BitSet s, final int k) {
		for (Node t : nodes) {
			t.set(s, k);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#checkMaxLL(int)
	 */
	@Override
	public int checkMaxLL(final int max) {
		// Reset first so that an Alt with no alternatives reports lookahead 1.
		k = 1;
		if (nodes.size() > 0) {
			// Copy the alternatives, because the recursive check removes entries from the list it
			// is given and nodes must stay intact.
			ArrayList<Node> v = new ArrayList<Node>();
			v.addAll(nodes);
			k = checkMaxLL(max, 1, v);
		}
		return k;
	}
	
	/**
	 * Check the lookahead the alternatives need
	 * @param max Maximum lookahead depth
	 * @param m Current lookahead depth
	 * @param v Alternatives to check; the list is consumed
	 * @return the lookahead needed, or max if it is not below max
	 */
	public int checkMaxLL(final int max, final int m, final List<Node> v) {
		// Once m reaches max, the recursion stops and reports max itself.
		if (m < max) { 
			BitSet s1 = new BitSet();
			BitSet s2 = new BitSet();
			Node n;
			boolean empty = true;
			// LL(1) check for all the alternatives
			for (int i = 0; i < v.size() && empty; i++) {
				// s1 collects the union of the m-sets seen so far, and the loop stops at the first
				// alternative that overlaps it.
				n = v.get(i);
				s2.clear();
				n.set(s2, m);
				empty = BitSet.disjunct(s1, s2);
				if (empty)
					s1.add(s2);
			}
			if (empty)
				return m; // it's LL(m)
			// construct conflict table
			
			// create conflict equivalence lists
			List<List<Node>> el = new ArrayList<List<Node>>();
			// Group the alternatives by conflict. Each one joins the first group whose leading
			// member's m-set overlaps its own; otherwise it starts a new group.
			List<Node> t = new ArrayList<Node>();
			el.add(t);
			n = v.get(0);
			v.remove(0);
			t.add(n);
			while (v.size() > 0) {
				n = v.get(0);
				v.remove(0);
				s1.clear();
				n.set(s1, m);
				int i = 0; 
				while (i < el.size()) {
					t = el.get(i);
					Node n2 = t.get(0);

					s2.clear();
					n2.set(s2, m);
					if (!BitSet.disjunct(s1, s2)) {
						t.add(n);
						// Setting i past the size makes the check below fail, so no new group is
						// made.
						i = el.size()+1; // break out
					} else
						i++;
				}
				if (i == el.size()) {
					t = new ArrayList<Node>();
					t.add(n);
					el.add(t);
				}
					
			}
			// all the elements should be in primary conflict lists
			// check for individual conflict lists
			int mx = m;
			for (int i = 0; i < el.size(); i++) {
				t = el.get(i);
				if (t.size() > 0) {
					// Check each group again one token deeper. The result is the deepest lookahead
					// any group needs.
					int r = checkMaxLL(max, m+1, t);
					if (r > mx) mx = r;
				}
			}
			return mx;
		}
		return max;
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#generate(java.io.PrintWriter, int)
	 */
	@Override
	public void generate(PrintWriter out, int tab) {
		if (nodes.size() > 0) {
			final String scannerName = getRule().getRules().getScannerRules().getName();

			List<ScannerRule> scannerRules = getRule().getRules().getScannerRules().getRules();
			Map<Integer, String> substitutions = createSubstitutions(scannerRules, scannerName);

			BitSet all = new BitSet();
			boolean hasEpsAlt = false;
			
			for (int i = 0; i < nodes.size(); i++) {
				outTabs(out, tab);
				// The alternatives become one if / else-if chain, each guarded by its one-token
				// first set.
				if (i > 0) out.print("} else ");
				BitSet s = new BitSet();
				Node n = nodes.get(i);
				n.set(s, 1);
				hasEpsAlt = hasEpsAlt || n.hasEps();
				out.print("if (");
				s.generateCode(out, "id", substitutions);
				out.println(") {");
				n.generate(out, tab+1);
				all.add(s);
			}
			// If any alternative can be empty, there is no final else, so input that matches no
			// alternative falls through without an error.
			if (hasEpsAlt) {
				outTabs(out, tab);
				out.println("}");
			} else {
				outTabs(out, tab);
				out.println("} else {");
				outTabs(out, tab + 1);

				String s = "";
				boolean first = true;
				// Token id i is read from scannerRules.get(i - 1), so the ids must match list
				// positions. Unnamed rules are listed by their quoted string.
				for (int i = 1; i <= BitSet.max; i++) {
					if (all.in(i)) {
						if (first) first = false; else s = s + ",";
						ScannerRule sr = scannerRules.get(i - 1);
						String t = sr.getName();
						if (t == null) t = "'" + sr.getString() + "'";
						s = s + t;
					}
				}
				out.println("throw new ParserError(t, \"" + s + "\");");
				outTabs(out, tab);
				out.println("}");
			}
		}

	}

	/**
	 * Map the sequence numbers of the named, non-whitespace scanner rules
	 * to their scanner constants.
	 * @param scannerRules Scanner rules
	 * @param scannerName Name of the scanner class
	 * @return Map from sequence number to constant name
	 */
	protected static Map<Integer, String> createSubstitutions(List<ScannerRule> scannerRules, final String scannerName) {
		// Whitespace rules, unnamed rules and rules with seqNo <= 0 get no entry.
		Map<Integer, String> map = new HashMap<>();
		for (ScannerRule rule : scannerRules) {
			if (!"whitespace".equals(rule.getName())
					&& rule.getName() != null
					&& rule.getSeqNo() > 0) {
				map.put(rule.getSeqNo(), scannerName + '.' + rule.toId());
			}
		}
		return map;
	}

	/**
	 * @param rule Scanner rule
	 * @param scannerName Name of the scanner class
	 * @return Scanner constant of the rule, or its sequence number
	 */
	protected static String substitutedRule(ScannerRule rule, final String scannerName) {
		if (!"whitespace".equals(rule.getName())
				&& rule.getName() != null
				&& rule.getSeqNo() > 0) {
			return scannerName + '.' + rule.toId();
		} else {
			// Rules without a constant fall back to their plain sequence number.
			return Integer.toString(rule.getSeqNo());
		}
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#hasEps()
	 */
	@Override
	public boolean hasEps() {
		Node n;
		for (int i = 0; i < nodes.size(); i++) {
			n = nodes.get(i);
			if (n.hasEps()) return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#toString()
	 */
	@Override
	public String toString() {
		if (nodes.size() > 1) {
			String res = "(.k=" + k + ".) ";
			for (int i = 0; i < nodes.size(); i++) {
				if (i > 0) res += "|";
				res += nodes.get(i).toString();			
			}
			return res;
		} else if (nodes.size() == 1)
			return nodes.get(0).toString();			
		else
			return "EMPTY ALT?!";
	}

}
