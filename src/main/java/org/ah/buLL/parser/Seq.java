/*
 * Represents a sequence of grammar nodes that must match in order. Its lookahead set and LL depth
 * come only from its first node. next finds the node after a given child, stepping over one Code
 * node, and defers to the enclosing collection after the last child. generate writes each child's
 * code in turn, and hasEps holds only when every child can match empty input.
 */
package org.ah.buLL.parser;

import java.io.PrintWriter;
import java.util.Set;

import org.ah.buLL.utils.BitSet;

public class Seq extends NodeCollection {

    @Override
    public void set(BitSet s, int k) {
        // An empty sequence adds nothing to the lookahead set.
        if (nodes.size() > 0) {
            nodes.get(0).set(s, k);
        }
    }

    @Override
    public int checkMaxLL(int max) {
        if (nodes.size() > 0) {
            return nodes.get(0).checkMaxLL(max);
        }
        return 1;
    }

    @Override
    protected Set<Node> next(Node n, Set<Node> s) {
        // indexOf matches by equals and gives -1 when n is not a child.
        int i = nodes.indexOf(n);
        // A following Code node is stepped over, so for [A, Code, B] next(A) yields B, and for [A,
        // Code] it falls through to what follows the sequence.
        if (i < nodes.size() - 1 && nodes.get(i + 1) instanceof Code) {
            i++;
        }
        if (i >= 0 && i < nodes.size() - 1) {
            s.add(nodes.get(i + 1));
        } else if (i == nodes.size() - 1) {
            return super.next(this, s);
        } else {
            System.out.println("ERROR!");
            System.out.println("Node: " + n.getClass().getName());
            System.out.println("Node: " + n);
            System.out.println("In seq: " + this);
            System.out.println("Node # " + n.hashCode());
            System.out.println("this # " + this.hashCode());
            System.out.println("nodes.size()="+nodes.size());
        }
        return s;
    }

    @Override
    public void generate(PrintWriter out, int tab) {
        if (nodes.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                Node n = nodes.get(i);
                n.generate(out, tab);
            }
        }
    }

    @Override
    public boolean hasEps() {
        for (Node node : nodes) {
            if (!node.hasEps()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        if (nodes.size() > 0) {
            String res = "";
            for (int i = 0; i < nodes.size(); i++) {
                if (i > 0) {
                    res = res + " ";
                }
                res = res + nodes.get(i).toString();
            }
            return res;
        }
        return "EMPTY SEQ?!";
    }

}
