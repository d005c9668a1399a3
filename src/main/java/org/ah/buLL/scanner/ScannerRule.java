/*
 * A scanner rule that holds its pattern string, the automaton built for it and a sequence number
 * that ScannerRules.link assigns. toId turns the rule into the identifier that generated code uses
 * for it.
 */
package org.ah.buLL.scanner;

import java.io.PrintWriter;

import org.ah.buLL.utils.BaseRule;

public class ScannerRule extends BaseRule<ScannerRule,ScannerRules> {
    protected String string = null;

    protected State automata = null;

    protected int seqNo = -1;

    public void setString(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public void setAutomata(State s) {
        this.automata = s;
    }

    public State getAutomata() {
        return automata;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int s) {
        this.seqNo = s;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (name != null)
            sb.append(name).append(":");
        sb.append(automata.toString());
        return sb.toString();
    }

    public void generateOutput(PrintWriter out) { }



    /**
     * Named rules give TOKEN_ followed by the name. Unnamed rules give the bare number, such as 3.
     */
    public String toId() {
        String id = Integer.toString(getSeqNo());
        if (getName() != null) id = "TOKEN_"+getName();
        return id;
    }

}
