/*
 * Holds a set of small non-negative integers, usually character codes, as one boolean per value
 * from 0 to max. It offers set algebra, a compact range text and generated Java source for a
 * membership test. Values outside 0..max are ignored by add and remove and reported absent by in.
 * The static operations work on a copy of their first argument, so neither input changes.
 */
package org.ah.buLL.utils;

import java.io.PrintWriter;
import java.util.Map;

public class BitSet {
	/**
	 * Largest storable value; the array holds max + 1 flags, that is 200 values from 0 through
	 * 199.
	 */
	public final static int max = 199; 
	protected boolean[] bs = new boolean[1 + max];
	
	public BitSet () {
	}
	
	public BitSet (char c) {
		add (c);
	}
	
	public BitSet (int c) {
		add (c);
	}
	
	public BitSet (String s) {
		add (s);
	}
	
	/**
	 * Copies each flag into this set's own array, so later changes to either set do not affect the
	 * other.
	 */
	public BitSet (BitSet s) {
		for (int i = 0; i <= max; ++i)
			bs[i] = s.bs[i];
	}
	
	public void clear () {
		for (int i = 0; i <= max; ++i)
			bs[i] = false;	}
	
	public void add (char c) {
		// A char widens to its code unit; codes above max are dropped without error.
		int i = c;
		if (i >= 0 && i <= max)
			bs[i] = true;
	}
	
	public void add (int i) {
		if (i >= 0 && i <= max)
			bs[i] = true;
	}
	
	/**
	 * Adds the code of each character; null or empty strings add nothing.
	 */
	public void add (String s) {
		if (s != null && s.length () > 0) {
			for (int i = 0; i < s.length (); ++i)
				add (s.charAt (i));
		}
	}
	
	public void add (BitSet s) {
		for (int i = 0; i <= max; ++i)
			bs[i] = bs[i] | s.bs[i];
	}
	
	public void remove (int i) {
		if (i >= 0 && i <= max)
			bs[i] = false;
	}
	
	public void remove (char c) {
		int i = c;
		
		if (i >= 0 && i <= max)
			bs[i] = false;
	}
	
	public void remove (String s) {
		if (s != null && s.length () > 0) {
			for (int i = 0; i < s.length (); ++i)
				remove (s.charAt (i));
		}
	}
	
	public void remove (BitSet s) {
		for (int i = 0; i <= max; ++i)
			if (s.bs[i])
				bs[i] = false;
	}
	
	public void and (BitSet s) {
		for (int i = 0; i <= max; ++i)
			bs[i] = bs[i] & s.bs[i];		
	}
	
	public boolean in (char c) {
		int i = c;
		if (i >= 0 && i <= max)
			return bs[i];
		else
			return false;
	}
	
	public boolean in (int i) {
		if (i >= 0 && i <= max)
			return bs[i];
		else
			return false;
	}
	
	public boolean isEmpty () {
		for (int i = 0; i <= max; ++i)
			if (bs[i])
				return false;
		
		return true;
	}
	
	public BitSet cloneSet () {
		return new BitSet (this);
	}
	
	/**
	 * Scans for changes between set and unset flags: l is the state of the current run and v its
	 * first index. When a true run ends at i, it is printed as v alone or as v..i-1. For the set
	 * built in main (codes 48..52, 54, 56 and 57) the text is 48..52,54,56..57, and an empty set
	 * gives an empty string.
	 */
	public String toString () {
		StringBuffer res = new StringBuffer ();
		boolean first = true;
		int v = 0;
		boolean l = bs[0];
		
		for (int i = 1; i <= max; ++i)
			if (bs[i] != l) {
				if (l) {
					if (first)
						first = false;
					else
						res.append (',');
					if (v+1 == i)
						res.append (v);
					else
						res.append (v).append ("..").append (i-1);
				}
				
				l = bs[i];
				v = i;
			}
		
		// A run still open after the loop extends to max.
		if (l) {
			if (first)
				first = false;
			else
				res.append (',');
			
			if (v == max)
				res.append (v);
			else
				res.append (v).append ("..").append (max);
		}
				
		return res.toString ();
	}
	
	public void generateCode (PrintWriter out) {
		generateCode (out, "ch");
	}
		
	public void generateCode (PrintWriter out, String var) {
		generateCode (out, var, null);
	}
		
	/**
	 * Uses the same run scan as toString to write a Java boolean expression over var: a single
	 * value becomes (ch == 54), a run becomes ((ch >= 48) && (ch <=52)), and runs are joined by
	 * ||. Each bound is printed as its number unless substitutions maps it to other text.
	 */
	public void generateCode (PrintWriter out, String var, Map<Integer,String> substitutions) {
		boolean first = true;
		int v = 0;
		boolean l = bs[0];
		boolean empty = true;
		
		for (int i = 1; i <= max; ++i)
			if (bs[i] != l) {
				if (l) {
					if (first)
						first = false;
					else
						out.print (" || ");
					
					if (v+1 == i) {
						out.print ("(");
						out.print (var);
						out.print (" == ");
						out.print (substitute (v, substitutions));
						out.print (")");
						empty = false;
					} else {
						out.print ("((");
						out.print (var);
						out.print (" >= ");
						out.print (substitute (v, substitutions));
						out.print (")");
						out.print (" && (");
						out.print (var);
						out.print (" <=");
						out.print (substitute (i-1, substitutions));
						out.print ("))");
						empty = false;
					}
				}
				
				l = bs[i];
				v = i;
			}
		
		if (l) {
			if (first)
				first = false;
			else
				out.print (" || ");
			
			if (v == max) {
				out.print ("(");
				out.print (var);
				out.print (" == ");
				out.print (substitute (v, substitutions));
				out.print (")");
				empty = false;
			} else {
				out.print ("((");
				out.print (var);
				out.print (" >= ");
				out.print (substitute (v, substitutions));
				out.print (")");
				out.print (" && (");
				out.print (var);
				out.print (" <=");
				out.print (substitute (max, substitutions));
				out.print ("))");
				empty = false;
			}
		}
		
		// With no members nothing has been written to out; the set's text is printed to standard
		// output instead.
		if (empty) {
			System.out.println (this);
		}
	}

	/**
	 * Falls back to the decimal number when the map is null or has no entry for v.
	 */
	protected static String substitute (int v, Map<Integer,String> substitutions) {
		if (substitutions == null)
			return Integer.toString (v);
		
		String sub = substitutions.get (v);

		if (sub == null)
			return Integer.toString (v);
		else
			return sub;
	}
	
	public static BitSet intersection (BitSet a, BitSet b) {
		BitSet c = new BitSet (a);
		
		c.and (b);
		return c;
	}
	
	public static BitSet union (BitSet a, BitSet b) {
		BitSet c = new BitSet (a);
		
		c.add (b);
		return c;
	}
	
	public static BitSet difference (BitSet a, BitSet b) {
		BitSet c = new BitSet (a);
		
		c.remove (b);
		return c;
	}
	
	/**
	 * True when no value is in both sets, including when either set is empty.
	 */
	public static boolean disjunct (BitSet a, BitSet b) {
		for (int i = 0; i <= max; ++i)
			if (a.bs[i] && b.bs[i])
				return false;
		
		return true;
	}
	
	public static void main (String[] args) {
		BitSet s = new BitSet ("12346890");
		
		System.out.println (s);
	}
}
