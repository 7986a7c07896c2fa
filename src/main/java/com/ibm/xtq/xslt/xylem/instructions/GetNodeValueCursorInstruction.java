/*
 * Builds a cursor over node values from a context cursor and a search-term character stream, in
 * three ways: by direct interpretation in evaluate, as Java source text in
 * generateCodeBasedOnDataFlow, or as BCEL bytecode in generateCode. Each way constructs an
 * XDMNodeValueCursor with the same four arguments in the same order: cursor, return type, search
 * string, axis flag. The two flags m_returnType and m_op are the only state beyond the inherited
 * operands. They are carried through cloning, printing, equality and the object-file write/read
 * pair.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.InstructionHandle;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMNodeValueCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.PrettyPrinter;
import com.ibm.xylem.ReadObjectFileHelper;
import com.ibm.xylem.Type;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.WriteObjectFileHelper;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.BinaryPrimopInstruction;
import com.ibm.xylem.instructions.CharStreamToJavaStringInstruction;
import com.ibm.xylem.interpreter.Debugger;
import com.ibm.xylem.interpreter.Environment;
import com.ibm.xylem.interpreter.IStream;
import com.ibm.xylem.types.CharType;

import java.io.IOException;
import java.util.LinkedList;

/**
 * This expression provides value semantics for nodes. All the nodes descendant
 * to the node in context that have the same name are level-ordered and return a
 * new Cursor with the value if the node is of simple type. If the node is of
 * complex type the cursor provide fields like @ref.
 * 
 */
public class GetNodeValueCursorInstruction extends BinaryPrimopInstruction {

    /**
     * true if it is selfOrDescendant axis.
     * 
     */
    protected boolean m_op;

    /**
     * The return type of the query. If 0 return node, 1 return parent, 2 return
     * value.
     * 
     */
    protected int m_returnType;

    /**
     * 
     * @param m_operand1
     *            The cursor.
     * @param returnType
     *            Return node or parent.
     * @param searchTerm
     *            The search term.
     * @param op
     *            true if it is selfOrDescendant axis.
     */
    public GetNodeValueCursorInstruction(Instruction m_operand1, int returnType, Instruction searchTerm, boolean op) {

        // The cursor expression becomes the first operand and the search term the second, so
        // m_operand2 below is always the search term even though it is the third constructor
        // argument.
        super(m_operand1, searchTerm);
        m_op = op;
        m_returnType = returnType;
        // Caching the result type up front lets the instruction report a cursor type before any
        // type check has run.
        setCachedType(CursorType.s_cursorType);

    }

    public Type getType(TypeEnvironment typeEnvironment, BindingEnvironment bindingEnvironment) {
        return CursorType.s_cursorType;
    }

    /**
     * Indicates if the value to select is a parent or the same value.
     * 
     */
    public boolean returnsParent() {

        return m_returnType == 1;

    }

    /**
     * Leaves m_op false and m_returnType 0 until read fills them from an object file.
     */
    public GetNodeValueCursorInstruction() {

    }

    public int getReturnType() {
        return m_returnType;
    }

    public boolean getOp() {
        return m_op;
    }

    /**
     * Prints the form as (get-node-value-cursor operand1 returnType searchTerm op), in the same
     * order as the constructor arguments.
     */
    public void toString(PrettyPrinter p, int indentLevel) {
        p.printFormOpen("get-node-value-cursor", indentLevel);
        m_operand1.toString(p, indentLevel + 1);
        p.printToken(m_returnType, indentLevel + 1);
        m_operand2.toString(p, indentLevel + 1);
        p.printToken(m_op + "", indentLevel + 1);
        p.printFormClose(indentLevel);
    }

    /**
     * The interceptor is told on entry, and the result passes through Debugger.leave; the operands
     * are evaluated in between, the cursor first, each with isLast false.
     */
    public Object evaluate(Environment env, Function f, IDebuggerInterceptor interceptor, boolean isLast) {
        if (null != interceptor)
            interceptor.enter(this, env, f);

        // First operand is a cursor
        XDMCursor cursor = ((CursorStream) m_operand1.evaluate(env, f, interceptor, false)).getCursor();
        // The search term arrives as a character stream and is flattened to a Java String with
        // toString before being handed to the cursor.
        String searchTerm = ((IStream) m_operand2.evaluate(env, f, interceptor, false)).toString();

        // The new cursor is wrapped in a CursorStream, the same wrapper this method unwraps from
        // its first operand.
        return Debugger.leave(interceptor, this, env, f, new CursorStream(new XDMNodeValueCursor(cursor, m_returnType, searchTerm, m_op)));
    }

    public Type typeCheck(TypeEnvironment te, BindingEnvironment be, LinkedList errors) throws TypeCheckException {
        super.doDefaultTypeCheck(te, be, errors);

        if (1 == m_returnType) {
            int debug = 0;
        }

        // The first operand must be a cursor and the second a stream of characters, the same
        // shapes evaluate casts to; a mismatch is reported against this instruction.
        te.unify(m_operand1.typeCheck(te, be, errors), CursorType.s_cursorType, this);
        te.unify(m_operand2.typeCheck(te, be, errors), CharType.s_charType.getStreamType(), this);
        return CursorType.s_cursorType;
    }

    /**
     * Rebuilds the node around new operands while keeping both flags, so a rewritten tree keeps
     * the return type and axis choice.
     */
    public Instruction cloneWithoutTypeInformation(Instruction m_operand1, Instruction m_operand2) {
        return new GetNodeValueCursorInstruction(m_operand1, m_returnType, m_operand2, m_op);
    }

    /**
     * @see com.ibm.xylem.Instruction#cloneWithoutTypeInformation()
     */
    public Instruction cloneWithoutTypeInformation() {
        return new GetNodeValueCursorInstruction(m_operand1.cloneWithoutTypeInformation(), m_returnType, m_operand2
                .cloneWithoutTypeInformation(), m_op);
    }

    /**
     * The flags follow the inherited operand data, boolean first and then int; read must consume
     * them in exactly that order or the stream is misread.
     */
    public void write(WriteObjectFileHelper helper) throws IOException {
        super.write(helper);
        helper.writeBoolean(m_op);
        helper.writeInt(m_returnType);
    }

    public void read(ReadObjectFileHelper helper, BindingEnvironment be) throws Exception {
        super.read(helper, be);
        m_op = helper.readBoolean();
        m_returnType = helper.readInt();
    }

    /**
     * Emits Java source that assigns a new XDMNodeValueCursor to a fresh local and returns that
     * local's name; with operand locals c and s, return type 1 and op true the expression is new
     * com.ibm.xtq.xml.xdm.ref.XDMNodeValueCursor(c, 1, s, true).
     */
    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker,
            String assignTo, boolean canBeAvoided) {
        final TypeEnvironment env = tracker.m_typeEnvironment;
        final String variableName = helper.generateNewLocalVariableName(assignTo);
        final String arg1Name = CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker);
        final String arg2Name = CharStreamToJavaStringInstruction.generateJavaString(helper, tracker, m_operand2, null);
        helper.appendAssignment(variableName, getType(env, tracker.m_bindingEnvironment), " new "
                + XDMNodeValueCursor.class.getName() + "(" + arg1Name + ", " + m_returnType + ", "
                + arg2Name + ", " + m_op + ")", tracker);
        return variableName;
    }

    /**
     * Pushes an uninitialised XDMNodeValueCursor and a duplicate reference, then the four
     * arguments; the constructor call consumes the duplicate and the arguments, leaving one built
     * cursor on the stack as the result.
     */
    public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String assignTo, InstructionHandle handle, InstructionListBuilder builder) {
        builder.appendNew(XDMNodeValueCursor.class.getName()); 
        builder.appendDUP();
        CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker, builder);
        builder.appendConstant(m_returnType);
        CharStreamToJavaStringInstruction.generateJavaString(helper, tracker, m_operand2, builder);
        builder.appendConstant(m_op);
        // The argument types listed here must follow the push order above: cursor, int, String,
        // boolean.
        builder.appendInvokeConstructor(XDMNodeValueCursor.class.getName(), new org.apache.bcel.generic.Type[] { CursorType.s_bcelType,
                BasicType.INT, BasicType.STRING, BasicType.BOOLEAN });
    }

    /**
     * Equal only when the inherited comparison succeeds and both flags match; the cast relies on
     * that inherited check having admitted only this class.
     */
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final GetNodeValueCursorInstruction i = (GetNodeValueCursorInstruction) o;
        return m_op == i.m_op && m_returnType == i.m_returnType;   
    }
}
