package org.ah.buLL.utils;

import java.io.PrintWriter;

/**
 * Self-referencing type parameters let a rule and its container refer to each other's concrete
 * subclasses without casts.
 */
public class BaseRule<Rule extends BaseRule<Rule, Rules>, Rules extends BaseRules<Rule, Rules>> {
	protected Rules rules;
	protected String name;
	/**
	 * New rules default to public until a modifier is set.
	 */
	protected int modifier = Modifier.m_public;
	protected String params;
	protected String code;
	protected int seqNo = -1;
	
	public void setRules (Rules rules) {
		this.rules = rules;
	}

	public Rules getRules () {
		return rules;
	}

	public void setName (String s) {
		name = s;
	}
	
	public String getName () {
		return name;
	}
	
	public void setModifier (Modifier m) {
		modifier = m.getModifier ();
	}
	
	public void setModifier (int m) {
		modifier = m;
	}
	
	public int getModifier () {
		return modifier;
	}
	
	public void setParams (String p) {
		params = p;
	}
	
	public String getParams () {
		return params;
	}

	public void setCode (String c) {
		code = c;
	}
	
	public String getCode () {
		return code;
	}

	/**
	 * returns the sequence number assigned to this production rule
	 * 
	 * @return the sequence number (-1 if no sequence number has been set) 
	 */
	public int getSeqNo () {
		return seqNo;
	}
	
	/**
	 * sets the sequence number assigned to this production rule
	 * 
	 * @param s the sequence number
	 */
	public void setSeqNo (int s) {
		seqNo = s;
	}
	
	/**
	 * generates the corresponding code for the current elementary production rule
	 */
	public void generate (PrintWriter out) {
	}

	public String toString () {
		// Prints e.g. "public expr<int x>". An unknown modifier code gives an empty string, so the
		// text then starts with a space.
		return Modifier.modifierToString (modifier) + " " + name + "<" + params + ">";
	}
}
