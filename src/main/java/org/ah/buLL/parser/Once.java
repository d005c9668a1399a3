package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ah.buLL.scanner.ScannerRule;
import org.ah.buLL.utils.BitSet;

/**
 * Optional expression, zero or one time.
 */
public class Once extends Eps {
	/**
	 * Unlike NodeCollection.add, add here sets only the parent of expr, not its rule.
	 */
	protected Node expr;
	protected int k = 1;// lookahead for LL(k) check

	/**
	 * @return the expr
	 */
	public Node getExpr() {
		return expr;
	}
	
	/**
	 * @param n the expression to set
	 */
	public void add(Node n) {
		expr = n;
		n.setParent(this);
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Eps#link()
	 */
	@Override
	public void link() throws ParserError {
		if (expr != null) 
			expr.link();
		
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#follow(org.ah.buLL.parser.ParserRule, java.util.Set)
	 */
	@Override
	protected void follow(final ParserRule r, final Set<Node> s) {
		expr.follow(r, s);
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#set(org.ah.buLL.utils.BitSet, int)
	 */
	@Override
	public void set(final BitSet s, final int k) {
		// The part is optional, so its first set is expr's plus the first sets of the nodes that
		// follow it.
		getExpr().set(s, k);
		super.set(s, k);
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#checkMaxLL(int)
	 */
	@Override
	public int checkMaxLL(final int max) {
		// Finds the smallest m, up to max, at which expr's m-set and the follow m-set are
		// disjoint. If they always overlap, the loop ends at max.
		int m = 0;
		boolean ok = true;
		BitSet s1 = new BitSet();
		BitSet s2 = new BitSet();
		while (m < max && ok) {
			m++;
			s1.clear();
			s2.clear();
			getExpr().set(s1, m);
			Iterator<Node> i = next().iterator();
			while (i.hasNext()) {		
				i.next().set(s2, m);
			}		
			if (BitSet.disjunct(s1, s2))
				ok = false;
		}
		// The result also covers any deeper lookahead needed inside expr.
		int mm = getExpr().checkMaxLL(max);
		if (mm > m) m = mm;
		
		return m;
	}

	/**
	 * Write the term in JAVA (parser) format
	 * @param out Output file
	 */
	@Override
	public void generate(PrintWriter out, int tab) {
		outTabs(out, tab);
		BitSet s = new BitSet();
		expr.set(s, 1);
		// The generated guard tests only one token, even if checkMaxLL found k > 1.
		out.print("if (");
		final String scannerName = getRule().getRules().getScannerRules().getName();

		List<ScannerRule> scannerRules = getRule().getRules().getScannerRules().getRules();
		Map<Integer, String> substitutions = Alt.createSubstitutions(scannerRules, scannerName);

		s.generateCode(out, "id", substitutions);
		out.println(") {");
		expr.generate(out, tab+1);
		outTabs(out, tab);
		out.println("} ");
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Eps#toString()
	 */
	@Override
	public String toString() {
		return "[" + getExpr().toString() + "]";
	}
}
