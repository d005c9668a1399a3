/*
 * A node of a finite automaton over character codes 0 to max, with one target state per code; a
 * whole automaton is the graph reachable from its start node. Automata are built with the add
 * methods, joined with concatenate and star, and merged with combine, which unions two graphs
 * recursively. collectNodes walks the graph depth-first with the start node first, and enumerate
 * numbers the nodes in that order. cloneAll, toString and generateCode rely on those numbers.
 * optimize folds identical nodes together, and generateCode turns the graph into the if-chain the
 * generated scanner runs for each character.
 */
package org.ah.buLL.scanner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.ah.buLL.utils.BitSet;

public class State {
    /**
     * The highest character code that can have a transition. tr has 200 slots, and add and remove
     * silently ignore codes above 199.
     */
    public static final int max = 199;    
    protected State tr[] = new State[max+1];
    protected boolean finalState = false;
    protected int seqno = -1;
    protected Object finalObject = null;

    /**
     * Cached answer for deadEnd(); knowDeadEnd says whether the cache is current. add keeps it
     * exact, while remove, combine and clear only invalidate it.
     */
    protected boolean deadEnd = true;
    protected boolean knowDeadEnd = true;

    /**
     * The states that combine is merging into this, so a loop back to the same pair ends there.
     */
    protected List<State> combining = new ArrayList<State>();

    public State() {
    }

    public State(char c, State where) {
        add(c, where);
    }

    public State(String s, State where) {
        add(s, where);
    }

    public State(BitSet s, State where) {
        add(s, where);
    }

    /**
     * Copies only the transitions and the dead-end cache. Finality, final object and seqno keep
     * their defaults.
     */
    public State(State s) {
        for (int i = 0; i <= max; i++) {
            tr[i] = s.tr[i];
        }
        this.knowDeadEnd = s.knowDeadEnd;
        this.deadEnd = s.deadEnd;
    }

    public void setFinal(boolean f) {
        this.finalState = f;
    }

    public boolean isFinal() {
        return finalState;
    }

    public int getSeqNo() {
        return seqno;
    }

    public Object getFinalObject() {
        return finalObject;
    }

    /**
     * A later add for the same code replaces the earlier target.
     */
    public void add(int i, State where) {
        if ((i < 0) || (i > max)) return;

        tr[i] = where;
        this.deadEnd = false;
        this.knowDeadEnd = true;
    }

    public void add(char c, State where) {

        int i = c; 
        
        if ((i < 0) || (i > max)) {
           return;
        }
        tr[i] = where;
        this.deadEnd = false;
        this.knowDeadEnd = true;
    }

    public void add(String s, State where) {

        if ((s == null) || (s.length() <= 0)) {
            return;
        }

        for (int i = 0; i < s.length(); i++) {
            add(s.charAt(i), where);
        }
    }

    /**
     * Only codes 0 to max are looked up in the set.
     */
    public void add(BitSet s, State where) {
        for (int i = 0; i <= max; i++) {
            if (s.in(i)) {
                tr[i] = where;
                this.deadEnd = false;
                this.knowDeadEnd = true;
            }
        }
    }

    public void remove(int i) {
        if ((i < 0) || (i > max)) return;
        tr[i] = null;
        this.knowDeadEnd = false;
    }

    public void remove(char c) {
        int i = c;
        if ((i < 0) || (i > max)) return;
        tr[i] = null;
        this.knowDeadEnd = false;
    }

    public void remove(String s) {
        if ((s == null) || (s.length() <= 0)) {
            return;
        }

        for (int i = 0; i < s.length(); i++) {
            remove(s.charAt(i));
        }
    }

    public void remove(BitSet s) {
        for (int i = 0; i <= max; i++) {
            if (s.in(i)) {

                tr[i] = null;
                this.knowDeadEnd = false;
            }
        }
    }

    /**
     * Merges other into this in place so that this accepts both. For each code, if only other has
     * a target, this takes it; if both have different targets, the targets are merged recursively.
     * The exception is two states that loop to themselves or point at each other: they end with a
     * loop on this.
     */
    public void combine(State other) {
        // A cycle can bring the same pair back while it is still being merged, and returning here
        // stops endless recursion. The removal at the end lets a later, separate merge with other
        // run.
        if (combining.contains(other)) {
            return;
        }
        combining.add(other);
        for (int i = 0; i <= max; i++) {
            if ((tr[i] == null) || (other.tr[i] == null)) {
                if (tr[i] == null) {
                    tr[i] = other.tr[i];
                    this.knowDeadEnd = false;
                }
            } else if (tr[i] != other.tr[i]) {
                if (((tr[i] == this) && (other.tr[i] == other))
                        || ((tr[i] == other) && (other.tr[i] == this))) {
                    tr[i] = this;
                } else {
                    tr[i].combine(other.tr[i]);
                }
            }
        }

        // When both are final with different final objects, this keeps its own object and only
        // prints a warning. Example: merging a final state of rule B into a non-final state makes
        // it final, with B as its final object.
        if ((other.isFinal()) && (!this.isFinal())) {
            this.setFinal(true);
            this.finalObject = other.finalObject;
        } else if ((other.isFinal())
                && (this.isFinal())
                && (this.getFinalObject() != other.getFinalObject()) 
                && ((this.getFinalObject() == null)
                        || (!this.getFinalObject().equals(other.getFinalObject())))
                ) {
            System.err.println("State " + this
                    + " and state " + other + " are both final!");
        }
        combining.remove(other);

    }

    /**
     * Each final state reachable from this gets next's transitions and then takes next's finality.
     * So it stays final only if next's start state is final, as when next can match empty text.
     */
    public void concatenate(State next) {
        List<State> nodes = collectNodes();
        for (int i = 0; i < nodes.size(); i++) {
            State f = nodes.get(i);
            if (f.isFinal()) {
                f.combine(next);
                f.setFinal(next.isFinal());
            }
        }
    }

    /**
     * Final states gain the start state's transitions, so a match can repeat. Making the start
     * state final accepts zero repetitions.
     */
    public void star() {
        List<State> nodes = collectNodes();
        for (int i = 0; i < nodes.size(); i++) {
            State f = nodes.get(i);
            if (f.isFinal()) {
                f.combine(this);
            }
        }
        setFinal(true);
    }

    /**
     * Walks depth-first from this, so this is at index 0 and children follow in code order. The
     * order is the same for an unchanged graph, which keeps enumerate and generateCode in step.
     */
    public List<State> collectNodes() {
        List<State> nodes = new ArrayList<State>();
        getNodes(nodes);
        return nodes;
    }

    protected void getNodes(List<State> nodes) {
        nodes.add(this);
        for (int i = 0; i <= max; i++) {
            // contains compares by identity, because equals(State) does not override
            // Object.equals. Each state is visited once, even in loops.
            if ((tr[i] != null) && (!nodes.contains(tr[i]))) {
                tr[i].getNodes(nodes);
            }
        }
    }

    /**
     * Numbers each reachable node index+1, so the start state is 1. Each call rewrites these
     * numbers.
     */
    public List<State> enumerate() {
        List<State> nodes = collectNodes();
        for (int i = 0; i < nodes.size(); i++) {
            State s = nodes.get(i);
            s.seqno = i + 1;
        }
        return nodes;
    }

    public BitSet toState(State s) {
        BitSet res = new BitSet();

        for (int i = 0; i <= max; i++) {
            if (tr[i] == s) {
                res.add(i);
            }
        }

        return res;
    }

    /**
     * Recomputes only after the cache was invalidated. The result is true when no code has a
     * target.
     */
    public boolean deadEnd() {
        if (!knowDeadEnd) {
            knowDeadEnd = true;

            for (int i = 0; i <= max; i++) {
                if (tr[i] != null) {
                    return deadEnd = false;
                }
            }
            deadEnd = true;
        }
        return deadEnd;
    }

    public List<State> distinctNodesFromHere() {
        List<State> nodes = new ArrayList<State>();

        for (int i = 0; i <= max; i++) {
            if ((tr[i] != null) && (!nodes.contains(tr[i]))) {
                nodes.add(tr[i]);
            }
        }
        return nodes;
    }

    /**
     * An overload, not an override. Two states match when their finality, every target (by
     * identity) and their final object (by identity) all agree.
     */
    public boolean equals(State s) {
        if (s.isFinal() != this.isFinal()) {
            return false;
        }

        for (int i = 0; i <= max; i++) {
            if (this.tr[i] != s.tr[i]) {
                return false;
            }
        }

        if ((s.isFinal() == this.isFinal()) && (s.finalObject != this.finalObject)) {
            return false;
        }

        return true;
    }

    public void clear() {
        for (int i = 0; i <= max; i++) {
            tr[i] = null;
        }
        this.knowDeadEnd = false;
    }

    /**
     * Deep copy: copies are made in enumerate order and targets are looked up by seqno - 1, so
     * copies.get(0) is the copy of this. Final objects are not carried over.
     */
    public State cloneAll() {
        List<State> nodes = enumerate();

        List<State>  copies = new ArrayList<State>(nodes.size());

        for (int i = 0; i < nodes.size(); i++) {
            State s = new State();
            s.seqno = i + 1;
            copies.add(s);
        }

        for (int j = 0; j < nodes.size(); j++) {

            State original = nodes.get(j);
            State copy = copies.get(j);
            copy.setFinal(original.isFinal());

            for (int i = 0; i <= max; i++) {
                if (original.tr[i] != null) {
                    State targetOriginal = original.tr[i];
                    State targetCopy = copies.get(targetOriginal.seqno - 1);
                    copy.add(i, targetCopy);
                }
            }

        }

        return copies.get(0);
    }

    /**
     * Sets o as the final object of every reachable final state, replacing any earlier one.
     */
    public void setFinalObject(Object o) {
        List<State> nodes = collectNodes();
        for (int i = 0; i < nodes.size(); i++) {
            State s = nodes.get(i);
            if (s.isFinal()) {
                s.finalObject = o;
            }
        }
    }

    /**
     * Compares each node with all later ones and folds each equal one into the earlier node.
     * Example from main: the nodes are start(1), s2(2), s4(3) and s3(4). s2 and s3 are both
     * non-final with only 4 -> s4, so references to s3 go to s2 and s3 leaves the list.
     */
    public void optimize() {

        List<State> nodes = enumerate();

        if (nodes.size() <= 1) return;

        for (int i = 0; i < nodes.size() - 1; i++) {
            int j = i + 1;
            State kept = nodes.get(i);
            while (j < nodes.size()) {
                State duplicate = nodes.get(j);
                if (kept.equals(duplicate)) {
                    redirect(nodes, kept, duplicate);
                    nodes.remove(j);
                    // No increment: the next node has moved to index j
                } else {
                    j++;
                }
            }
        }
    }

    /**
     * Every remaining node, the duplicate included, has its transitions to from pointed at to.
     */
    protected void redirect(List<State> nodes, State to, State from) {
        if (nodes.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).redirect(to, from);
            }
        }
    }

    protected void redirect(State to, State from) {
        for (int i = 0; i <= max; i++) {
            if (tr[i] == from) {
                tr[i] = to;
            }
        }
    }

    /**
     * Lines look like *3: charset->a(4) for name, with * marking final states. Calling it
     * renumbers the states through enumerate.
     */
    public String toString() {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);

        List<State> nodes = enumerate();

        for (int j = 0; j < nodes.size(); j++) {

            State s = nodes.get(j);

            if (s.isFinal()) {
                out.print("*");
            } else {
                out.print(" ");
            }
            out.print(s.getSeqNo());
            out.print(": ");
            List<State> states = s.distinctNodesFromHere();

            for (int i = 0; i < states.size(); i++) {
                BitSet charSet = s.toState(states.get(i));

                if (i > 0) {
                    out.print("; ");
                }

                out.print(charSet);
                out.print("->a(");
                out.print(states.get(i).getSeqNo());
                out.print(")");
            }
            
            if ((s.isFinal()) && (s.finalObject instanceof ScannerRule)) {
                ScannerRule sr = (ScannerRule) s.finalObject;
                if (sr.getName() != null)
                    out.print(" for " + sr.getName());
            }  else if ((s.isFinal()) && (s.finalObject != null)) {
                out.print(" for ? "+s.finalObject.getClass());                
            } else if (s.isFinal()) {
                out.print(" for null?!");
            }               
            

            out.println();
        }

        return sw.toString();
    }

    /**
     * Writes one branch for each reachable node, covering the whole graph.
     */
    public void generateCode(PrintWriter out) {
        List<State> nodes = collectNodes();
        out.println("// total nodes: "+nodes.size());
        if (nodes.size() > 0) {
            generateCode(out, 0, nodes.size() - 1);
        }
    }

    /**
     * from and to are indexes into collectNodes order, and state numbers are index+1. Target
     * numbers come from seqno, which enumerate sets in that order first.
     */
    public void generateCode(PrintWriter out, int from, int to) {
        List<State> nodes = enumerate();
        out.println("// "+nodes.size()+" nodes");
        
        for(int j = from; j <= to; j++) {
            State state = nodes.get(j);
            
            List<State> states = state.distinctNodesFromHere();

            out.print("            ");
            if (j > from) {
                out.print("} else ");
            }
            // Branch numbers are index+1, matching the seqno from enumerate, so state = n jumps to
            // the node at index n-1.
            out.println("if (state == " + (j+1) + ") {");

            if (states.size() > 0) {
                for (int i = 0; i < states.size(); i++) {
                    State s = states.get(i);
                    // The codes that lead to target s become one condition on ch.
                    BitSet charSet = state.toState(s);

                    out.print("                ");
                    if (i > 0) {
                        out.print("} else ");
                    }

                    out.print("if (");
                    charSet.generateCode(out, "ch");
                    out.println(") {");

                    // On reaching a final state, the lowercase whitespace rule discards its text
                    // and restarts at state 1, so it never becomes a token. Any other rule records
                    // its id, marks the input as the longest match so far and keeps going.
                    if (s.isFinal()) {
                        // A final object of another type makes this cast fail, and a null one
                        // fails at getName.
                        ScannerRule sr = (ScannerRule) s.getFinalObject();
                        String name = sr.getName();
                        if ((name != null) && (name.equals("whitespace"))) {
                            out.println("                    startLine = line;");
                            out.println("                    startPos = pos;");
                            out.println("                    mark();");
                            out.println("                    read.setLength(0);");
                            out.println("                    state = 1;");
                        } else {
                            out.println("                    id = " + sr.toId()+ ";");
                            if (charSet.isEmpty()) {
                                out.println("                    ok = false;");
                            } else {
                                out.println("                    mark();");
                                out.print("                    state = ");
                                out.print(s.getSeqNo());
                                out.println(";");
                            }
                        }
                    } else {
                        out.print("                    state = ");
                        out.print(s.getSeqNo());
                        out.println(";");
                    }
                }

                // No transition fits ch, so the loop stops with the last recorded id.
                out.println("                } else {");
                out.println("                    ok = false;");
                out.println("                }");
            } else {
                // A node without transitions stops the loop at once.
                out.println("                    ok = false;");
            }
        }

        out.println("            }");
    }

    /**
     * Builds a four-state automaton and prints it before and after optimize.
     */
    public static void main(String[] args) {
        State automat = new State();
        State s2 = new State();
        State s3 = new State();
        State s4 = new State();

        automat.add(2, s2);
        automat.add(3, s3);

        s2.add(4, s4);

        s3.add(4, s4);

        s4.setFinal(true);

        System.out.println(automat);
        System.out.println();
        automat.optimize();
        System.out.println(automat);

    }

}
