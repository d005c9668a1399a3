package org.ah.buLL.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Generic node containing nodes.
 *
 */
public abstract class NodeCollection extends Node {
	protected List<Node> nodes = new ArrayList<Node>();
	
	/**
	 * @param p the node to add
	 */
	public void add(Node p) {
		// Adding a node sets both its parent and its rule. The rule is copied at add time, so the
		// collection's rule must be set before children are added.
		nodes.add(p);
		p.setParent(this);
		p.setRule(this.getRule());
	}

	/**
	 * The parameter hides the field, so each node goes through add(Node).
	 */
	public void add(List<Node> nodes) {
		for (Node n : nodes) {
			add(n);
		}
	}
	
	/**
	 * @return the contained nodes
	 */
	public List<Node> getNodes() {
		return nodes;
	}
	
	/**
	 * Delete last item
	 */
	public void deleteLast() {
		if (nodes.size() > 0) {
			nodes.remove(nodes.size() - 1);
		}
	}

	/**
	 * @see org.ah.buLL.parser.Node#link()
	 */
	@Override
	public void link() throws ParserError {
		for (Node n : nodes) {
			n.link();
		}	
	}
	
	/**
	 * Add the nodes that follow the contained nodes that are
	 * dependent on the parser rule.
	 * @param r ParserRule that we need to consider
	 * @param s Set where the items will be added
	 */
	@Override
	protected void follow(final ParserRule r, final Set<Node> s) {
		// Each child contributes the followers of its own references to r.
		if (nodes.size() > 0) {
			for (int i = 0; i < nodes.size(); i++) {
				Node n = nodes.get(i);				
				n.follow(r, s);
			}
		} 
	}
}
