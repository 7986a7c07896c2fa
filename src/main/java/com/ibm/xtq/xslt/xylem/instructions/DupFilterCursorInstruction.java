package com.ibm.xtq.xslt.xylem.instructions;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.InstructionHandle;
import com.ibm.xtq.xml.xdm.XDMCursor;
import com.ibm.xtq.xml.xdm.ref.XDMDupFilterCursor;
import com.ibm.xtq.xslt.xylem.interpreter.CursorStream;
import com.ibm.xtq.xslt.xylem.types.CursorType;
import com.ibm.xylem.BindingEnvironment;
import com.ibm.xylem.Function;
import com.ibm.xylem.IDebuggerInterceptor;
import com.ibm.xylem.Instruction;
import com.ibm.xylem.Type;
import com.ibm.xylem.TypeCheckException;
import com.ibm.xylem.TypeEnvironment;
import com.ibm.xylem.codegen.CodeGenerationTracker;
import com.ibm.xylem.codegen.DataFlowCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.BCELCodeGenerationHelper;
import com.ibm.xylem.codegen.bcel.InstructionListBuilder;
import com.ibm.xylem.instructions.UnaryPrimopInstruction;
import com.ibm.xylem.interpreter.Debugger;
import com.ibm.xylem.interpreter.Environment;

import java.util.LinkedList;

/**
 * DupFilterCursorInstruction.java
 * This instruction call XDMCursor's isUniqueNodes() and isDocOrdered()
 * when the 2 returns true, just return itself, 
 * else creates a XDMDupFilterCursor out of it to make output unique.
 */
public class DupFilterCursorInstruction  extends UnaryPrimopInstruction
{
    /**
     * No-argument form. It sets neither an operand nor a cached type.
     */
    public DupFilterCursorInstruction() {}
    
    public DupFilterCursorInstruction(Instruction nodeList)
    {
        super(nodeList); // m_operand <-- parameter nodelist
        setCachedType (CursorType.s_cursorType);
    }

    public Type getType(TypeEnvironment env, BindingEnvironment environment)
    {
       return CursorType.s_cursorType;
    }
    
    public Instruction cloneWithoutTypeInformation()
    {
        return new DupFilterCursorInstruction(m_operand.cloneWithoutTypeInformation());
    }
    
    /**
     * The generated expression reuses the source cursor unchanged when it reports both unique
     * nodes and document order. Otherwise it wraps the cursor in a duplicate-filtering cursor.
     * sourceCursor appears three times in the expression, so it must be a variable name rather
     * than an expression with side effects.
     */
    public String generateCodeBasedOnDataFlow(DataFlowCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, boolean p_needsPointer)
    {
    	final TypeEnvironment env = tracker.m_typeEnvironment;
		String dupFilterCursor = helper.generateNewLocalVariableName(p_preferredVarNamePrefix);
        final String sourceCursor = CursorType.generateWithCloneIfNeeded(m_operand, helper, tracker);
    	helper.appendAssignment(dupFilterCursor, getType(env, tracker.m_bindingEnvironment), "(" + sourceCursor + ".isUniqueNodes() && " + sourceCursor + ".isDocOrdered()) ? (" + sourceCursor + ") : " + "new " + getDupFilterCursorClassName() + "(" + sourceCursor + ")", tracker);
		return dupFilterCursor;
    }
    
	/* generate code for bcel */
	public void generateCode(BCELCodeGenerationHelper helper, CodeGenerationTracker tracker, String p_preferredVarNamePrefix, InstructionHandle caresAboutBabysitting, InstructionListBuilder fili)
	{
        // The operand cursor is on the stack. Each test below first DUPs it, because the interface
        // call consumes one reference and the branch consumes the boolean.
        CursorType.generateWithCloneIfNeeded(m_operand, helper, tracker, fili);				// stack -- nodeList
        // dup nodeList
		fili.appendDUP();															// stack -- nodeList nodeList
		
        //// operand1 isUniqueNodes() and isDocOrdered() ?
        //// line 1
		fili.appendInvokeInterface(CursorType.s_className, "isUniqueNodes", BasicType.BOOLEAN); // XDMCursor.isUniqueNodes() return boolean, stack -- nodeList boolean
		// ifeq jumps to line 2 when isUniqueNodes returned false. On fall-through a unique operand is
		// the result itself if it is also doc-ordered; else line 2 finds it is not and sorts it.
		BranchInstruction if_1 = fili.appendIfeq();								// condition - XDMCursor.isUniqueNodes() ? -- stack -- nodeList
		fili.appendDUP();															// stack -- nodeList nodeList
		fili.appendInvokeInterface(CursorType.s_className, "isDocOrdered", BasicType.BOOLEAN); // stack -- nodeList boolean
		BranchInstruction if_3 = fili.appendIfne();								// unique and doc-ordered, goto end -- stack -- nodeList
        // line 2
        if_1.setTarget(fili.appendDUP());											// stack -- nodeList nodeList
		fili.appendInvokeInterface(CursorType.s_className, "isDocOrdered", BasicType.BOOLEAN); // XDMCursor.isDocOrdered() return boolean, stack -- nodeList boolean
		// ifne jumps when isDocOrdered returned true.
		BranchInstruction if_2 = fili.appendIfne();								// condition - XDMCursor.isDocOrdered() ? goto "line 4" -- stack -- nodeList
		// line 3, operand1 not isDocOrdered()
		fili.appendNewAndInvokeConstructor(getDupFilterCursorClassName(), CursorType.s_bcelType );	// stack -- new XDMDupFilterCursor(nodeList)
		// Skips the alternative constructor so only one result is left on the stack.
		BranchInstruction goto_1 = fili.appendGoto();							// jump to end
		// line 4, stack -- new XDMDupFilterNoSortCursor(nodeList)
        if_2.setTarget(fili.appendNewAndInvokeConstructor(getDupFilterUniqueDocOrderedCursorClassName(), CursorType.s_bcelType));
		// A NOP gives the goto a fixed target after both paths.
		goto_1.setTarget(fili.appendNOP()); // an empty END(for goto_1)
		// A unique, doc-ordered cursor is the result itself.
		if_3.setTarget(fili.appendNOP()); // if_3 targets this second NOP
	}

    static final String getDupFilterCursorClassName()
    {
        return XDMDupFilterCursor.class.getName();
    }
    
    /**
     * Names the no-sort variant of the duplicate filter cursor.
     */
    static final String getDupFilterUniqueDocOrderedCursorClassName()
	{
        return com.ibm.xtq.xml.xdm.ref.XDMDupFilterNoSortCursor.class.getName();
	}

    public String innerToString()
    {
        return "dup-filter-cursor";
    }

    public Object evaluate(Environment env, Function currentFunction, IDebuggerInterceptor debugger, boolean isTailEval)
    {
        if (null != debugger)
        {
            debugger.enter(this, env, currentFunction);
        }
        XDMCursor in = ((CursorStream)m_operand.evaluate(env, currentFunction, debugger, false)).getCursor();
        // In the interpreter, the input is returned as-is when it reports unique nodes in document order.
        XDMCursor out = (in.isUniqueNodes() && in.isDocOrdered()) ? in : new XDMDupFilterCursor(in);
            
        return Debugger.leave(debugger, this, env, currentFunction, new CursorStream(out));
    }
    
    public Type typeCheck(TypeEnvironment env, BindingEnvironment environment, LinkedList inFunctions)
        throws TypeCheckException
    {
       // The operand must unify with the cursor type, and the result is always a cursor.
       doDefaultTypeCheck(env, environment, inFunctions);
       env.unify(m_operand.typeCheck(env, environment, inFunctions), CursorType.s_cursorType, this);
       return CursorType.s_cursorType;
    }
    
    public Instruction cloneWithoutTypeInformation(Instruction p_child)
    {
        return new DupFilterCursorInstruction(p_child);
    }
}
