package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ah.buLL.scanner.ScannerRule;
import org.ah.buLL.utils.BitSet;

/**
 * Repetition of an expression, zero or more times.
 */
public class More extends Once {

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#next(org.ah.buLL.parser.Node, java.util.Set)
	 */
	@Override
	protected Set<Node> next(final Node n, final Set<Node> v) {
		// After the body, the body may run again, so expr is added to the nodes that follow its
		// own members.
		Set<Node> s = super.next(n, v);
		s.add(expr);
		return s;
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
		// The loop keeps going while the next token is in expr's one-token first set. Generated
		// code never tests more than one token here.
		out.print("while (");
		final String scannerName = getRule().getRules().getScannerRules().getName();

		List<ScannerRule> scannerRules = getRule().getRules().getScannerRules().getRules();
		Map<Integer, String> substitutions = Alt.createSubstitutions(scannerRules, scannerName);

		s.generateCode(out, "id", substitutions);
		out.println(") {");
		expr.generate(out, tab+1);
		outTabs(out, tab);
		out.println("} // while ");
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Once#toString()
	 */
	@Override
	public String toString() {
		return "{" + getExpr().toString() + "}";
	}
}
