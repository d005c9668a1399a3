package org.ah.buLL.utils;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ah.buLL.parser.ParserError;

/**
 * Collects the rules in insertion order and writes them as one Java class into path/name.java.
 */
public abstract class BaseRules<Rule extends BaseRule<Rule,Rules>, Rules extends BaseRules<Rule,Rules>> {
	protected String path;
	protected String name;
	protected String extend;
	protected String imports;
	protected String implementses;
	protected String pckg;
	protected List<Rule> rules = new ArrayList<> ();
	/**
	 * A LinkedHashMap keeps the parameters in the order they were added.
	 */
	protected Map<String,String> parameters = new LinkedHashMap<> ();

	/**
	 * returns all existing production rules
	 * 
	 * @return a list of all production rules (Rule)
	 */
	public List<Rule> getRules () {
		// This is the live list, so changes to it change these rules.
		return rules;
	}

	/**
	 * adds another production rule to these rules
	 * 
	 * @param s the production rule to be added
	 */
	public void addRule (Rule s) {
		rules.add (s);
	}
	
	/**
	 * returns the path were the compiled contour rules are generated
	 * 
	 * @return the path (z.B. "src/" bzw. .)
	 */
	public String getPath () {
		return path;
	}
	
	/**
	 * sets the path where the compiled contour rules should be generated
	 * 
	 * @param s the path (e.g. "src/" bzw. .)
	 */
	public void setPath (String s) {
		// Strips one trailing slash so that generate's path + "/" does not double it, e.g. "src/"
		// becomes "src". A null argument throws.
		if (s.endsWith("/"))
			path = s.substring (0,  s.length () - 1);
		else
			path = s;
	}

	/**
	 * gets the name of the class where the compiled contour rules are generated
	 * 
	 * @return the name
	 */
	public String getName () {
		return name;
	}
	
	/**
	 * sets the name of the class where the compiled contour rules should be generated
	 * 
	 * @param s the name
	 */
	public void setName (String s) {
		name = s;
	}

	/**
	 * gets the package name of the class where the compiled contour rules are generated
	 * 
	 * @return the package name
	 */
	public String getPackage () {
		return pckg;
	}
	
	/**
	 * sets the package name of the class where the compiled contour rules should be generated
	 * 
	 * @param s the package name
	 */
	public void setPackage (String s) {
		pckg = s;
	}

	/**
	 * gets the fully qualified name of the rules class
	 * 
	 * @param thisPckg the current package where the rules are used
	 * 
	 * @return the name, qualified with the package if it differs from the current one
	 */
	public String getFullName (String thisPckg) {
		// The reference check covers both packages being null. Otherwise the name is qualified
		// only when the packages differ, e.g. pckg "a.b", name "X", thisPckg "c" gives "a.b.X".
		if (thisPckg == pckg || pckg == null || pckg.length () == 0 || (thisPckg != null && thisPckg.equals (pckg)))
			return name;
		else
			return pckg + "." + name;
	}
	
	/**
	 * returns the base rules
	 * 
	 * @return the base rules
	 */
	public String getExtends () {
		return extend;
	}

	/**
	 * sets the base rules
	 * 
	 * @param e the base rules
	 */
	public void setExtends (String e) {
		extend = e;
	}

	/**
	 * returns the 'import' definition
	 * 
	 * @return the 'import' definition
	 */
	public String getImport () {
		return imports;
	}

	/**
	 * sets the 'import' definition
	 * 
	 * @param i the 'import' definition
	 */
	public void setImport (String i) {
		imports = i;
	}

	/**
	 * adds a single 'import' definition
	 * 
	 * @param i the 'import' expression
	 */
	public void addImport (String i) {
		// Every import ends with a newline. The null check keeps the first one from being prefixed
		// by "null".
		if (imports == null)
			imports = i + "\n";
		else
			imports += i + "\n";
	}

	/**
	 * returns the 'implements' definitions
	 * 
	 * @return the 'implements' definition
	 */
	public String getImplements () {
		return implementses;
	}

	/**
	 * sets the 'implements' definitions
	 * 
	 * @param i the 'implements' definition
	 */
	public void setImplements (String i) {
		implementses = i;
	}

	/**
	 * adds a single 'implements' definition
	 * 
	 * @param i the 'implements' expression
	 */
	public void addImplements (String i) {
		// Entries are joined by commas, e.g. adding "A" then "B" gives "A, B".
		if (implementses == null)
			implementses = i;
		else
			implementses += ", " + i;
	}

	/**
	 * returns the global parameters
	 * 
	 * @return the parameters as a map
	 */
	public Map<String,String> getParameters () {
		return parameters;
	}
	
	/**
	 * links the contour elements
	 * @throws ParserError
	 */
	public void link () throws ParserError {
	}

	/**
	 * generates the corresponding code for the complete contour rules
	 */
	public void generate () throws Exception {
		// setPath and setName must be called first, or the file name contains "null".
		String fileName = path + "/" + name + ".java";
		generate (fileName);
	}
	
	/**
	 * generiert den code fuer die komplette Liste an Konturen
	 * 
	 * @param fileName datei in die der code geschrieben werden soll
	 */
	public void generate (String fileName) throws Exception {
		// FileWriter replaces any existing file of that name.
		FileWriter fw = new FileWriter (fileName);
		PrintWriter out = new PrintWriter (fw);
		try {
			generate (out);
		} finally {
			out.close ();
			fw.close ();
		}
	}

	public abstract void generate (PrintWriter out) throws Exception;
}
