/*
 * Runs one tree of cursor instructions over a parsed document by every route: type check,
 * printing, interpretation, generated Java source, and bytecode that is assembled, loaded and
 * invoked. Each variable is bound twice through bind. Its value goes into env for evaluation, and
 * its type goes into bindings for checking and code generation. runBytecode turns the same
 * variable names into the parameters of the generated method, and arguments fills those parameters
 * from env in that order.
 */
package example;

import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.dom.DOMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodeListFilter;
import com.ibm.xtq.xslt.xylem.instructions.CurrentNodeListCursorInstruction;
import com.ibm.xtq.xslt.xylem.instructions.ForwardPositionCursorInstruction;
import com.ibm.xtq.xslt.xylem.instructions.GetNodeValueCursorInstruction;
import com.ibm.xtq.xslt.xylem.instructions.StepCursorInstruction;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CurrentNodeListFilterType;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.IdentifierInstruction;
import com.ibm.xylem.interpreter.CharStream;
import com.ibm.xylem.interpreter.Environment;
import com.ibm.xylem.types.CharType;
import org.apache.bcel.Const;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.Type;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Does the host's part: binds a document's cursors, a filter and a search term, then type-checks,
 * prints, evaluates and compiles one tree of the instructions.
 */
public class CursorExample {
    public static void main(String[] args) throws Exception {
        // Worked case: the three title elements sit at one depth, under book, play and poem. Their
        // parents in document order are therefore those three, and the odd filter keeps positions
        // 1 and 3, which are book and poem.
        DOMCursor doc = DOMCursor.parse("<library><shelf><book><title>Emma</title></book>"
                + "<play><title>Hamlet</title></play></shelf><shelf><poem><title>Odes</title></poem></shelf></library>");
        // Positions count from 1, so this keeps the first, third and so on; the other arguments
        // are not looked at.
        XDMCurrentNodeListFilter odd = (node, position, last, context, cursor) -> position % 2 == 1;
        Environment env = new Environment();
        BindingEnvironment bindings = new BindingEnvironment();
        // These names must match the IdentifierInstruction names in the tree and the list passed
        // to runBytecode.
        bind(env, bindings, "doc", new CursorStream(doc), CursorType.s_cursorType);
        // newContext restarts a cursor's walk from another node, so this binding serves as a
        // PARENT step rather than as a fixed set of nodes.
        bind(env, bindings, "up", new CursorStream(doc.getAxisCursor(XDMCursor.PARENT)), CursorType.s_cursorType);
        bind(env, bindings, "odd", odd, CurrentNodeListFilterType.s_currentNodeListFilterType);
        bind(env, bindings, "term", new CharStream("title"), CharType.s_charType.getStreamType());

        // The parents of the titles below doc, in document order, at odd positions.
        Instruction tree = new CurrentNodeListCursorInstruction(new ForwardPositionCursorInstruction(
                new StepCursorInstruction(new GetNodeValueCursorInstruction(new IdentifierInstruction("doc"), 0,
                        new IdentifierInstruction("term"), false), new IdentifierInstruction("up"))),
                new IdentifierInstruction("odd"), new IdentifierInstruction("doc"));
        // typeCheck is given bindings but not env, so it sees only the bound types.
        System.out.println("type: " + tree.typeCheck(new TypeEnvironment(), bindings, new LinkedList()));
        System.out.println(tree);
        // A cursor-typed result comes back wrapped in a CursorStream, and getCursor unwraps it.
        System.out.println("interpreter: " + names(
                ((CursorStream) tree.evaluate(env, new Function(), null, false)).getCursor()));
        // The helper collects the generated statements and prints them through toString. The
        // returned string is the expression for the final cursor, which is why it follows
        // "return".
        DataFlowCodeGenerationHelper helper = new DataFlowCodeGenerationHelper();
        String result = tree.generateCodeBasedOnDataFlow(helper, new CodeGenerationTracker(new TypeEnvironment(),
                bindings), null, false);
        System.out.print("Java source:\n" + helper + "return " + result + ";\n");
        // The names are listed in the parameter order of the generated method.
        System.out.println("bytecode: " + names(runBytecode(tree, bindings, env, "doc", "up", "odd", "term")));
    }

    /** Binds the variable's value for the interpreter and its type for the type check. */
    public static void bind(Environment env, BindingEnvironment bindings, String name, Object value,
            com.ibm.xylem.Type type) {
        env.put(name, value);
        // Code generation and runBytecode read bindings as well, so every variable the tree uses
        // must be bound here.
        bindings.put(name, type);
    }

    /** The nodes of the cursor, from its first. */
    public static List<Node> nodes(XDMCursor cursor) {
        List<Node> nodes = new ArrayList<Node>();
        cursor.resetIteration();
        // A non-empty cursor already sits on its first node and the do-while reads before it
        // moves, so an empty cursor must skip the loop.
        if (!cursor.isEmpty()) {
            do {
                nodes.add(DOMCursor.nodeOf(cursor));
            } while (cursor.nextNode());
        }
        return nodes;
    }

    /**
     * The local names in cursor order, repeats kept.
     */
    static List<String> names(XDMCursor cursor) {
        List<String> names = new ArrayList<String>();
        for (Node node : nodes(cursor)) {
            names.add(node.getLocalName());
        }
        return names;
    }

    /** The values in env of the variables, as generated code takes them: cursors without their streams. */
    public static Object[] arguments(Environment env, String... variables) {
        Object[] values = new Object[variables.length];
        for (int i = 0; i < variables.length; i++) {
            Object value = env.get(variables[i]);
            // env holds cursors wrapped in CursorStream, while cursor parameters are declared as
            // XDMCursor, so cursors are unwrapped here. The filter and the char stream pass
            // through as they are.
            values[i] = value instanceof CursorStream ? ((CursorStream) value).getCursor() : value;
        }
        return values;
    }

    /**
     * Assembles the tree's bytecode as a static method whose parameters are the named variables,
     * loads it and calls it with their values in env.
     */
    public static XDMCursor runBytecode(Instruction tree, BindingEnvironment bindings, Environment env,
            String... variables) throws Exception {
        ClassGen classGen = new ClassGen("Generated", "java.lang.Object", "<generated>", Const.ACC_PUBLIC, null);
        // The builder shares the class's constant pool, so the constants that the tree's code
        // refers to are written into this class.
        InstructionListBuilder builder = new InstructionListBuilder(classGen.getConstantPool());
        tree.generateCode(new BCELCodeGenerationHelper(variables), new CodeGenerationTracker(new TypeEnvironment(),
                bindings), null, null, builder);
        // Returns the cursor that the tree's code leaves on the operand stack; the method needs
        // this final return to be valid.
        builder.getInstructionList().append(InstructionConst.ARETURN);
        Type[] types = new Type[variables.length];
        for (int i = 0; i < variables.length; i++) {
            // Each parameter takes the Java class of its bound type, for example XDMCursor for
            // cursor variables, matching the values from arguments().
            types[i] = new ObjectType(bindings.get(variables[i]).getJavaClassName());
        }
        MethodGen method = new MethodGen(Const.ACC_PUBLIC | Const.ACC_STATIC, CursorType.s_bcelType, types,
                variables, "run", "Generated", builder.getInstructionList(), classGen.getConstantPool());
        // BCEL does not compute the stack and local sizes by itself, and the JVM rejects a method
        // whose sizes are too small.
        method.setMaxStack();
        method.setMaxLocals();
        classGen.addMethod(method.getMethod());
        // A fresh loader is used per call because one loader cannot define the name Generated
        // twice.
        Class<?> generated = new Loader().define(classGen.getJavaClass().getBytes());
        return (XDMCursor) generated.getMethods()[0].invoke(null, arguments(env, variables));
    }

    /**
     * The loader's parent is CursorExample's loader, so the generated class resolves XDMCursor and
     * the library classes through it.
     */
    static class Loader extends ClassLoader {
        Loader() {
            super(CursorExample.class.getClassLoader());
        }

        Class<?> define(byte[] bytes) {
            // With a null name, defineClass takes the name from the class bytes.
            return defineClass(null, bytes, 0, bytes.length);
        }
    }
}
