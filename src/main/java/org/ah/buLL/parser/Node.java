package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.ah.buLL.utils.BitSet;

/**
 * Base class of the parser grammar nodes.
 */
public abstract class Node {
	/**
	 * A null parent marks the top node of a rule expression. Its followers are then found through
	 * the rule.
	 */
	private Node parent = null;
	private ParserRule rule = null;
	
	/**
	 * @return the parent
	 */
	public Node getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * @return the rule
	 */
	public ParserRule getRule() {
		return rule;
	}

	/**
	 * @param rule the rule to set
	 */
	public void setRule(ParserRule rule) {
		this.rule = rule;
	}

	/**
	 * Creates the references the elements that this node depends on.
	 * E.g. the reference to the parser rule.
	 * @throws ParserError Some link problem
	 */
	public abstract void link() throws ParserError;
	
	/**
	 * Add the nodes that follow this node.
	 * @param n Node
	 * @param s Set where the items will be added
	 */
	protected Set<Node> next(Node n, Set<Node> s) {
		// Climbs to the parent, passing the asking child, so that containers such as More can add
		// followers that depend on the child.
		if (parent != null)
			return parent.next(this, s);
		else
			return rule.next(s);
	}
	
	/**
	 * Collect the nodes that follow this node.
	 * @return Set of the following nodes
	 */
	protected Set<Node> next() {
		// Each call starts with an empty set, so results never accumulate across calls.
		Set<Node> s = new HashSet<Node>();
		if (parent != null)
			return parent.next(this, s);
		else 
			return rule.next(s);
	}

	/**
	 * Add the nodes that follow this node that are dependent
	 * on the parser rule. 
	 * @param r ParserRule that we need to consider
	 * @param s Set where the items will be added
	 */
	protected void follow(final ParserRule r, final Set<Node> s) {		
	}
	
	/**
	 * Create the bit set of all the characters that may be at
	 * the position, i.e. may follow the current position
	 * @return The bit set for the position
	 */
	public BitSet firstSet() {
		// The one-token first set, equal to set(s, 1).
		BitSet s = new BitSet();
		set(s, 1);
		return s;
	}
	
	/**
	 * Create the bit set of all the characters that may be at
	 * the position, i.e. may follow the current position
	 * @param s Preinitialized bit set to be filled
	 */
	public abstract void set(final BitSet s, final int k);
	
	/**
	 * Checks the type LL(k) of grammar and sets k to paths
	 * that need >1 lookahead.
	 * @param max Maximum lookahead depth
	 * @return k of the grammar
	 */
	public abstract int checkMaxLL(final int max);
	
	/**
	 * Create the bit set of all the characters that may be at
	 * the position, i.e. may follow the current position.
	 * @param s Preinitialized bit set to be filled
	 */
	public void calculateFirstSet(final BitSet s) {
	}

	/**
	 * Calculates follow set of the node.
	 * @param node Set of nodes to be filled
	 */
	public void calculateFollowSet(final Set<Node> node) {	
	}
	
	
	/**
	 * Write the term in JAVA (parser) format
	 * @param out Output file
	 */
	public abstract void generate(PrintWriter out, int tab);

	/**
	 * Returns true if it is nullable or may be nulled 
	 * through non-terminal rule {@code rule}.
	 * @return Transitive closure nullable.  
	 */
	public abstract boolean hasEps();
	
	/**
	 * Print tabs
	 * @param out Output stream
	 * @param tab Number of tabs
	 */
	protected void outTabs(PrintWriter out, int tab) {
		// Each indentation level is four spaces.
		for(int i = 0; i < tab; i++)
			out.print("    ");
		
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The base node renders as an empty string.
		return "";
	}

}
