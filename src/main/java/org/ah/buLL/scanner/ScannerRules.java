/*
 * Holds the scanner rules of a grammar, numbers them and writes a standalone Java scanner class
 * that recognises them. generate reads each rule's seqNo, as set by link, for the constants and
 * token ids. generate merges the automata of the public rules and of the lowercase whitespace rule
 * into one start state and optimizes it. It then prints the class: runtime fields and character
 * buffering, token id constants, a state-machine loop built from the merged automaton, per-rule
 * code blocks and the Token types. The generated scanner finds the longest match by marking the
 * input at each accepting state and rewinding to that mark.
 */
package org.ah.buLL.scanner;

import java.io.PrintWriter;
import java.util.List;

import org.ah.buLL.parser.ParserError;
import org.ah.buLL.utils.BaseRules;
import org.ah.buLL.utils.Modifier;

public class ScannerRules extends BaseRules<ScannerRule, ScannerRules> {

    /**
     * Matches the TOKEN_WHITESPACE constant written into the generated class, so tokens of a rule
     * named exactly WHITESPACE are skipped by the generated getNextToken.
     */
    public static final int TOKEN_WHITESPACE = -1;

    /**
     * The merged and optimized automaton of all emitted rules. It stays null until generate runs
     * on a non-empty rule list.
     */
    protected State automata;

    /**
     * Defaults to true. generate changes it only when the caseSensitiveKeywords parameter is
     * present.
     */
    private boolean isCaseSensitive = true;

    public boolean isCaseSensitive() {
       return isCaseSensitive;
    }
    
    public State getAutomata() {
        return automata;
    }

    public void setAutomata(State automata) {
        this.automata = automata;

    }

    /**
     * The rule at list index i gets seqNo i+1 when it is public and it is not named
     * whitespace in any case. Ids are therefore always positive and may have gaps, e.g. qualifying
     * rules at indexes 0 and 2 get 1 and 3.
     */
    public void link() throws ParserError {

        if (rules.size() > 0) {

            for (int i = 0; i < rules.size(); i++) {
                ScannerRule sr = rules.get(i);

                String name = sr.getName();

                // Every spelling of whitespace, in any case, enters this branch, so its modifier
                // is ignored. Only the all-caps spelling gets TOKEN_WHITESPACE; other spellings
                // such as Whitespace keep seqNo -1.
                if ("whitespace".equalsIgnoreCase(name)) {
                    if  ("WHITESPACE".equals(name)) {
                        sr.setSeqNo(TOKEN_WHITESPACE);
                    }
                } else if (sr.getModifier() == Modifier.m_public) {

                    sr.setSeqNo(i + 1);
                }
            }

        }

    }

    public void generate(PrintWriter out) throws Exception {

        // Any value other than true, in any case, turns case sensitivity off. For example, TRUE
        // gives true and yes gives false.
        String caseSensitiveParameter = this.getParameters().get("caseSensitiveKeywords");
        if (caseSensitiveParameter != null) {
            this.isCaseSensitive = "true".equalsIgnoreCase(caseSensitiveParameter);
        }
        
        if (rules.size() > 0) {

            // A fresh empty start state. Each qualifying rule's automaton is merged into it in
            // list order. When two rules accept the same text, combine keeps the final object that
            // is already there, so the earlier rule wins and a message goes to standard error.
            State combined = new State();

            ScannerRule sr;

            for (int i = 0; i < rules.size(); i++) {
                sr = rules.get(i);
                String name = sr.getName();
                
                if ("atom".equals(name)) {
                    System.out.println("ATOM");
                }
                
                boolean whitespace = (name != null) && (name.equals("whitespace"));

                // Only public rules and the lowercase whitespace rule reach the generated
                // scanner. Their automata are merged into one start state.
                if ((sr.getModifier() == Modifier.m_public) || whitespace) {
                    combined.combine(sr.getAutomata());
                }
            }

            // Folds states with the same finality, transitions and final object into one, which
            // shrinks the generated code.
            combined.optimize();

            automata = combined;

            // A null or empty package writes no package line, which leaves the class in the
            // default package.
            if ((pckg != null) && (!pckg.equals(""))) {
                out.println("package " + pckg + ";");
            }
           
            out.println("");
            out.println("");
            out.println("");
            
            out.println("import java.io.Reader;");
            out.println("");
            // The generated class takes the rule set's name and can be built empty or around a
            // Reader.
            out.println("public class " + name + " {");
            out.println("");
            out.println("");
            out.println("");            
            out.println("    public " + name + "() {");
            out.println("    }");
            out.println("");
            out.println("    public " + name + "(Reader r) {");
            out.println("        setReader(r);");
            out.println("    }");
            out.println("");

            generateStandardCode(out);
            
            // Only named rules with a positive seqNo get a constant, so whitespace rules, unnamed
            // rules and rules that link left at -1 are skipped. Each constant keeps its rule's own
            // modifier.
            for (ScannerRule rule : rules) {
                if (("whitespace".equals(rule.getName())) ||
                        (rule.getName() == null) || (rule.getSeqNo() <= 0)) continue;
                out.println("    "+Modifier.modifierToString(rule.getModifier())+" static final int "+rule.toId()+" = "+rule.getSeqNo()+";");
                out.println("");
            }
            
            // collectNodes lists the start state first, so it is state 1 in the generated code;
            // this is why the generated loop starts and restarts at state 1. The node count
            // decides whether the state chain is split.
            List<State> nodes = automata.collectNodes();
            
            // These are fields of the generated class rather than locals so that the separate
            // checkStatesN methods can read and update them.
            out.println("    int state = 1;");
            out.println("    int id = 0;");
            out.println("    boolean ok = true;");
            out.println("    int ch = 0;");
            out.println("");
            out.println("    public Token getNextToken() {");
            out.println("        Token t = getNextTokenImpl();");
            // Tokens with id TOKEN_WHITESPACE, which a rule named WHITESPACE produces, are read
            // and dropped until some other token appears.
            out.println("        while (t.getId() == TOKEN_WHITESPACE) {");
            out.println("            t = getNextTokenImpl();");
            out.println("        }");
            out.println("        return t;");
            out.println("    }");
            out.println("");
            // Records where the token starts, drops buffered characters already consumed through
            // mark, and clears the text collected for the previous token.
            out.println("    protected Token getNextTokenImpl() {");
            out.println("        startLine = line;");
            out.println("        startLine = line;");
            out.println("        startPos = pos;");
            out.println("        mark();");
            out.println("        read.setLength(0);");
            out.println("        return getNextTokenStateMachine();");
            out.println("    }");
            out.println("");
            // Each pass reads one character and takes the branch for the current state. A
            // transition into an accepting state sets id and marks the input. The loop ends when a
            // branch sets ok to false because no transition fits.
            out.println("    protected Token getNextTokenStateMachine() {");
            out.println("        state = 1;");
            out.println("        id = 0;");
            out.println("        ok = true;");
            out.println("        ch = 0;");
            out.println("        while (ok) {");            
            out.println("            ch = getNextChar();");
            out.println("            // System.out.println(state+\": \"+ch+\" \"+(char)ch);");
            
            // Large automata are split into checkStatesN() methods of 200 states each
            if (nodes.size() <= 200) {
                
                automata.generateCode(out);
            } else {
                // Example: 450 states give if state <= 200 to checkStates1, else if state <= 400
                // to checkStates2, and a final else to checkStates3. Exactly 400 states give only
                // checkStates1 and checkStates2.
                int j = 1;
                for (int i = 200; i < nodes.size(); i += 200) {
                    if (j > 1) {
                        out.println("            } else if (state <= "+i+") {");                        
                    } else {
                        out.println("            if (state <= "+i+") {");   
                    }
                    out.println("                checkStates"+j+"();");
                    j++;
                }
                    out.println("            } else  {");   
                    out.println("                checkStates"+j+"();");                
                out.println("            }");
            }
            out.println("        }");
            // When nothing was accepted and the last read returned eof_sy, which is 0, the input
            // is exhausted and an EOF token is returned.
            out.println("        if ((id == 0) && (ch == 0)) {");
            out.println("            return eofToken();");
            out.println("        }");
            // Characters read after the last accepting mark are cut from the token text and
            // replayed by getNextChar for the next token. Line and position go back to the mark.
            out.println("        reset();");
            out.println("        String s = read.toString();");
            // Builds one if/else-if chain over token ids. Each public, non-whitespace rule that
            // has code gets a branch with that code copied in verbatim. Falling out of the chain
            // reaches the default return.
            boolean first = true;
            for (int i = 0; i < rules.size(); i++) {
                sr = rules.get(i);
                String name = sr.getName();
                String code = sr.getCode();
                boolean whitespace = (name != null) && (name.equals("whitespace"));

                if ((code != null) && (sr.getModifier() == Modifier.m_public) && (!whitespace)) {
                    out.print("        ");
                    if (first) {
                        first = false;
                    } else {
                        out.print("} else ");
                    }
                    out.print("if (id == ");
                    out.print(sr.toId());
                    out.println(") {");
                    out.println(code);
                }
            }
            if (!first) {
                out.println("        }");
            }
            out.println("        return new TokenImpl(read.toString(), id, startLine, startPos);// 1");

            out.println("    }");

            // Emits checkStatesN methods whose blocks of state indexes match the dispatch above.
            // For 450 states the blocks are 0-199, 200-399 and 400-449.
            if (nodes.size() > 200) {

                int j = 1;
                int i = 0;
                for (i = 200; i < nodes.size(); i += 200) {
                    out.println();
                    out.println("    protected void checkStates"+j+"() {");
                    
                    automata.generateCode(out, i - 200, i - 1);
                    out.println("    }");
                    
                    j++;
                }                
                    // After the loop, i is the first block end that is not below the node count,
                    // so i - 200 is where the last block begins. For 450 states i is 600, and the
                    // last block starts at 400.
                    out.println("    protected void checkStates"+j+"() {");                
                    automata.generateCode(out, i - 200, nodes.size() - 1);
                    out.println("    }");                
               
            }
            
            
            generateToken(out);
            out.println("}");
            

        }

    }
    
    
    /**
     * Runtime support for the generated scanner: reader handling, a pushback buffer and line and
     * position tracking.
     */
    public void generateStandardCode(PrintWriter out) throws Exception {
        
        out.println("    public static int eof_sy = 0;");
        out.println("    public static int TOKEN_BOF = -3;");
        out.println("    public static int TOKEN_EOF = -2;");
        out.println("    public static int TOKEN_WHITESPACE = -1;");
        out.println("    public static Token BOF_TOKEN = newToken(\"BOF\", TOKEN_BOF, -1, -1);");
        out.println("    public Token eofToken() { return newToken(\"EOF\", TOKEN_EOF, line, pos); }");
        out.println("");
        out.println("    protected Reader reader;");
        out.println("    protected StringBuffer buffer = new StringBuffer(256);");
        out.println("    protected StringBuffer read = new StringBuffer(256);");
        out.println("    protected int ptr = 0;");
        out.println("    protected boolean live = true;");
        out.println("    protected int line = 1;");
        out.println("    protected int pos = 0;");
        out.println("");
        out.println("    protected int markedLine = 0;");
        out.println("    protected int markedPos = 0;");
        out.println("");
        out.println("    protected int startLine;");
        out.println("    protected int startPos;");
        out.println("");
        out.println("    public void setReader(Reader r) {");
        out.println("        reader = r;");
        out.println("    }");
        out.println("");
        out.println("    public Reader getReader() {");
        out.println("        return reader;");
        out.println("    }");
        out.println("");
        // The generated getNextChar reads from the reader while live and keeps each character in
        // buffer so it can be replayed. Any result of 0 or below, and any exception, becomes
        // eof_sy. When not live, it replays buffer from ptr and goes live again once the buffer is
        // used up.
        out.println("    protected int getNextChar() {");
        out.println("        int c;");
        out.println("        if (live) {");
        out.println("            try {");
        out.println("                c = reader.read();");
        out.println("                if (c > 0) {");
        out.println("                    buffer.append((char)c);");
        out.println("                    ptr = ptr+1;");
        out.println("                } else {");
        out.println("                    c = eof_sy;");
        out.println("                }");
        out.println("            } catch (Exception e) {");
        out.println("                c = eof_sy;");
        out.println("            }");
        out.println("        } else {");
        out.println("            int len = buffer.length();");
        out.println("            c = (int)buffer.charAt(ptr);");
        out.println("            ptr = ptr + 1;");
        out.println("            if (ptr == len) {");
        out.println("                live = true;");
        out.println("            }");
        out.println("        }");
        // Line and position also advance for replayed characters; reset restores them from the
        // mark.
        out.println("        if ((char)c == '\\n') {");
        out.println("            pos = 0;");
        out.println("            line = line + 1;");
        out.println("        } else {");
        out.println("            pos = pos + 1;");
        out.println("        }");
        out.println("        if (c != eof_sy) {");
        out.println("            read.append((char)c);");
        out.println("        }");
        out.println("        return c;");
        out.println("    }");
        out.println("");
        // The generated mark makes the current point the new start of the buffer. When live it
        // empties the buffer; when replaying it deletes only the characters already consumed, so
        // the rest can still be replayed.
        out.println("    protected void mark() {");
        out.println("        if (live) {");
        out.println("            if (buffer.length() > 0) {");
        out.println("                buffer.setLength(0);");
        out.println("            }");
        out.println("        } else {");
        out.println("            buffer.delete(0, ptr);");
        out.println("        }");
        out.println("        ptr = 0;");
        out.println("        markedLine = line;");
        out.println("        markedPos = pos;");
        out.println("    }");
        out.println("");
        // The generated reset cuts the ptr characters read since the mark off the end of read and
        // switches to replaying from the start of the buffer.
        out.println("    protected void reset() {");
        out.println("        if ((buffer.length() > 0) && (ptr > 0)) {");
        out.println("            read.setLength(read.length()-ptr);");
        out.println("            live = false;");
        out.println("            ptr = 0;");
        out.println("        }");
        out.println("        line = markedLine;");
        out.println("        pos = markedPos;");
        out.println("    }");
        
    }
    
    /**
     * Emits the Token interface and its TokenImpl; a token's length is the length of its matched
     * text.
     */
    public void generateToken(PrintWriter out) throws Exception {
        out.println("");
        out.println("    public interface Token {");
        out.println("");
        out.println("        int getId();");
        out.println("        int getLine();");
        out.println("        int getPos();");
        out.println("        int getLength();");
        out.println("");
        out.println("    }");
        out.println("");
        out.println("    public static Token newToken(String s, int id, int line, int pos) { return new TokenImpl(s, id, line, pos); }");
        out.println("");
        out.println("    public static class TokenImpl implements Token {");
        out.println("");
        out.println("        protected int line;");
        out.println("        protected int pos;");
        out.println("        protected int id;");
        out.println("        protected String s;");
        out.println("");
        out.println("        public TokenImpl(String s, int id, int line, int pos) {");
        out.println("            this.s = s;");
        out.println("            this.id = id;");
        out.println("            this.line = line;");
        out.println("            this.pos = pos;");
        out.println("        }");
        out.println("");
        out.println("        public int getId() {");
        out.println("            return id;");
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
        out.println("        public int getLength() {");
        out.println("            return s.length();");
        out.println("        }");
        out.println("");
        out.println("        public String toString() {");
        out.println("            return s;");
        out.println("        }");
        out.println("");
        out.println("    }");
        
        
    }
    

}
