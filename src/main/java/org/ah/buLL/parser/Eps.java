package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.Iterator;

import org.ah.buLL.utils.BitSet;

/**
 * Empty parser node.
 */
public class Eps extends Node {

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#set(org.ah.buLL.utils.BitSet, int)
	 */
	@Override
	public void set(final BitSet s, final int k) {
		// An empty node consumes no token, so its first set is the union of the first sets of all
		// nodes that may follow it.
		Iterator<Node> i = next().iterator();
		while (i.hasNext()) {		
			i.next().set(s, k);
		}		
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#checkMaxLL(int)
	 */
	@Override
	public int checkMaxLL(final int max) {
		// TBD: What about nullable NT?
		int m = 1; // Default lookahead is 1
		// We need to check the lookahead for following nodes as well 
		Iterator<Node> i = next().iterator();
		// The lookahead is the largest that any following node needs, and never less than 1.
		while (i.hasNext()) {		
			Node n = i.next();		
			int mm = n.checkMaxLL(max);
			if (mm > m) m = mm;
		}		
		return m;
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#link()
	 */
	@Override
	public void link() throws ParserError {
	}

	/**
	 * Write the term in JAVA (parser) format
	 * @param out Output file
	 */
	@Override
	public void generate(PrintWriter out, int tab) {
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#hasEps()
	 */
	@Override
	public boolean hasEps() {
		// Always nullable. Once, More and Code inherit this.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#toString()
	 */
	@Override
	public String toString() {
		return "EPS";
	}
}
