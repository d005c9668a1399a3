/*
 * Represents a grammar node that matches exactly one scanner token. At lookahead depth 1 it adds
 * its token's sequence number to the set; deeper, it hands each node that can follow it a depth
 * one lower. generate writes an if that consumes the token via next() when id matches and
 * otherwise throws ParserError naming the expected token. A Term never matches empty input, and
 * its LL depth is always 1.
 */
package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.Iterator;

import org.ah.buLL.scanner.ScannerRule;
import org.ah.buLL.utils.BitSet;

public class Term extends Node {

    protected ScannerRule sr;

    public void setScannerRule(ScannerRule sr) {
        this.sr = sr;
    }

    public ScannerRule getScannerRule() {
        return sr;
    }

    @Override
    public void set(BitSet s, int k) {
        // With k = 2 the term's own token is skipped and each follower adds its first tokens at
        // depth 1.
        if (k == 1) {
            s.add(sr.getSeqNo());
        } else {
            Iterator<Node> i = next().iterator();
            while (i.hasNext()) {
                Node node = i.next();
                node.set(s, k - 1);
            }
        }
    }

    @Override
    public int checkMaxLL(int max) {
        return 1;
    }

    @Override
    public void link() throws ParserError {
    }

    @Override
    public void generate(PrintWriter out, int tab) {
        outTabs(out, tab);
        // The scanner name and the scanner rule are passed to Alt.substitutedRule to form the
        // value that id is compared with.
        String scannerName = getRule().getRules().getScannerRules().getName();
        out.print("if (id == ");
        out.print(Alt.substitutedRule(sr, scannerName));
        out.println(") {");
        outTabs(out, tab + 1);
        out.println("next(); // <-- here 2");
        outTabs(out, tab);
        out.println("} else {");
        outTabs(out, tab + 1);
        String s = sr.getString();
        // The expected text is the rule name in quotes when the rule has no literal; otherwise the
        // literal is wrapped in escaped quotes, so a literal ; prints as ";" in the error.
        if (s == null) {
            s = "\"" + sr.getName() + "\"";
        } else {
            s = "\"\\\"" + s + "\\\"\"";
        }
        out.println("throw new ParserError(t, nt, " + s + ");");
        outTabs(out, tab);
        out.println("}");
    }

    @Override
    public boolean hasEps() {
        return false;
    }

    @Override
    public String toString() {
        // Prefers the rule name and falls back to the quoted literal.
        if (sr != null) {
            String s = sr.getName();
            if (s == null) {
                s = "\"" + sr.getString() + "\"";
            }
            return s;
        }
        return "EMPTY SCANNER RULE?!";
    }

}
