package org.ah.buLL.scanner;

import java.io.IOException;
import java.io.Reader;

import org.ah.buLL.Scanner;
import org.ah.buLL.Token;

/**
 * A generic scanner that hand-built scanners extend. It reads the input one character ahead and
 * counts lines from 1 and positions within the line from 0.
 */
public abstract class ScannerImpl implements Scanner {

    public static final Token bof_token = new TokenImpl("BOF", Scanner.tid_bof, -1, -1);

    protected Reader reader;
    /**
     * The current, not yet consumed character, -1 at the end of the input.
     */
    protected int ch = -1;
    protected int line = 1;
    protected int pos = 0;

    /**
     * Reading starts over at line 1 with the first character of r.
     */
    public void setReader(Reader r) {
        reader = r;
        line = 1;
        pos = 0;
        ch = read();
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * Consumes the current character. A read error is taken as the end of the input.
     */
    protected void nextChar() {
        if (ch == '\n') {
            line = line + 1;
            pos = 0;
        } else {
            pos = pos + 1;
        }
        ch = read();
    }

    protected int read() {
        try {
            return reader.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public static class TokenImpl implements Token {

        protected int line;
        protected int pos;
        protected int id;
        protected String s;

        public TokenImpl(String s, int id, int line, int pos) {
            this.s = s;
            this.id = id;
            this.line = line;
            this.pos = pos;
        }

        public int getId() {
            return id;
        }

        public int getLine() {
            return line;
        }

        public int getPos() {
            return pos;
        }

        public int getLength() {
            return s.length();
        }

        public String toString() {
            return s;
        }
    }
}
