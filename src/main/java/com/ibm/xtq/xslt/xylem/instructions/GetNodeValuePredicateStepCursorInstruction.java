/*
 * Builds an XDMNodeValuePredicateStepCursor from two cursors and a search-term character stream,
 * in three ways: by direct interpretation in evaluate, as Java source text in
 * generateCodeBasedOnDataFlow, or as BCEL bytecode in generateCode. All three pass the arguments
 * in the order cursor, second cursor, search string, axis flag. The axis flag m_op is the only
 * state beyond the three inherited operands. It is carried through cloning, printing, equality and
 * the object-file write/read pair, and typeCheck fixes both cursor operands to the cursor type and
 * the third to a stream of characters.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.InstructionHandle;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMNodeValuePredicateStepCursor;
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
import com.ibm.xylem.instructions.CharStreamToJavaStringInstruction;
import com.ibm.xylem.instructions.TernaryPrimopInstruction;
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
public class GetNodeValuePredicateStepCursorInstruction extends TernaryPrimopInstruction {


    /**
     * true if it is selfOrDescendant axis.
     * 
     */
    protected boolean m_op;


    /**
     * 
     * @param m_cursor
     *            The cursor.
     * @param optLast
     *            The second cursor.
     * @param searchTerm
     *            The search term.
     * @param op
     *            true if it is selfOrDescendant axis.
     */
    public GetNodeValuePredicateStepCursorInstruction(Instruction m_cursor, Instruction optLast, Instruction searchTerm, boolean op) {

        // The three instructions become m_operand1, m_operand2 and m_operand3 in argument order,
        // so m_operand3 is always the search term.
        super(m_cursor, optLast, searchTerm);
        m_op = op;
        // Caching the cursor type means the result type is known before any type check runs.
        setCachedType(CursorType.s_cursorType);

    }

    public Type getType(TypeEnvironment typeEnvironment, BindingEnvironment bindingEnvironment) {
        return CursorType.s_cursorType;
    }

   

    /**
     * Leaves m_op false until read restores it from an object file.
     */
    public GetNodeValuePredicateStepCursorInstruction() {

    }

    public boolean getOp() {
        return m_op;
    }

    /**
     * Prints (get-node-value-predicate-step-cursor cursor optLast searchTerm op), in constructor
     * argument order.
     */
    public void toString(PrettyPrinter p, int indentLevel) {
        p.printFormOpen("get-node-value-predicate-step-cursor", indentLevel);
        m_operand1.toString(p, indentLevel + 1);
        m_operand2.toString(p, indentLevel + 1);
        m_operand3.toString(p, indentLevel + 1);
        p.printToken(m_op + "", indentLevel + 1);
        p.printFormClose(indentLevel);
    }

    /**
     * Operands are evaluated left to right with isLast false, between the interceptor's enter and
     * Debugger.leave.
     */
    public Object evaluate(Environment env, Function f, IDebuggerInterceptor interceptor, boolean isLast) {
        if (null != interceptor)
            interceptor.enter(this, env, f);

        // First operand is a cursor
        XDMCursor cursor = ((CursorStream) m_operand1.evaluate(env, f, interceptor, false)).getCursor();
        // Both cursor operands must evaluate to CursorStream values; any other result makes the
        // cast throw ClassCastException.
        XDMCursor cursor2 = ((CursorStream) m_operand2.evaluate(env, f, interceptor, false)).getCursor();
        // The character stream is flattened to a Java String with toString before being passed to
        // the cursor.
        String searchTerm = ((IStream) m_operand3.evaluate(env, f, interceptor, false)).toString();

        return Debugger.leave(interceptor, this, env, f, new CursorStream(new XDMNodeValuePredicateStepCursor(cursor, cursor2, searchTerm, m_op)));
    }

    public Type typeCheck(TypeEnvironment te, BindingEnvironment be, LinkedList errors) throws TypeCheckException {
        super.doDefaultTypeCheck(te, be, errors);

        // The shapes unified here match the casts in evaluate: cursor, cursor, stream of
        // characters; a mismatch is reported against this instruction.
        te.unify(m_operand1.typeCheck(te, be, errors), CursorType.s_cursorType, this);
        te.unify(m_operand2.typeCheck(te, be, errors), CursorType.s_cursorType, this);
        te.unify(m_operand3.typeCheck(te, be, errors), CharType.s_charType.getStreamType(), this);
        return CursorType.s_cursorType;
    }

    /**
     * @see com.ibm.xylem.Instruction#cloneWithoutTypeInformation()
     */
    public Instruction cloneWithoutTypeInformation() {
        // Deep copy: each operand is cloned recursively without type information, and m_op is
        // copied by value.
        return new GetNodeValuePredicateStepCursorInstruction(m_operand1.cloneWithoutTypeInformation(), m_operand2.cloneWithoutTypeInformation(), m_operand3.cloneWithoutTypeInformation(), m_op);
    }

    public Instruction cloneWithoutTypeInformation(Instruction m_cursor, Instruction optLast, Instruction searchTerm) {
        // Wraps the supplied operands in a new node that keeps this node's axis flag.
        return new GetNodeValuePredicateStepCursorInstruction(m_cursor, optLast, searchTerm, m_op);
    }

    /**
     * m_op follows the inherited operand data; read must take it from the same position.
     */
    public void write(WriteObjectFileHelper helper) throws IOException {
        super.write(helper);
        helper.writeBoolean(m_op);
    }

    public void read(ReadObjectFileHelper helper, BindingEnvironment be) throws Exception {
        super.read(helper, be);
        m_op = helper.readBoolean();
    }

    /**
     * Generates source assigning a new XDMNodeValuePredicateStepCursor to a fresh local and
     * returns that local's name; for operand locals a, b and s with op false the expression is new
     * com.ibm.xtq.xml.xdm.ref.XDMNodeValuePredicateStepCursor(a, b, s, false).
     */
    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker, String assignTo, boolean canBeAvoided) {
        final TypeEnvironment env = tracker.m_typeEnvironment;
        final String variableName = helper.generateNewLocalVariableName(assignTo);
        // Each cursor operand may be cloned when needed before being passed on, and the search
        // term is turned into a Java String expression.
        final String arg1Name = CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker);
        final String arg2Name = CursorType.generateWithCloneIfNeeded(m_operand2, helper, tracker);
        final String arg3Name = CharStreamToJavaStringInstruction.generateJavaString(helper, tracker, m_operand3, null);
        // The argument order, cursor, cursor, String, boolean, must match the constructor of
        // XDMNodeValuePredicateStepCursor.
        helper.appendAssignment(variableName, getType(env, tracker.m_bindingEnvironment), " new "
                + XDMNodeValuePredicateStepCursor.class.getName() + "(" + arg1Name + ", " + arg2Name + ", "
                + arg3Name + ", " + m_op + ")", tracker);
        return variableName;
    }

    /**
     * Pushes an uninitialised cursor object and a duplicate of its reference, then the four
     * arguments; the constructor call consumes the duplicate and the arguments, leaving the built
     * cursor on the stack.
     */
    public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String assignTo, InstructionHandle handle, InstructionListBuilder builder) {
        builder.appendNew(XDMNodeValuePredicateStepCursor.class.getName()); 
        builder.appendDUP();
        CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker, builder);
        CursorType.generateWithCloneIfNeeded(m_operand2, helper, tracker, builder);
        CharStreamToJavaStringInstruction.generateJavaString(helper, tracker, m_operand3, builder);
        builder.appendConstant(m_op);
        // These argument types must match the push order above: cursor, cursor, String, boolean.
        builder.appendInvokeConstructor(XDMNodeValuePredicateStepCursor.class.getName(), new org.apache.bcel.generic.Type[] { CursorType.s_bcelType,
                CursorType.s_bcelType, BasicType.STRING, BasicType.BOOLEAN });
    }

    /**
     * Equal only when the inherited comparison succeeds and the axis flags match; the cast relies
     * on that inherited check having admitted only this class.
     */
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final GetNodeValuePredicateStepCursorInstruction i = (GetNodeValuePredicateStepCursorInstruction) o;
        return m_op == i.m_op;   
    }
}
