package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

import org.ah.buLL.utils.BitSet;

/**
 * Reference to a non-terminal (parser rule).
 */
public class NTerm extends Node {
	protected String name;
	protected String params;
	protected ParserRule ptr;

	/**
	 * @param p the params to set
	 */
	public void setParams(String p) {
		params = p;
	}
	
	/**
	 * @return the params
	 */
	public String getParams() {
		return params;
	}
	
	/**
	 * @param s the name to set
	 */
	public void setName(String s) {
		name = s;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return reference to the ParserRule object for this non-terminal
	 */
	public ParserRule getNTerm() {
		return ptr;
	}
	
	/**
	 * @param r reference to the ParserRule object for this non-terminal 
	 */
	public void setNTerm(ParserRule r) {
		ptr = r;
	}

	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#set(org.ah.buLL.utils.BitSet, int)
	 */
	@Override
	public void set(final BitSet s, final int k) {
		// Rules that reach themselves without consuming a token overflow the stack. The rule name
		// is printed and the error is rethrown.
		try {
			ptr.set(s, k);
		} catch(StackOverflowError e) {
			System.err.println("Recursive problem with rule " + name);
			throw e;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#checkMaxLL(int)
	 */
	@Override
	public int checkMaxLL(final int max) {
		// ptr is null until link() has run, so every delegating method needs link() first.
		return ptr.checkMaxLL(max);
	}
	
	@Override
	public void link() throws ParserError {
		// The name resolves to the first parser rule with an equal name. If no rule has that name,
		// link fails with ParserError.
		List<ParserRule> v = getRule().getRules().getRules();
		int i = 0;
		ParserRule r = null;
		while (i < v.size() && r == null) {
			r = v.get(i);
			if (!r.getName().equals(name)) {
				r = null;
				i++;
			} 
		}
		if (r != null) {
			ptr = r;
		} else {
			throw new ParserError("Undefined parser rule: " + name);
		}
	}
	
	/**
	 * Write the term in JAVA (parser) format
	 * @param out Output file
	 */
	@Override
	public void generate(PrintWriter out, int tab) {
		outTabs(out, tab);
		// The generated call uses the rule name as the method name and inserts params verbatim.
		if(params != null)
			out.println(name + "(" + params + ");");
		else
			out.println(name + "();");
	}

	/**
	 * Add the nodes that follow this node that are dependent
	 * on this node. For a nonterminal, this is only the parser
	 * rule that we reference.
	 * @param r ParserRule that we need to consider
	 * @param s Set where the items will be added
	 */
	@Override
	protected void follow(final ParserRule r, final Set<Node> s) {
		// When this node references r, whatever follows this reference also follows r. The match
		// uses ParserRule.equals, which compares names only.
		if (ptr.equals(r))
			s.addAll(next());		
			
	}


	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#hasEps()
	 */
	@Override
	public boolean hasEps() {
		// TBD: we have to consider what happens with left recursion 
		return ptr.hasEps();
	}
	
	/* (non-Javadoc)
	 * @see org.ah.buLL.parser.Node#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

}
