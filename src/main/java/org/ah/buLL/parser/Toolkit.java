/*
 * Command-line driver that turns a grammar file into a generated scanner and parser. main wires a
 * BullScanner and a BullParser to fresh scanner and parser rule sets and passes the arguments on.
 * process then parses the grammar into those rule sets, links both, writes the chosen outputs and
 * can report the grammar's LL depth. setArgs must come first, because it opens the input reader
 * and fixes the output path; parsing must fill the rules before linking, and linking must come
 * before generation.
 */
package org.ah.buLL.parser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.ah.buLL.BullParser;
import org.ah.buLL.BullScanner;
import org.ah.buLL.scanner.ScannerRules;

public class Toolkit {

    public static void main(String[] args) throws Exception {
        ScannerRules scg = new ScannerRules();
        ParserRules pcg = new ParserRules();
        pcg.setScannerRules(scg);
        Toolkit toolkit = new Toolkit();
        toolkit.setScannerRules(scg);
        toolkit.setParserRules(pcg);
        toolkit.setScanner(new BullScanner());
        // The parser gets the same rule objects the toolkit holds, so parsing fills scg and pcg in
        // place.
        toolkit.setParser(new BullParser(scg, pcg));
        toolkit.setArgs(args);
        toolkit.process();
    }

    protected BullScanner scanner;
    protected BullParser parser;

    protected ScannerRules scg;
    protected ParserRules pcg;

    protected String inFilename;
    protected String outFilename;
    protected String inPath;
    protected String outPath;

    protected Reader reader = null;

    protected boolean generateScanner = true;
    protected boolean generateParser = true;
    protected boolean checkLL = false;

    /**
     * Flags are reset on each call. Any argument beginning with -checkLL turns the depth check on,
     * -noscanner and -noparser must match exactly, and only the first argument not starting with a
     * dash becomes the input. For "-noparser g.bull x.bull" the input is g.bull and no parser is
     * written.
     */
    public void setArgs(String[] args) {
        generateScanner = true;
        generateParser = true;
        checkLL = false;
        inFilename = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-checkLL")) {
                checkLL = true;
            } else if (args[i].equals("-noscanner")) {
                generateScanner = false;
            } else if (args[i].equals("-noparser")) {
                generateParser = false;
            } else if (!args[i].startsWith("-") && inFilename == null) {
                setFilename(args[i]);
            }
        }
        if (inFilename == null) {
            throw new IllegalArgumentException("File name is expected");
        }
        // Output goes next to the input unless an output file name was set beforehand.
        if (outPath == null) {
            outPath = inPath;
        }
    }

    /**
     * Any reader already open is closed before the new one replaces it.
     */
    public void setReader(Reader fr) {
        closeReader();
        reader = fr;
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * A bare file name has no parent, so it falls back to "./". The reader is opened at once; if
     * opening fails, an IllegalArgumentException names the file.
     */
    public void setFilename(String filename) {
        inFilename = filename;
        System.out.println("Processing: " + filename);
        inPath = new File(inFilename).getParent();
        if (inPath == null) {
            inPath = "./";
        }
        System.out.println("Path: " + inPath);
        openReader();
    }

    public String getFilename() {
        return inFilename;
    }

    public void setOutputFilename(String filename) {
        outFilename = filename;
        outPath = new File(outFilename).getParent();
        if (outPath == null) {
            outPath = "./";
        }
    }

    public String getOutputFilename() {
        return outFilename;
    }

    public BullScanner getScanner() {
        return scanner;
    }

    public void setScanner(BullScanner scanner) {
        this.scanner = scanner;
    }

    public BullParser getParser() {
        return parser;
    }

    public void setParser(BullParser parser) {
        this.parser = parser;
    }

    public ScannerRules getScannerRules(ScannerRules cg) {
        return scg;
    }

    public void setScannerRules(ScannerRules cg) {
        scg = cg;
    }

    public ParserRules getParserRules(ParserRules cg) {
        return pcg;
    }

    public void setParserRules(ParserRules cg) {
        pcg = cg;
    }

    protected void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        reader = null;
    }

    protected void openReader() {
        closeReader();
        try {
            reader = new FileReader(inFilename);
        } catch (IOException e) {
            // A missing or unreadable file surfaces as an IllegalArgumentException carrying the
            // I/O message and cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void process() throws Exception {
        scg.setPath(outPath);
        pcg.setPath(outPath);

        scanner.setReader(reader);
        parser.setScanner(scanner);
        // The reader is closed even when parsing throws, and linking and generation are then
        // skipped.
        try {
            parser.parse();
        } finally {
            closeReader();
        }

        scg.link();
        pcg.link();

        if (generateScanner) {
            scg.generate();
        }
        if (generateParser) {
            pcg.generate();
        }

        if (checkLL && pcg instanceof ParserRules) {
            // Rules are checked up to a depth of 4, and each rule's depth is printed before the
            // overall result.
            int m = pcg.checkMaxLL(4);
            System.out.println("Gramar is LL("+m+")");
        }
    }

}
