/*
 * Tests the grammar toolkit end to end. Each test writes a grammar into a temporary folder and
 * runs Toolkit.main, which generates Java sources in that folder. The sources are compiled with
 * the system Java compiler, and the generated scanner and parser are driven by reflection. The
 * helpers share the folder: generate writes grammar.bull into it, and compile takes every .java
 * file found at its top level.
 */
package org.ah.buLL.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolkitTest {

    /**
     * A fresh folder for each test; the checks expect the generated sources to appear at its top
     * level.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 20000)
    public void generatesTheExampleCalculator() throws Exception {
        File grammar = folder.newFile("calc.bull");
        Files.copy(new File("example/calc.bull").toPath(), grammar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Toolkit.main(new String[] { grammar.getPath() });
        ClassLoader loader = compile();

        Method main = loader.loadClass("calc.CalcParser").getMethod("main", String[].class);
        // 2*(3+4)-1 is 2*7-1, which is 13; trim drops the line end printed after it.
        assertEquals("13", captureOut(() -> main.invoke(null, (Object) new String[] { "2*(3+4)-1" })).trim());
        try {
            main.invoke(null, (Object) new String[] { "2*(3+" });
            fail();
        } catch (InvocationTargetException e) {
            // Reflection wraps the thrown exception in InvocationTargetException. The cause is the
            // generated parser's own nested ParserError class, not the toolkit's.
            assertEquals("calc.CalcParser$ParserError", e.getCause().getClass().getName());
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("[1,4] expected '(',number"));
        }

        // Each token with its text, line and position, then end of file
        Object scanner = loader.loadClass("calc.CalcScanner").getConstructor(java.io.Reader.class)
                .newInstance(new StringReader("12 + 3*(4+5)\n 7"));
        Method next = scanner.getClass().getMethod("getNextToken");
        StringBuilder tokens = new StringBuilder();
        // "12 + 3*(4+5)\n 7" yields exactly ten tokens. Positions count from 0 within a line, so 7
        // sits at 2,1 after its leading space.
        for (int i = 0; i < 10; i++) {
            Object token = next.invoke(scanner);
            tokens.append(token).append(' ').append(call(token, "getLine")).append(',').append(call(token, "getPos")).append(' ');
        }
        assertEquals("12 1,0 + 1,3 3 1,5 * 1,6 ( 1,7 4 1,8 + 1,9 5 1,10 ) 1,11 7 2,1 ", tokens.toString());
        // An eleventh call yields the end-of-file token.
        assertEquals("EOF", next.invoke(scanner).toString());
    }

    @Test(timeout = 20000)
    public void generatesKeywordsParamsCodeAndOptionalParts() throws Exception {
        // The grammar combines a private helper rule, character ranges, a scanner rule whose code
        // makes comments count as whitespace, optional and repeated parts, rule params, code
        // blocks and an empty alternative.
        generate("package kw;\n"
                + "import java.util.*;\n"
                + "scanner KwScanner;\n"
                + "whitespace = \" \" | \"\\n\";\n"
                + "private letter = \"a\"..\"z\" | \"_\"; // a helper\n"
                + "ident = letter { letter | \"0\"..\"9\" };\n"
                + "/* dropped by its code */\n"
                + "comment (. id = TOKEN_WHITESPACE; .) = \"#\" { letter | \" \" } \"\\n\";\n"
                + "quote = \"'\" [ \"\\\"\" ] \"'\";\n"
                + "number = \"0\"..\"9\" { [ \"_\" ] \"0\"..\"9\" };\n"
                + "real = \"0\"..\"9\" { [ \"_\" ] \"0\"..\"9\" } \".\" \"0\"..\"9\";\n"
                + "parser KwParser;\n"
                + "(. public List<String> out = new ArrayList<String>(); .)\n"
                + "prog = { stmt<out> };\n"
                + "stmt<List<String> b> (. String s = \"[\"; .) = \"let\" ident (. s += t; .)\n"
                + "    [ \"=\" ( ident | quote | number | real ) (. s += \"=\" + t; .) ] (. b.add(s + \"]\"); .) \";\" bang<b>;\n"
                + "bang<List<String> b> = \"!\" (. b.add(\"!\"); .) | ;\n");
        ClassLoader loader = compile();

        Object scanner = loader.loadClass("kw.KwScanner").getConstructor(java.io.Reader.class)
                .newInstance(new StringReader("let x = y;! # skip me\nlet letter; let z = '\"'; let let2=''; let n = 1_000; let r = 2_5.5;"));
        Class<?> parserClass = loader.loadClass("kw.KwParser");
        Object parser = parserClass.getConstructor(scanner.getClass()).newInstance(scanner);
        parserClass.getMethod("parse").invoke(parser);
        // The expected list shows "let2" read as an ident rather than the keyword, and "letter"
        // read as an ident as well. "!" adds an entry only after the first statement.
        assertEquals("[[x=y], !, [letter], [z='\"'], [let2=''], [n=1_000], [r=2_5.5]]", parserClass.getField("out").get(parser).toString());
    }

    @Test
    public void optionsSelectTheOutputAndCheckLL() throws Exception {
        // Both alternatives start with "a", so two tokens of lookahead are needed; "-checkLL"
        // prints that count per rule.
        String grammar = "package ll;\nscanner LlScanner;\nparser LlParser;\ns = \"a\" \"b\" | \"a\" \"c\";\n";
        String out = captureOut(() -> generate(grammar, "-checkLL"));
        assertTrue(out, out.contains("s=2\nGramar is LL(2)"));
        // delete() returns true only when the file exists, which proves it was written; deleting
        // also clears the way for the next run.
        assertTrue(new File(folder.getRoot(), "LlScanner.java").delete());
        assertTrue(new File(folder.getRoot(), "LlParser.java").delete());

        generate(grammar, "-noscanner");
        assertFalse(new File(folder.getRoot(), "LlScanner.java").exists());
        assertTrue(new File(folder.getRoot(), "LlParser.java").delete());

        generate(grammar, "-noparser");
        assertTrue(new File(folder.getRoot(), "LlScanner.java").exists());
        assertFalse(new File(folder.getRoot(), "LlParser.java").exists());
    }

    @Test
    public void outputFilenameSetsTheOutputFolder() throws Exception {
        File grammar = folder.newFile("o.bull");
        Toolkit toolkit = new Toolkit();
        toolkit.setOutputFilename("out/OParser.java");
        toolkit.setArgs(new String[] { grammar.getPath() });
        assertEquals("out", toolkit.outPath);
        toolkit.closeReader();
    }

    @Test
    public void grammarErrorsWriteNothing() throws Exception {
        try {
            // An undefined parser rule raises ParserError directly, while syntax errors arrive
            // wrapped in a RuntimeException.
            generate("package u;\nscanner UScanner;\nparser UParser;\ns = \"a\" x;\n");
            fail();
        } catch (ParserError e) {
            assertEquals("Undefined parser rule: x", e.getMessage());
        }
        try {
            generate("package m;\nscanner MScanner;\nparser MParser;\ns = \"a\"\nt = s;\n");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ParserError);
            assertEquals("Error at '=' [5,2] expected ';'", e.getCause().getMessage());
        }
        try {
            generate("package m;\nscanner MScanner;\nx = y;\n");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Error at 'y' [3,4] expected ';' or an earlier scanner rule", e.getCause().getMessage());
        }
        // Only grammar.bull remains, so none of the failing runs wrote any output.
        assertEquals(1, folder.getRoot().list().length);
        try {
            // An option with no grammar file name is rejected before any generation.
            Toolkit.main(new String[] { "-checkLL" });
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("File name is expected", e.getMessage());
        }
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so reflective calls and generate()
     * can be passed to captureOut.
     */
    interface Action {
        void run() throws Exception;
    }

    protected void generate(String grammar, String... options) throws Exception {
        File file = new File(folder.getRoot(), "grammar.bull");
        Files.write(file.toPath(), grammar.getBytes());
        // Options go before the grammar path, matching how Toolkit.main is called on the command
        // line.
        List<String> args = new ArrayList<String>(List.of(options));
        args.add(file.getPath());
        Toolkit.main(args.toArray(new String[0]));
    }

    protected ClassLoader compile() throws Exception {
        // newFolder fails if "classes" already exists, so compile can run at most once per test.
        File classes = folder.newFolder("classes");
        List<String> args = new ArrayList<String>(List.of("-d", classes.getPath()));
        for (File f : folder.getRoot().listFiles()) {
            if (f.getName().endsWith(".java")) {
                args.add(f.getPath());
            }
        }
        // A zero exit code from javac means every generated source compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return new URLClassLoader(new URL[] { classes.toURI().toURL() });
    }

    protected static Object call(Object o, String method) throws Exception {
        return o.getClass().getMethod(method).invoke(o);
    }

    /**
     * System.out is restored in the finally block even when the action throws, so later output is
     * not lost into the buffer.
     */
    protected static String captureOut(Action action) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }
}
