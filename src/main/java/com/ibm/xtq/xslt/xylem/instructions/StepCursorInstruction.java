/*
 * Combines an input cursor with a second cursor applied to each node of the input, producing an
 * XDMStepCursor in one of three ways: directly in evaluate, as Java source text, or as BCEL
 * bytecode. The isDocOrder flag, which records whether the input nodes are in document order, is
 * the only state beyond the two operands. All three paths pass it last to the XDMStepCursor
 * constructor, and both clone methods keep it.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.InstructionHandle;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMStepCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.PrettyPrinter;
import com.ibm.xylem.Type;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.BinaryPrimopInstruction;
import com.ibm.xylem.interpreter.Debugger;
import com.ibm.xylem.interpreter.Environment;

import java.util.LinkedList;

public class StepCursorInstruction extends BinaryPrimopInstruction {

     /**
      * Stays false for instances built with the no-argument or two-argument constructor; only the
      * three-argument constructor sets it.
      */
     private boolean isDocOrder = false;

    public StepCursorInstruction() {

    }

    public Type getType(TypeEnvironment typeEnvironment, BindingEnvironment bindingEnvironment) {
        return CursorType.s_cursorType;
    }


    /**
     * Builds a step with isDocOrder left false.
     */
    public StepCursorInstruction(Instruction cursor, Instruction xpath) {
        super(cursor, xpath);
        setCachedType(CursorType.s_cursorType);
    }


    /**
     * @param inst0 The input step cursor.
     * @param inst1 The cursor applied to each node of the input cursor.
     * @param isDocOrder Whether the nodes from the input step cursor are doc order or not.
     */
    public StepCursorInstruction(Instruction inst0, Instruction inst1, boolean isDocOrder) {
        super(inst0, inst1);
        setCachedType(CursorType.s_cursorType);
        this.isDocOrder=isDocOrder;
    }

    /**
     * Generates source assigning a new XDMStepCursor to a fresh local and returns its name; with
     * operand locals a and b and isDocOrder true the expression is new
     * com.ibm.xtq.xml.xdm.ref.XDMStepCursor(a, b,true).
     */
    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker, String assignTo, boolean canBeAvoided) {
        final TypeEnvironment env = tracker.m_typeEnvironment;
        final String variableName = helper.generateNewLocalVariableName(assignTo);
        final String arg1Name = CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker);
        final String arg2Name = CursorType.generateWithCloneIfNeeded(m_operand2, helper, tracker);
        helper.appendAssignment(variableName, getType(env, tracker.m_bindingEnvironment), "new " + 
                XDMStepCursor.class.getName() + "(" + arg1Name + ", " + arg2Name + "," + this.isDocOrder + ")", tracker);
        return variableName;
    }

    public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String assignTo, InstructionHandle handle, InstructionListBuilder builder) {
        // The class name is written as a string here, so it must name the same class the data-flow
        // path reaches through XDMStepCursor.class.
        builder.appendNew("com.ibm.xtq.xml.xdm.ref.XDMStepCursor"); 
        // The duplicate reference is consumed by the constructor call, leaving the initialised
        // cursor on the stack as the result.
        builder.appendDUP();
        CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker, builder);
        CursorType.generateWithCloneIfNeeded(m_operand2, helper, tracker, builder);
        builder.appendConstant(this.isDocOrder);
        // The argument types cursor, cursor, boolean must match the pushes above.
        builder.appendInvokeConstructor("com.ibm.xtq.xml.xdm.ref.XDMStepCursor", new org.apache.bcel.generic.Type[] { CursorType.s_bcelType,
                CursorType.s_bcelType, BasicType.BOOLEAN });
    }



    /**
     * @see com.ibm.xylem.Instruction#cloneWithoutTypeInformation()
     */
    public Instruction cloneWithoutTypeInformation() {
        // Operands are cloned recursively, and the flag is copied so the ordering choice survives
        // the copy.
        return new StepCursorInstruction(m_operand1.cloneWithoutTypeInformation(), m_operand2.cloneWithoutTypeInformation(), this.isDocOrder);
    }

    /**
     * Both operands must unify with the cursor type, the same shape evaluate casts them to.
     */
    public Type typeCheck(TypeEnvironment te, BindingEnvironment be, LinkedList errors) throws TypeCheckException {
        super.doDefaultTypeCheck(te, be, errors);
        te.unify(m_operand1.typeCheck(te, be, errors), CursorType.s_cursorType, this);
        te.unify(m_operand2.typeCheck(te, be, errors), CursorType.s_cursorType, this);
        return CursorType.s_cursorType;
    }
    
    public void toString(PrettyPrinter p, int indentLevel) {
        p.printFormOpen("step-cursor", indentLevel);
        m_operand1.toString(p, indentLevel + 1);
        m_operand2.toString(p, indentLevel + 1);
        p.print(this.isDocOrder+"");
        p.printFormClose(indentLevel);
    }
    
    public Object evaluate(Environment env, Function f, IDebuggerInterceptor interceptor, boolean isLast) {
        if (null != interceptor)
            interceptor.enter(this, env, f);
        // The input cursor is evaluated first, then the cursor applied to each of its nodes, both
        // with isLast false and both expected to be CursorStream values.
        XDMCursor cursor = ((CursorStream) m_operand1.evaluate(env, f, interceptor, false)).getCursor();
        XDMCursor childCursor = ((CursorStream) m_operand2.evaluate(env, f, interceptor, false)).getCursor();
         
        // The result is wrapped in a CursorStream, the same wrapper the operands were unwrapped
        // from.
        return Debugger.leave(interceptor, this, env, f, new CursorStream(new XDMStepCursor(cursor, childCursor,this.isDocOrder)));
    }

    /**
     * Rebuilds around new operands but keeps isDocOrder, whereas the two-argument constructor
     * would leave it false.
     */
    public Instruction cloneWithoutTypeInformation(Instruction m_operand1, Instruction m_operand2) {
        return new StepCursorInstruction(m_operand1, m_operand2, this.isDocOrder);
    }
}
