/*
 * Holds one access level as an int code (private 1, protected 2, public 3; public by default) and
 * converts between codes and keywords.
 */
package org.ah.buLL.utils;

/**
 * Das Modifier Objekt hält die Informationen ueber die Modifier-Werte
 */
public class Modifier {
	public static final int m_private = 1;
	public static final int m_protected = 2;
	public static final int m_public = 3;
	
	protected int modifier = m_public; 

	public Modifier () {}
	
	public Modifier (int m) {
		modifier = m;
	}
	
	public Modifier (String s) {
		setModifier (s);
	}
	
	public int getModifier () {
		return modifier;
	}
	
	public void setModifier (int m) {
		modifier = m;
	}
	
	/**
	 * Only the three exact lowercase keywords change the value; any other text keeps the current
	 * one, so new Modifier("x") stays public.
	 */
	public void setModifier (String s) {
		if (s.equals ("private"))
			modifier = m_private;
		else if (s.equals ("protected"))
			modifier = m_protected;
		else if (s.equals ("public"))
			modifier = m_public;
	}
	
	/**
	 * Any code other than the three constants yields an empty string.
	 */
	public static String modifierToString (int modifier) {
		if (modifier == m_private)
			return "private";
		else if (modifier == m_protected)
			return "protected";
		else if (modifier == m_public)
			return "public";
		else
			return "";
	}

	public String toString () {
		return modifierToString (modifier);
	}
}
