package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.ah.buLL.utils.BaseRule;
import org.ah.buLL.utils.BitSet;
import org.ah.buLL.utils.Modifier;

/**
 * A parser rule (non-terminal definition).
 */
public class ParserRule extends BaseRule<ParserRule, ParserRules> {
	protected Node expr;
	protected String name;
	/**
	 * New rules default to public until a modifier is set.
	 */
	protected int modifier = Modifier.m_public;
	protected String params;
	protected String code;
	protected BitSet firstSet;
	protected Set<Node> followSet;
	
	/**
	 * Set the rule expression
	 * @param e Expression
	 */
	public void setExpr(Node e) {
		expr = e;
	}

	/**
	 * @return the expr
	 */
	public Node getExpr() {
		return expr;
	}

	/**
	 * @param s the name to set
	 */
	@Override
	public void setName(String s) {
		name = s;
	}
	
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param m the modifier to set
	 */
	@Override
	public void setModifier(final Modifier m) {
		this.modifier = m.getModifier();
	}

	/**
	 * @param m the modifier to set
	 */
	@Override
	public void setModifier(final int m) {
		this.modifier = m;
	}

	/**
	 * @return the modifier
	 */
	@Override
	public int getModifier() {
		return modifier;
	}
	
	/**
	 * @param p the params to set
	 */
	@Override
	public void setParams(String p) {
		params = p;
	}
	
	/**
	 * @return the params
	 */
	@Override
	public String getParams() {
		return params;
	}
	
	/**
	 * @param c the code to set
	 */
	@Override
	public void setCode(String c) {
		code = c;
	}
	
	/**
	 * @return the code
	 */
	@Override
	public String getCode() {
		return code;
	}
	
	/**
	 * Add the nodes that follow all the nonterminal rules within
	 * this rule that are dependent on this parser rule.
	 * @param s Set where the items will be added
	 */
	protected Set<Node> next(final Set<Node> s) {
		// Scans every rule in the set for references to this rule and collects what follows each
		// reference.
		for (ParserRule r : rules.getRules()) {
			r.getExpr().follow(this, s);
		}
		return s;
	}

	/**
	 * Create the bit set of all the characters that may follow
	 * the parser rule
	 * @param s k-long {@link BitSet} to be filled
	 * @param n k in k-LL(k) 
	 */
	public void set(final BitSet s, final int n) {
		expr.set(s, n);
	}

	/**
	 * Creates the references the elements that this node depends on.
	 * E.g. the reference to the parser rule.
	 * @throws ParserError Some link problem
	 */
	public void link() throws ParserError {
		expr.link();
	}

	/**
	 * Calculate first set of the non-terminal
	 * @return The set of tokens
	 */
	public BitSet calculateFirstSet() {
		// The base Node leaves the set unchanged, so the result comes only from overrides of
		// calculateFirstSet.
		try {
			final BitSet firstSet = new BitSet();
			expr.calculateFirstSet(firstSet);
			return firstSet;
		} catch(StackOverflowError e) {
			System.err.println("Recursive problem with rule " + name);
			throw e;
		}
	}
	
	/**
	 * @return the first
	 */
	public BitSet firstSet() {
		// Computed once and cached. Later changes to expr are not reflected.
		if (firstSet == null) {
			firstSet = calculateFirstSet();
		}
		return firstSet;
	}
	
	/**
	 * Calculate follow set of the non-terminal
	 * @return The set of parser nodes
	 */
	public Set<Node> calculateFollowSet() {
		final Set<Node> followSet = new HashSet<Node>();
		expr.calculateFollowSet(followSet);
		return followSet;
	}

	/**
	 * Write the rule in JAVA (parser) format
	 * @param out Output stream
	 */
	@Override
	public void generate(PrintWriter out) {
		// The rule's own grammar text is emitted as a comment above the generated method.
		out.println("    // " + this);
		if(params != null)
			out.println("    public void " + name + "(" + params + ") throws ParserError {");
		else
			out.println("    public void " + name + "() throws ParserError {");
		// Rule code is printed verbatim at the start of the method body.
		if(code != null)
			out.println(code);
		// The body starts at indentation level 2, which is eight spaces.
		expr.generate(out, 2);
		out.println("    } // " + name);
		out.println("");
	}
	
	/**
	 * @param max Maximum lookahead depth
	 * @return k of the rule
	 */
	public int checkMaxLL(final int max) {
		return expr.checkMaxLL(max);
	}
	
	/**
	 * Returns true if the parser rule may be empty. 
	 * @return true if the rule is nullable
	 */
	public boolean hasEps() {
		return expr.hasEps();
	}

	@Override
	public String toString() {
		return Modifier.modifierToString(modifier) + " " + name + "<" + params + "> = " + expr.toString() + ";";
	}

	/**
	 * Rules are equal when their names are equal. name must not be null. NTerm.follow relies on
	 * this comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ParserRule) {
			ParserRule r = (ParserRule)o;
			if (name.equals(r.name))
				return true;
		}
		return false;
	}
}
