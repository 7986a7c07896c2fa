/*
 * Checks the cursor instructions over one small document by several routes: interpretation, Java
 * source compiled with the system compiler, bytecode from runBytecode, object-file round trips,
 * and reduction. Before each test, setUp parses the document again and binds six variables. The
 * code-generation tests take the interpreter's labels as the expected answer for each tree in
 * trees(), so all three routes must give the same nodes in the same order.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import static example.CursorExample.bind;
import static example.CursorExample.runBytecode;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.dom.DOMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodeListFilter;
import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodelistCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CurrentNodeListFilterType;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.ReadObjectFileHelper;
import com.ibm.xylem.ReductionHelper;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.WriteObjectFileHelper;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.instructions.IdentifierInstruction;
import com.ibm.xylem.interpreter.CharStream;
import com.ibm.xylem.interpreter.Environment;
import com.ibm.xylem.types.CharType;
import example.CursorExample;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.tools.ToolProvider;

/**
 * The six instructions over a document of the XML store stand-in, with the variables that
 * VARIABLES names bound as the host binds them.
 */
public class CursorInstructionsTest {
    /** a(b1(c1 "x", c2 "y"), b2(d(c3(e))), c4 "z"); the elements named c are c4, c1, c2, c3 level by level. */
    static final String XML = "<a><b id='1'><c id='1'>x</c><c id='2'>y</c></b><b id='2'><d><c id='3'><e/></c></d></b>"
            + "<c id='4'>z</c></a>";

    /**
     * This order is the parameter order of the generated methods and of the values from
     * arguments().
     */
    static final String[] VARIABLES = { "doc", "kids", "up", "anc", "f", "term" };

    /**
     * Over doc's children b1, b2 and c4 this keeps b1 and c4.
     */
    static final XDMCurrentNodeListFilter ODD = (node, position, last, context, cursor) -> position % 2 == 1;

    /**
     * Parsed again before each test, so a cursor moved in one test never affects the next.
     */
    private DOMCursor m_doc;

    /**
     * JUnit makes a new instance per test, so tests may rebind names such as term and f without
     * clearing them.
     */
    private final Environment m_env = new Environment();

    private final BindingEnvironment m_bindings = new BindingEnvironment();

    @Before
    public void setUp() throws Exception {
        m_doc = DOMCursor.parse(XML);
        bind(m_env, m_bindings, "doc", new CursorStream(m_doc), CursorType.s_cursorType);
        // The children of a, which are b1, b2 and c4. As a step it gives each context node's
        // children, text included.
        bind(m_env, m_bindings, "kids", new CursorStream(m_doc.getAxisCursor(XDMCursor.CHILD)), CursorType.s_cursorType);
        // Restarted from any node, this gives that node's parent.
        bind(m_env, m_bindings, "up", new CursorStream(m_doc.getAxisCursor(XDMCursor.PARENT)), CursorType.s_cursorType);
        bind(m_env, m_bindings, "anc", new CursorStream(ancestorsOfE()), CursorType.s_cursorType);
        bind(m_env, m_bindings, "f", ODD, CurrentNodeListFilterType.s_currentNodeListFilterType);
        // c matches c1 to c4; some tests rebind term to a or b.
        bind(m_env, m_bindings, "term", new CharStream("c"), CharType.s_charType.getStreamType());
    }

    /** The ancestor elements of e, nearest first: c3, d, b2, a. */
    private XDMCursor ancestorsOfE() {
        // m_doc sits on the element a, so this finds the only e.
        Node e = ((Element) DOMCursor.nodeOf(m_doc)).getElementsByTagName("e").item(0);
        return new DOMCursor(e, XDMCursor.ANCESTOR, XDMCursor.ELEMENT_NODE);
    }

    static Instruction id(String name) {
        return new IdentifierInstruction(name);
    }

    /**
     * term names the variable that holds the search term, not the term itself.
     */
    static Instruction nodeValue(int returnType, String term, boolean op) {
        return new GetNodeValueCursorInstruction(id("doc"), returnType, id(term), op);
    }

    /** The ancestors of each c, level by level: a, b1 a, b1 a, d b2 a. */
    static Instruction ancestorsOfCs(boolean isDocOrder) {
        return new StepCursorInstruction(nodeValue(0, "term", false), id("anc"), isDocOrder);
    }

    /** A tree holding each instruction. */
    static Instruction allSix(Instruction x) {
        // x is used three times, so the reduction test checks that every occurrence is replaced.
        return new CurrentNodeListCursorInstruction(new ForwardPositionCursorInstruction(false,
                new DupFilterCursorInstruction(new StepCursorInstruction(
                        new GetNodeValuePredicateStepCursorInstruction(x, id("kids"), id("term"), true),
                        new GetNodeValueCursorInstruction(x, 2, id("term"), true), true))), id("f"), x);
    }

    /** Trees that the code generation tests compile; each instruction, each branch of their code. */
    static Instruction[] trees() {
        // A tree added here is type-checked, evaluated, and compiled to both source and bytecode,
        // and the results are compared.
        return new Instruction[] { new CurrentNodeListCursorInstruction(id("kids"), id("f"), id("doc")),
                new DupFilterCursorInstruction(new StepCursorInstruction(id("kids"), id("up"), true)),
                new DupFilterCursorInstruction(ancestorsOfCs(false)),
                new DupFilterCursorInstruction(id("doc")),
                new DupFilterCursorInstruction(id("anc")),
                new ForwardPositionCursorInstruction(id("anc")),
                new ForwardPositionCursorInstruction(false, ancestorsOfCs(false)),
                new ForwardPositionCursorInstruction(false, id("doc")),
                new StepCursorInstruction(id("kids"), id("kids")),
                nodeValue(2, "term", false),
                new GetNodeValuePredicateStepCursorInstruction(id("doc"), id("kids"), id("term"), false) };
    }

    /** Element names with their ids, and the values of other nodes. */
    static List<String> labels(XDMCursor cursor) {
        List<String> labels = new ArrayList<String>();
        for (Node node : CursorExample.nodes(cursor)) {
            labels.add(label(node));
        }
        return labels;
    }

    static String label(Node node) {
        // Elements without an id, such as a, d and e, show only their name; text and attribute
        // nodes show values such as x or 3.
        return node instanceof Element ? node.getLocalName() + ((Element) node).getAttribute("id") : node.getNodeValue();
    }

    private XDMCursor evaluate(Instruction tree) {
        return ((CursorStream) tree.evaluate(m_env, new Function(), null, false)).getCursor();
    }

    private List<String> eval(Instruction tree) {
        return labels(evaluate(tree));
    }

    @Test
    public void currentNodeListFilterIsGivenPositionAndLast() {
        List<String> seen = new ArrayList<String>();
        // Records each call as label position/last and keeps only the last node, so seen shows
        // what the filter was given.
        XDMCurrentNodeListFilter atLast = (node, position, last, context, cursor) -> {
            seen.add(label(DOMCursor.nodeOf(node)) + " " + position + "/" + last);
            return position == last;
        };
        m_env.put("f", atLast);
        XDMCursor cursor = evaluate(new CurrentNodeListCursorInstruction(id("kids"), id("f"), id("doc")));
        assertEquals(asList("b1 1/3", "b2 2/3", "c4 3/3"), seen);
        assertEquals(asList("c4"), labels(cursor));
        // Reverse-enumerated, or not in document order: counted from the end.
        seen.clear();
        // Only the constructor runs, yet seen is filled, so the filter is called while the list is
        // built.
        new XDMCurrentNodelistCursor(ancestorsOfE(), atLast, m_doc);
        assertEquals(asList("c3 4/4"), seen);
        seen.clear();
        new XDMCurrentNodelistCursor(m_doc.getAxisCursor(XDMCursor.CHILD), false, atLast, m_doc);
        assertEquals(asList("b1 3/3"), seen);
        // A position caps the nodes read.
        seen.clear();
        // The limit of 2 stops the read after b1 and b2, so last is 2 and c4 never reaches the
        // filter.
        new XDMCurrentNodelistCursor(m_doc.getAxisCursor(XDMCursor.CHILD), atLast, m_doc, 2);
        assertEquals(asList("b1 1/2", "b2 2/2"), seen);
    }

    @Test
    public void currentNodeListCursorMovesAndRestarts() {
        XDMCurrentNodelistCursor odd = new XDMCurrentNodelistCursor(m_doc.getAxisCursor(XDMCursor.CHILD), ODD, m_doc);
        // Positions start at 1, and the length counts only the kept nodes, b1 and c4.
        assertEquals(1, odd.getCurrentPos());
        assertEquals(2, odd.getLength());
        assertTrue(odd.nextNode());
        assertFalse(odd.nextNode());
        // The clone starts again at b1 while odd stays on c4, as the next assertion shows.
        assertEquals(asList("b1", "c4"), labels(odd.cloneWithReset()));
        assertEquals("c4", label(DOMCursor.nodeOf(odd)));
        assertTrue(odd.setCurrentPos(1));
        assertEquals("b1", label(DOMCursor.nodeOf(odd)));
        // 3 is beyond the length of 2, so the move is refused.
        assertFalse(odd.setCurrentPos(3));
        odd.resetIteration();
        assertEquals(1, odd.getCurrentPos());
        // Started again from b1: c1 and c2, of which c1 is at an odd position.
        odd.newContext(m_doc.getAxisCursor(XDMCursor.CHILD));
        assertEquals(1, odd.getCurrentPos());
        assertEquals(1, odd.getLength());
        assertEquals("c1", label(DOMCursor.nodeOf(odd)));
        XDMCurrentNodelistCursor ancestors = new XDMCurrentNodelistCursor(ancestorsOfE(), ODD, m_doc);
        assertTrue(ancestors.setDocOrdered());
        assertEquals(1, ancestors.getCurrentPos());
    }

    @Test
    public void dupFilterGivesEachNodeOnceInDocumentOrder() throws Exception {
        // The ancestors a; b1 a; b1 a; d b2 a hold four distinct nodes, and sorting puts b2 before
        // d.
        assertEquals(asList("a", "b1", "b2", "d"), eval(new DupFilterCursorInstruction(ancestorsOfCs(false))));
        // A bare variable cursor comes back as the very same object.
        assertSame(m_doc, evaluate(new DupFilterCursorInstruction(id("doc"))));
        // Unique nodes in reverse order are sorted.
        assertEquals(asList("a", "b2", "d", "c3"), eval(new DupFilterCursorInstruction(id("anc"))));
        // Compiled, a source in document order but with repeats keeps its order.
        assertEquals(asList("a", "b1", "d", "b2"), labels(runBytecode(
                new DupFilterCursorInstruction(ancestorsOfCs(true)), m_bindings, m_env, VARIABLES)));
    }

    @Test
    public void forwardPositionCountsInDocumentOrder() {
        Instruction sorted = new ForwardPositionCursorInstruction(id("anc"));
        assertEquals(asList("a", "b2", "d", "c3"), eval(sorted));
        // Counting forward over a, b2, d, c3, the odd filter keeps positions 1 and 3, which are a
        // and d.
        assertEquals(asList("a", "d"), eval(new CurrentNodeListCursorInstruction(sorted, id("f"), id("doc"))));
        // Unsorted, the nodes come in first-occurrence order, with d before b2.
        assertEquals(asList("a", "b1", "d", "b2"), eval(new ForwardPositionCursorInstruction(false, ancestorsOfCs(false))));
    }

    @Test
    public void stepCursorStartsTheSecondFromEachNodeOfTheFirst() {
        // Each child's children: c1 and c2 from b1, d from b2, and the text z from c4.
        assertEquals(asList("c1", "c2", "d", "z"), eval(new StepCursorInstruction(id("kids"), id("kids"))));
    }

    @Test
    public void nodeValueCursorFindsNamedDescendantsLevelByLevel() {
        assertEquals(asList("c4", "c1", "c2", "c3"), eval(nodeValue(0, "term", false)));
        // One parent per matched c, so b1 appears for both c1 and c2.
        assertEquals(asList("a", "b1", "b1", "d"), eval(nodeValue(1, "term", false)));
        // c3 holds the element e, so it gives its id value 3 instead of text.
        assertEquals(asList("z", "x", "y", "3"), eval(nodeValue(2, "term", false)));
        m_env.put("term", new CharStream("a"));
        // With op the context a is itself tested and matches; without op only its descendants are
        // tested, and none is named a.
        assertEquals(asList("a"), eval(nodeValue(0, "term", true)));
        assertEquals(asList(), eval(nodeValue(0, "term", false)));
    }

    @Test
    public void nodeValuePredicateStepStartsTheSecondFromEachFoundNode() {
        m_env.put("term", new CharStream("b"));
        // The search finds b1 and b2, and kids from each gives c1, c2 and d.
        assertEquals(asList("c1", "c2", "d"),
                eval(new GetNodeValuePredicateStepCursorInstruction(id("doc"), id("kids"), id("term"), false)));
    }

    @Test
    public void typeCheck() throws Exception {
        TypeEnvironment types = new TypeEnvironment();
        LinkedList inFunctions = new LinkedList();
        for (Instruction tree : trees()) {
            // Every tree's type is the one CursorType instance.
            assertSame(CursorType.s_cursorType, tree.typeCheck(types, m_bindings, inFunctions));
        }
        // f holds a filter, not a cursor, so it cannot be the step.
        assertThrows(TypeCheckException.class,
                () -> new StepCursorInstruction(id("doc"), id("f")).typeCheck(types, m_bindings, inFunctions));
        // nothing is unbound, so the identifier has no type.
        assertThrows(TypeCheckException.class,
                () -> new DupFilterCursorInstruction(id("nothing")).typeCheck(types, m_bindings, inFunctions));
    }

    @Test
    public void printing() {
        // Each operand sits on its own line, two spaces deeper per level, and scalars such as 2,
        // true and -1 are printed as well. The trailing -1 appears although allSix passes no such
        // argument.
        assertEquals("(current-node-list-cursor\n  (forward-position-cursor-unsorted\n    (dup-filter-cursor\n"
                + "      (step-cursor\n        (get-node-value-predicate-step-cursor\n          doc\n          kids\n"
                + "          term\n          true)\n        (get-node-value-cursor\n          doc\n          2\n"
                + "          term\n          true) true)))\n  f\n  doc -1)", allSix(id("doc")).toString());
    }

    @Test
    public void javaSourceGivesTheNodesOfEvaluate() throws Exception {
        Instruction[] trees = trees();
        // Every tree becomes a method tree0, tree1 and so on of one class, and each method takes
        // all of VARIABLES in order, whether it uses them or not.
        StringBuilder source = new StringBuilder("public class Generated {\n");
        Class<?>[] types = new Class<?>[VARIABLES.length];
        String parameters = "";
        for (int i = 0; i < VARIABLES.length; i++) {
            // These same classes are used to look up the methods through getMethod.
            types[i] = Class.forName(m_bindings.get(VARIABLES[i]).getJavaClassName());
            parameters += (i == 0 ? "" : ", ") + types[i].getName() + " " + VARIABLES[i];
        }
        for (int i = 0; i < trees.length; i++) {
            DataFlowCodeGenerationHelper helper = new DataFlowCodeGenerationHelper();
            // A fresh helper per tree keeps each method body to its own tree's statements.
            String result = trees[i].generateCodeBasedOnDataFlow(helper, new CodeGenerationTracker(
                    new TypeEnvironment(), m_bindings), null, false);
            source.append("public static " + CursorType.s_className + " tree" + i + "(" + parameters + ") {\n" + helper
                    + "return " + result + ";\n}\n");
        }
        Path dir = Files.createTempDirectory("generated");
        Path file = Files.write(dir.resolve("Generated.java"), source.append("}\n").toString().getBytes("UTF-8"));
        // Exit code 0 means the source compiled; the test class path lets it see the cursor
        // classes.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", dir.toString(), file.toString()));
        // The parent is the test's loader, so the compiled class links to the same XDMCursor that
        // the cast uses.
        Class<?> generated = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())
                .loadClass("Generated");
        for (int i = 0; i < trees.length; i++) {
            XDMCursor cursor = (XDMCursor) generated.getMethod("tree" + i, types).invoke(null,
                    CursorExample.arguments(m_env, VARIABLES));
            // The tree's printed form labels a failing comparison.
            assertEquals(trees[i].toString(), eval(trees[i]), labels(cursor));
        }
    }

    @Test
    public void bytecodeGivesTheNodesOfEvaluate() throws Exception {
        for (Instruction tree : trees()) {
            // Every variable name is passed, so each tree's method gets all six parameters.
            assertEquals(tree.toString(), eval(tree), labels(runBytecode(tree, m_bindings, m_env, VARIABLES)));
        }
    }

    @Test
    public void nodeValueInstructionsReadBackFromObjectFiles() throws Exception {
        // Both trees set op to true and take a term variable, so the read-back instruction must
        // restore those fields to be equal.
        Instruction[] originals = { nodeValue(2, "term", true),
                new GetNodeValuePredicateStepCursorInstruction(id("doc"), id("kids"), id("term"), true) };
        for (Instruction original : originals) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new WriteObjectFileHelper(out).writeInstruction(original);
            assertEquals(original, new ReadObjectFileHelper(new ByteArrayInputStream(out.toByteArray()))
                    .readInstruction(m_bindings));
        }
    }

    @Test
    public void reductionSubstitutesTheArguments() {
        // The helper is made with the name x, and the argument array supplies doc for it, so every
        // x in allSix becomes doc.
        ReductionHelper helper = new ReductionHelper("x");
        allSix(id("x")).generateReducedForm(helper, new Instruction[] { id("doc") }, m_bindings);
        // The reduced tree is left on the helper's stack; after pop the stack is empty, as the
        // last assertion checks.
        Instruction reduced = helper.pop();
        assertEquals(allSix(id("doc")), reduced);
        assertEquals(allSix(id("doc")).toString(), reduced.toString());
        assertTrue(helper.isEmpty());
    }
}
