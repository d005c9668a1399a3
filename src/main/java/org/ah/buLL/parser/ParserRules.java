/*
 * Holds a grammar's parser rules next to the scanner rules they refer to, links them, and writes a
 * whole Java parser class as source text. generate emits a package line, an import of the
 * scanner's Token class, user imports and defs, constructors, the token-handling members every
 * rule method shares, a parse() entry point, one method per rule, and an error class. In the
 * generated code t is the current token, nt the lookahead, and id caches nt's id. The scanner
 * rules must be set before generate, because they are dereferenced without a null check.
 * checkMaxLL asks every rule for its LL depth and reports the largest.
 */
package org.ah.buLL.parser;

import java.io.PrintWriter;

import org.ah.buLL.scanner.ScannerRules;
import org.ah.buLL.utils.BaseRules;

public class ParserRules extends BaseRules<ParserRule, ParserRules> {

    /**
     * Supplies the name used for the Token import and for the BOF_TOKEN constant in the generated
     * class.
     */
    protected ScannerRules scg = null;
    /**
     * Raw text copied as is into the generated class body, right after the opening brace; null
     * writes nothing.
     */
    protected String defs;
    /**
     * When set, replaces the name derived from the scanner rules wherever the generated code names
     * the scanner type.
     */
    protected String scannerName;

    public ScannerRules getScannerRules() {
        return scg;
    }

    public void setScannerRules(ScannerRules c) {
        scg = c;
    }

    public String getScannerName() {
        return scannerName;
    }

    public void setScannerName(String scannerName) {
        this.scannerName = scannerName;
    }

    /**
     * An explicit scannerName is returned unchanged and pckg is ignored; otherwise the scanner
     * rules build the full name from pckg.
     */
    public String getFullScannerName(String pckg) {
        if (scannerName != null) {
            return scannerName;
        }
        return scg.getFullName(pckg);
    }

    public String getDefs() {
        return defs;
    }

    public void setDefs(String t) {
        this.defs = t;
    }

    @Override
    public void link() throws ParserError {
        for (ParserRule rule : rules) {
            rule.link();
        }
    }

    @Override
    public void generate(PrintWriter out) throws Exception {
        // With no rules nothing at all is written, not even an empty class.
        if (rules.size() > 0) {
            // The first rule in the list is the start symbol, and the generated parse() calls its
            // method.
            String firstRule = rules.get(0).getName();
            // A null or empty package leaves the generated class in the default package.
            if (pckg != null && !pckg.equals("")) {
                out.println("package " + pckg + ";");
            }
            out.println("");
            out.println("");
            out.println("");
            out.println("import "+scg.getFullName("")+".Token;");
            out.println("");
            if (imports != null) {
                out.println(imports);
            }
            out.println("public class " + name + " {");
            out.println("");
            if (defs != null) {
                out.println(defs);
            }
            out.println("");
            out.println("    public " + name + "() {");
            out.println("    }");
            out.println("");
            out.println("    public " + name + "(" + getFullScannerName(pckg) + " s) {");
            out.println("        setScanner(s);");
            out.println("    }");
            out.println("");
            generateStandardCode(out);
            out.println("");
            out.println("    public void parse() throws ParserError {");
            // next() runs once before the start rule so that nt holds the first real token and id
            // its id, since rule code tests id.
            out.println("        next(); // <-- here");
            out.println("            " + firstRule + "();");
            out.println("    } ");
            out.println("");
            // Each rule writes its own method, in list order, after the shared members.
            for (int i = 0; i < rules.size(); i++) {
                ParserRule r = rules.get(i);
                r.generate(out);
            }
            out.println("");
            out.println("");
            // The error class and createMessage go last, inside the class body, before the closing
            // brace.
            generateStaticClass(out);
            out.println("}");
        }
    }

    /**
     * Prints "name=depth" for each rule on standard output and returns the largest depth, starting
     * from 1, so no rules gives 1; depths 1, 3 and 2 give 3.
     */
    public int checkMaxLL(int maxDepth) {
        int max = 1;
        for (int i = 0; i < rules.size(); i++) {
            ParserRule r = rules.get(i);
            System.out.print(r.getName() + "=");
            int m = r.checkMaxLL(maxDepth);
            System.out.println(m);
            if (m > max) {
                max = m;
            }
        }
        return max;
    }

    /**
     * Emits the members that every generated rule method relies on: the scanner, t starting at the
     * scanner class's BOF_TOKEN, nt starting equal to t, and id.
     */
    public void generateStandardCode(PrintWriter out) throws Exception {
        out.println("    protected " + getFullScannerName(pckg) + " scanner;");
        out.println("    protected Token t = "+scg.getFullName(pckg)+".BOF_TOKEN;");
        out.println("    protected Token nt = t;");
        out.println("    protected int id;");
        out.println("");
        out.println("    protected String string;");
        out.println("");
        out.println("    public void setScanner(" + getFullScannerName(pckg) + " s) {");
        out.println("        this.scanner = s;");
        out.println("    }");
        out.println("");
        out.println("    public " + getFullScannerName(pckg) + " getScanner() {");
        out.println("        return scanner;");
        out.println("    }");
        out.println("");
        // The generated parse(scanner) only stores the scanner, so the caller must still call
        // parse() to run the start rule.
        out.println("    public void parse(" + getFullScannerName(pckg) + " s) {");
        out.println("        setScanner(s);");
        out.println("        // parse();");
        out.println("    }");
        out.println("");
        out.println("    public boolean cmpToken(int id, int token) {");
        out.println("        return id == token;");
        out.println("    }");
        out.println("");
        // Generated next() shifts the lookahead into t, reads a new nt from the scanner and caches
        // its id, so rule tests on id look at the lookahead, not at t.
        out.println("    public void next() {");
        out.println("        t = nt;");
        out.println("        nt = scanner.getNextToken();");
        out.println("        id = nt.getId();");
        out.println("    }");
    }

    public void generateStaticClass(PrintWriter out) throws Exception {
        // The emitted ParserError is a non-static inner class extending RuntimeException, so
        // generated rule code can throw it without declaring it.
        out.println("    public class ParserError extends RuntimeException {");
        out.println("");
        // line and pos stay -1 when the error is built from a message alone, and rawMessage is set
        // only by the constructors that take an expected text.
        out.println("        private int line = -1;");
        out.println("        private int pos = -1;");
        out.println("        private String rawMessage;");
        out.println("");
        out.println("        public ParserError(String s) {");
        out.println("            super(s);");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(String s, Throwable t) {");
        out.println("            super(s, t);");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(Token t) {");
        out.println("            super(createMessage(t, null, null));");
        out.println("            line = t.getLine();");
        out.println("            pos = t.getPos();");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(Token t, String expected) {");
        out.println("            super(createMessage(t, null, expected));");
        out.println("            line = t.getLine();");
        out.println("            pos = t.getPos();");
        out.println("            rawMessage = \"expected \"+expected;");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(Token t, Token nt, String expected) {");
        out.println("            super(createMessage(t, nt, expected));");
        out.println("            line = t.getLine();");
        out.println("            pos = t.getPos();");
        out.println("            rawMessage = \"expected \"+expected;");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(Token t, Throwable tr) {");
        out.println("            super(createMessage(t, null, null), tr);");
        out.println("            line = t.getLine();");
        out.println("            pos = t.getPos();");
        out.println("        }");
        out.println("");
        out.println("        public ParserError(Token t, String expected, Throwable tr) {");
        out.println("            super(createMessage(t, null, expected), tr);");
        out.println("            line = t.getLine();");
        out.println("            pos = t.getPos();");
        out.println("            rawMessage = \"expected \"+expected;");
        out.println("        }");
        out.println("");
        out.println("        public int getLine() {");
        out.println("            return line;");
        out.println("        }");
        out.println("");
        out.println("        public int getPos() {");
        out.println("            return pos;");
        out.println("        }");
        out.println("");
        out.println("        public String getRawMessage() {");
        out.println("            return rawMessage;");
        out.println("        }");
        out.println("");
        out.println("    }");
        out.println("");
        // When nt is given and differs from t both by identity and by equals, the message names
        // both tokens ("Error after 'a' (3) at 'b' (5)"), otherwise only t ("Error at/after 'a'
        // (3)"). It then appends t's position, e.g. "[4,7]", and " expected X" only when the
        // expected text is non-empty.
        out.println("    public static String createMessage(Token t, Token nt, String expected) {");
        out.println("        StringBuilder res = new StringBuilder();");
        out.println("        if (nt != null && nt != t && !nt.equals(t)) {");
        out.println("            res.append(\"Error after '\").append(t).append(\"' (\").append(t.getId()).append(\")\");");
        out.println("            res.append(\" at '\").append(nt).append(\"' (\").append(nt.getId()).append(\")\");");
        out.println("        } else {");
        out.println("            res.append(\"Error at/after '\").append(t).append(\"' (\").append(t.getId()).append(\")\");");
        out.println("        }");
        out.println("        res.append(\"[\").append(t.getLine()).append(\",\").append(t.getPos()).append(\"]\");");
        out.println("        if (expected != null && expected.length() > 0) {");
        out.println("            res.append(\" expected \").append(expected);");
        out.println("        }");
        out.println("        return res.toString();");
        out.println("    }");
        out.println("");
    }

}
