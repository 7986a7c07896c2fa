/*
 * Builds a cursor over the current node list from three operands: a node-list cursor, a
 * current-node-list filter and a context cursor. Type checking, interpretation and code generation
 * (Java source text or BCEL bytecode for the XDMCurrentNodelistCursor constructor) all read the
 * operands in that same order. An integer position travels with the instruction through every
 * clone, into both generated forms and into the printed form.
 */
package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.Type;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodeListFilter;
import com.ibm.xtq.xml.xdm.ref.XDMCurrentNodelistCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CurrentNodeListFilterType;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.PrettyPrinter;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.TernaryPrimopInstruction;
import com.ibm.xylem.interpreter.Debugger;
import com.ibm.xylem.interpreter.Environment;

import java.util.LinkedList;

public class CurrentNodeListCursorInstruction extends TernaryPrimopInstruction
{
	/**
	 * Stays -1 unless the four-argument constructor supplies a position; nothing else assigns it,
	 * so each clone simply copies it.
	 */
	private int curPosition = -1;  // cache the cursor position and propagate

    public CurrentNodeListCursorInstruction()
    {
        ;
    }

    public CurrentNodeListCursorInstruction(Instruction nodeList, Instruction filter, Instruction contextCursor)
    {
        // nodeList, filter and contextCursor become m_operand1, m_operand2 and m_operand3, and
        // every method below relies on that order.
        super(nodeList, filter, contextCursor);
        // The result type is a cursor whatever the operands are, so it is cached at construction.
        setCachedType (CursorType.s_cursorType);
    }
    
	public CurrentNodeListCursorInstruction(Instruction nodeList, Instruction filter, Instruction contextCursor, int pos)
	{
		super(nodeList, filter, contextCursor);
		setCachedType (CursorType.s_cursorType);
		curPosition = pos;
	}
    
    public com.ibm.xylem.Type getType(TypeEnvironment env, BindingEnvironment environment)
    {
        return CursorType.s_cursorType;
    }


    /**
    *  define it to meet the abstract call from  TernaryPrimopInstruction
    */
    public Instruction cloneWithoutTypeInformation(Instruction nodeList, Instruction filter, Instruction contextCursor)
    {
        // Passing curPosition keeps the cached position in the rebuilt instruction; the
        // three-argument constructor would reset it to -1.
        return new CurrentNodeListCursorInstruction(nodeList, filter, contextCursor, curPosition);
    }


    /* (non-Javadoc)
     * @see com.ibm.xylem.Instruction#typeCheck(com.ibm.xylem.TypeEnvironment, com.ibm.xylem.BindingEnvironment, java.util.LinkedList)
     */
    public com.ibm.xylem.Type typeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions) throws TypeCheckException
    {
        // Default checks run first, then each operand is unified with its expected type (cursor,
        // filter, cursor), so a mismatch is reported against this instruction.
        doDefaultTypeCheck(env, environment, inFunctions);
        env.unify(m_operand1.typeCheck(env, environment, inFunctions), CursorType.s_cursorType, this);
        env.unify(m_operand2.typeCheck(env, environment, inFunctions), CurrentNodeListFilterType.s_currentNodeListFilterType, this);
        env.unify(m_operand3.typeCheck(env, environment, inFunctions), CursorType.s_cursorType, this);
        return CursorType.s_cursorType;
    }

    public Instruction cloneWithoutTypeInformation()
    {
        return new CurrentNodeListCursorInstruction(m_operand1.cloneWithoutTypeInformation(), 
                                                     m_operand2.cloneWithoutTypeInformation(),
                                                     m_operand3.cloneWithoutTypeInformation(),
													 curPosition);
    }

    public void toString(PrettyPrinter printer, int tabDepth)
    {
        printer.printFormOpen("current-node-list-cursor", tabDepth);
        m_operand1.toString(printer, tabDepth + 1);
        m_operand2.toString(printer, tabDepth + 1);
        m_operand3.toString(printer, tabDepth + 1);
        // The position is printed last, after the three operands; -1 appears when none was given.
        printer.print(new Integer(curPosition));
        printer.printFormClose(tabDepth);
    }

    public Object evaluate(Environment env, Function currentFunction, IDebuggerInterceptor debugger, boolean isTailEval)
    {
        if (null != debugger)
        {
            debugger.enter(this, env, currentFunction);
        }
        // The cursor operands yield CursorStream wrappers that are unwrapped here, while the
        // filter value is cast directly; none is evaluated in tail position because each value is
        // consumed by this method.
        XDMCursor nodeList = ((CursorStream)m_operand1.evaluate(env, currentFunction, debugger, false)).getCursor();
        XDMCurrentNodeListFilter filter = (XDMCurrentNodeListFilter)m_operand2.evaluate(env, currentFunction, debugger, false);
        XDMCursor context = ((CursorStream)m_operand3.evaluate(env, currentFunction, debugger, false)).getCursor();
        // On this path the cursor is built from the three operand values only; curPosition is not
        // passed.
        XDMCursor useCursor = new XDMCurrentNodelistCursor(nodeList, filter, context);
        
        // The result is wrapped as a CursorStream, the same form in which this instruction's own
        // cursor operands arrive.
        return Debugger.leave(debugger, this, env, currentFunction, new CursorStream(useCursor));
    }

    /** @see com.ibm.xylem.Instruction#generateCodeBasedOnDataFlow */
    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, boolean p_needsPointer)
    {
        final TypeEnvironment env = tracker.m_typeEnvironment;
		String var_cursor = helper.generateNewLocalVariableName(p_preferredVarNamePrefix);
        // Both cursor operands go through generateWithCloneIfNeeded, while the filter is generated
        // conventionally.
        String nodeList = CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker);
        String filter = tracker.generateConventionally(m_operand2, helper);
        String context = CursorType.generateWithCloneIfNeeded(m_operand3, helper, tracker);
		// Emits one assignment of the form new <class>(nodeList, filter, context, pos); with the
		// default position it ends in ", -1)". The new variable name is returned as the
		// expression's value.
		helper.appendAssignment(var_cursor, getType(env, tracker.m_bindingEnvironment), "new " + getCurrentNodeListCursorClassName() + "(" + nodeList + ", " + filter + ", " + context + ", "+ curPosition + ")", tracker);
		return var_cursor;
    }

	public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, InstructionHandle caresAboutBabysitting, InstructionListBuilder fili)
	{
		// NEW followed by DUP leaves two references to the uninitialized object; the constructor
		// call consumes one, and the other remains as the result.
		fili.appendNew(getCurrentNodeListCursorClassName());
        fili.appendDUP();
        // Arguments are pushed in constructor order (cursor, filter, cursor, then the int
        // position) to match the Type array below; reordering either side breaks the call.
        CursorType.generateWithCloneIfNeeded(m_operand1, helper, tracker, fili);
        tracker.generateConventionally(m_operand2, helper, null, fili);
        CursorType.generateWithCloneIfNeeded(m_operand3, helper, tracker, fili);
		fili.appendConstant(curPosition);
        fili.appendInvokeConstructor(getCurrentNodeListCursorClassName(), new Type[]{CursorType.s_bcelType, CurrentNodeListFilterType.s_bcelType, CursorType.s_bcelType, BasicType.INT});
	}

    /**
     * The name comes from the class literal, so the generated source and the bytecode both name
     * the runtime type that evaluate uses.
     */
    static final String getCurrentNodeListCursorClassName()
    {
        return XDMCurrentNodelistCursor.class.getName();
    }
}
